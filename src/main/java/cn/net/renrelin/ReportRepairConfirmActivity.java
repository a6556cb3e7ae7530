/*
 * Shows the confirmation screen after a repair or complaint is submitted. It reads an order
 * number, a submit time and a type key from the launching Intent, fills the labels, and builds a
 * three-stage progress column. Each stage is a non-scrolling ListView backed by a FeeAdapter. Its
 * height is fixed by setListViewHeightBasedOnChildren, which also stretches that stage's image.
 * Each adapter must be set before that call, because the height is measured from the adapter's
 * rows.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportRepairConfirmActivity extends BaseActivity {

    private ImageView image_1;
    private ImageView view1;
    private ImageView view2;
    private ImageView view3;
    private ImageView image_3;
    private ImageView image_5;
    private ImageView image_7;
    private LinearLayout linearLayout;
    /**
     * Only the size of these lists matters, since FeeAdapter counts the entries but never shows
     * their text.
     */
    private List<String> list1;
    private List<String> list2;
    private List<String> list3;
    private ListView listView1;
    private ListView listView2;
    private ListView listView3;

    private FeeAdapter feeAdapter1;
    private FeeAdapter feeAdapter2;
    private FeeAdapter feeAdapter3;
    private TextView nameText;//服务单号
    /**
     * Defaults to 0 when the Intent has no "id" extra.
     */
    private int id;//获取服务单号
    private Button btn_sureresult;
    private TextView timetext1;//获取年月日
    private TextView timetext11;//获取时分
    /**
     * Epoch seconds as a decimal string. It is parsed with Long.parseLong, so a missing or
     * non-numeric value throws during onCreate.
     */
    private String create_time; //请求时间
    /**
     * Compared with equals in onCreate, so it must not be null. Keys other than the three handled
     * ones leave the layout's default texts.
     */
    private String type;
    private TextView context1;
    private TextView context2;
    private TextView nametext1;
    private TextView nametext2;
    private TextView name_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_repair_confirm);

        //返回按钮点击事件
        Button bn_return = (Button) findViewById(R.id.btn_back);
        final TextView tv_title = (TextView) findViewById(R.id.tv_title);
        bn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportRepairConfirmActivity.this.finish();

            }
        });


        //接收启动该Activity的Intent
        Intent intent = getIntent();
        // 从Intent当中根据key取得value
//            提交服务返回的信息
        id = intent.getIntExtra("id", 0);
        create_time = intent.getStringExtra("create_time");
        type = intent.getStringExtra("type");
        listView1 = (ListView) findViewById(R.id.log_list1);
        listView2 = (ListView) findViewById(R.id.log_list2);
        listView3 = (ListView) findViewById(R.id.log_list3);
        linearLayout = (LinearLayout) findViewById(R.id.linearlayout_1);
        // Sets the yellow progress drawables on the first stage's background, icon and image
        // (image_2).
        linearLayout.setBackgroundResource(R.drawable.progress_yellow1);
        view1 = (ImageView) findViewById(R.id.image_2);
        view2 = (ImageView) findViewById(R.id.image_4);
        view3 = (ImageView) findViewById(R.id.image_6);
        image_1=(ImageView)findViewById(R.id.image_1);
        image_1.setImageResource(R.drawable.progress_yellow3);
        view1.setImageResource(R.drawable.view_yellow);

        list1 = new ArrayList<String>();
        list2 = new ArrayList<String>();
        list3 = new ArrayList<String>();
        // One placeholder entry gives the first stage exactly one row. The second and third lists
        // stay empty, so those stages measure to zero height.
        list1.add("22222");
        feeAdapter1 = new ReportRepairConfirmActivity.FeeAdapter(this, list1);
        feeAdapter2 = new ReportRepairConfirmActivity.FeeAdapter(this, list2);
        feeAdapter3 = new ReportRepairConfirmActivity.FeeAdapter(this, list3);
        listView1.setAdapter(feeAdapter1);
        // Disabling each list keeps the rows from taking clicks, which are handled nowhere.
        listView1.setEnabled(false); //禁止点击事件
        listView2.setAdapter(feeAdapter2);
        listView2.setEnabled(false); //禁止点击事件
        listView3.setAdapter(feeAdapter3);
        listView3.setEnabled(false); //禁止点击事件
        // Must run after setAdapter, because the measurement reads rows from
        // listView.getAdapter(). Each list is paired with the image beside it so that both get the
        // same computed height.
        setListViewHeightBasedOnChildren(listView1, view1);
        setListViewHeightBasedOnChildren(listView2, view2);
        setListViewHeightBasedOnChildren(listView3, view3);

//            获取服务单号
        nameText = (TextView) findViewById(R.id.name_text);
        // Appending to an empty string turns the int into text. Calling setText(int) would instead
        // look up a string resource with that id.
        nameText.setText(id + "");
//            获取年月日时分
//            格式化时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Multiplied by 1000 below because Date expects milliseconds, for example 1500000000
        // becomes 1500000000000 ms. The day and the time are formatted separately for the two
        // TextViews.
        long time = Long.parseLong(create_time);
        SimpleDateFormat daySDF = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat hourSDF = new SimpleDateFormat("HH:mm");
        String dayTime=daySDF.format(new Date(time*1000));
        String hourTime=hourSDF.format(new Date(time*1000));
        timetext1 = (TextView) findViewById(R.id.time_profee1);
        name_number = (TextView) findViewById(R.id.name_number);
        timetext11 = (TextView) findViewById(R.id.time_profee2);
        timetext1.setText(dayTime);
        timetext11.setText(hourTime);
        context1=(TextView)findViewById(R.id.context1);
        context2=(TextView)findViewById(R.id.context2);
        nametext1=(TextView)findViewById(R.id.nametext1);
        nametext2=(TextView)findViewById(R.id.nametext2);
        // Both repair types set identical texts. Complaints use their own title resource and
        // wording.
        if (type.equals("personalRepair")) {
            tv_title.setText(getString(R.string.propertyservicesactivity_text_62));
            context1.setText("报修提交成功！");
            context2.setText("您的报修已经成功提交，处理进度及状态可以在，我->订单记录->报修记录中查询");
            nametext1.setText("提交报修");
            nametext2.setText("处理报修");
            name_number.setText("报修单号：");

        } else if (type.equals("publicRepair")) {
            tv_title.setText(getString(R.string.propertyservicesactivity_text_62));
            context1.setText("报修提交成功！");
            context2.setText("您的报修已经成功提交，处理进度及状态可以在，我->订单记录->报修记录中查询");
            nametext1.setText("提交报修");
            nametext2.setText("处理报修");
            name_number.setText("报修单号：");
        }else if (type.equals("complain")) {
            tv_title.setText(getString(R.string.propertyservicesactivity_text_63));
            context1.setText("投诉提交成功！");
            context2.setText("您的投诉已经成功提交，处理进度及状态可以在，我->投诉记录中查询");
            nametext1.setText("提交投诉");
            nametext2.setText("处理投诉");
            name_number.setText("投诉单号：");
        }
        btn_sureresult=(Button)findViewById(R.id.btn_sureresult);
        btn_sureresult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportRepairConfirmActivity.this.finish();
            }
        });
    }

    /**
     * Every row shows the same fixed text, so list contents only decide how many rows there are.
     */
    class FeeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> list;

        public FeeAdapter(Context context, List<String> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return constants because nothing in this activity reads them.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // A fresh row is inflated on every call and convertView is ignored. The height
            // measurement relies on getView working with a null convertView.
            convertView = inflater.inflate(R.layout.progress_list_item, null);
            final TextView date = (TextView) convertView.findViewById(R.id.timetext);
            TextView name = (TextView) convertView.findViewById(R.id.nametext);
            date.setText("24小时响应");
            return convertView;
        }
    }

    //    动态计算并设置listview的高度
    public void setListViewHeightBasedOnChildren(ListView listView, ImageView view) {
        // 获取listview的adapter
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalheight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目适配器中的项目总数
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View的宽、高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalheight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        ViewGroup.LayoutParams view_params = view.getLayoutParams();
        // listAdapter.getCount()返回数据项的数目适配器中的项目总数
        // params.height 最后得到整个ListView完整显示需要的高度
        params.height = totalheight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

        // Skipping the image when the total is zero leaves empty stages at their layout height.
        // With one 50 px row the image becomes 50 + 0 + 60 = 110.
        if (totalheight != 0) {
            view_params.height = totalheight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 60;
            view.setLayoutParams(view_params);
        }
        // Assigning the LayoutParams back requests a new layout pass with the height computed
        // above.
        listView.setLayoutParams(params);

    }



    @Override
    void backClicked() {
        isBackAllowed = true;
    }
}
