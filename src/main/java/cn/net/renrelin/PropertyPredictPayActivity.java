/*
 * Lets a resident prepay property fees for one room, either by typing an amount or by choosing a
 * number of months whose fee the server works out. On start GetPredictItemTask loads the room's
 * fee items and shows the payment area only if at least one item is marked checked. The type row
 * opens a selection dialog that is given the handler, whose messages either unlock free entry or
 * start GetTotalMoneyTask. The text watcher, the handler and the fee task all write the shared
 * money field, and the pay button passes it to the order screen. The static isChanged flag lets
 * code set the amount field without the watcher reacting.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

import com.lantebex.app.entity.caldavo.SingleSelectionEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.ui.SingleSelectionSpinnerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyPredictPayActivity extends BaseActivity {
    
    LayoutInflater inflater;
    List<HashMap<String, String>> list;
    /**
     * Number of loaded fee items whose checked value is 1; it is only ever incremented, so it
     * counts everything added to list.
     */
    int checkOpenCount;
    LinearLayout ll_bottomcontent;
    LinearLayout ll_gocontent;
    LinearLayout ll_flag;
    WebApi webApi;
    Button btn_pay;
    TextView tv_payinfo;
    DecimalFormat df;
    /**
     * Prepaid amount. It is set from the typed text or from the server fee for a chosen month
     * count, and reset to 0.0 by a what-0 message. checkData needs it above 0.0 before paying.
     */
    double money;
    
    /**
     * Month count taken from the last nonzero handler message and sent as the month query
     * parameter by GetTotalMoneyTask.
     */
    int month;
    
    List<SingleSelectionEntity> monthList;
    
    TextView tv_type;
    TextView tv_typedesc;
    LinearLayout ll_type;
    ListView list_propredicttype;
    public List<HashMap<String,String>> payTypeList;
    EditText edit_predictmoney;
    FinalBitmap finalBitmap;
    TextView profeeTotalTextView;
    FinishActivityReceiver receiver;
    
    /**
     * Guard read by the amount field's watcher: while it is true, text set by code is not parsed
     * into money. Because it is static, every instance of this screen shares it.
     */
    public static boolean isChanged=false;
    
    /**
     * Created during field initialisation, so it handles messages on the thread that builds the
     * activity, where views may be touched. A what of 0 switches to free amount entry. Any other
     * value is taken as the month count, locks the field and asks the server for the fee.
     */
    public Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Amount mode clears the total, then clears the field with the guard raised so the
                // watcher skips this change, and finally re-enables typing.
                money = 0.0;
                profeeTotalTextView.setText("");
                isChanged = true;
                edit_predictmoney.setText("");
                PropertyPredictPayActivity.isChanged=true;
                edit_predictmoney.setEnabled(true);
                isChanged = false;
                break;

            default:
                // The field is locked so the server fee, which GetTotalMoneyTask writes into it,
                // is not edited by hand. It stays locked if the server returns no positive fee.
                edit_predictmoney.setEnabled(false);
                month = msg.what;
                new GetTotalMoneyTask().execute();
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_predict_pay);
        Button backButton = (Button) findViewById(R.id.btn_back);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title text is a value stored in shared preferences under this key.
        String title = SharePreferenceHelper.getValue(this, "caldavo_epay_title", String.class);
        titleTextView.setText(title);
        df = new DecimalFormat("#0.00");
        webApi = new WebApi(this);
        inflater = LayoutInflater.from(this);
        list = new ArrayList<HashMap<String,String>>();
        ll_bottomcontent = (LinearLayout) findViewById(R.id.ll_bottomcontent);
        ll_gocontent = (LinearLayout) findViewById(R.id.ll_gocontent);
        // ll_gocontent, ll_type and btn_pay each get their own ParkingFeeOnclickListener, which
        // picks its action by the clicked view's id.
        ll_gocontent.setOnClickListener(new ParkingFeeOnclickListener());
        ll_flag = (LinearLayout) findViewById(R.id.ll_flag);
        profeeTotalTextView = (TextView) findViewById(R.id.profee_total);
        tv_payinfo = (TextView) findViewById(R.id.tv_payinfo);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_typedesc = (TextView) findViewById(R.id.tv_typedesc);
        // The address passed in by the caller is shown unchanged and forwarded again when paying.
        tv_payinfo.setText(getIntent().getStringExtra("address"));
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        ll_type.setOnClickListener(new ParkingFeeOnclickListener());
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(new ParkingFeeOnclickListener());
        edit_predictmoney = (EditText) findViewById(R.id.edit_predictmoney);
        edit_predictmoney.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while code sets the text with the guard raised. Otherwise the typed text
                // becomes money: "35.5" gives money 35.5 and a total of "35.5", and an empty field
                // gives 0.0 and a blank total.
                if (!isChanged) {
                    if (s.length() > 0) {
                        // A leading '.' is rejected by clearing the field. That setText re-enters
                        // this watcher with an empty text, which resets money and the total.
                        if(s.charAt(0)=='.'){
                            edit_predictmoney.setText("");
                            return;
                        }
                        money = Double.parseDouble(s.toString());
                        profeeTotalTextView.setText(money+"");
                    } else {
                        money = 0.0;
                        profeeTotalTextView.setText("");
                    }
                    isChanged = true;
                    isChanged= false;
                }
            }
        });
        // Loads the fee items for the room_id extra; the result decides whether the payment
        // controls are shown.
        new GetPredictItemTask().execute();
        
        // The receiver is given this activity and listens for the broadcast action
        // com.caldavo.finishactivity; onDestroy unregisters it.
        receiver = new FinishActivityReceiver(this);
        IntentFilter filter=new IntentFilter("com.caldavo.finishactivity");
        registerReceiver(receiver, filter);
    }

    /**
     * Payment guard that returns true only when money is strictly positive; otherwise it shows a
     * toast asking for the amount and returns false.
     */
    public boolean checkData(){
        boolean flag = false;
        if(money > 0.0){
            flag = true;
        }else{
            ToastHelper.showMsg(this, "预付费金额不能为空！", false);
        }
        return flag;
    }

    /**
     * Fetches the room's fee items with a GET on /1.0/balance, with a loading indicator shown
     * around the call. On success it fills list and toggles the payment area.
     */
    class GetPredictItemTask extends AsyncTask<Void, Void, String[]>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.loading_data));
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String room_id = getIntent().getStringExtra("room_id");
            return webApi.get("/1.0/balance", "room_id="+room_id);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            hideLoading();
            // The API result is read as a pair: index 0 is the HTTP status as text and index 1 is
            // the body. A 500 shows the body itself, a 200 is parsed as data, and any other status
            // is parsed as an object whose message is shown.
            int responseCode = Integer.parseInt(result[0]);
            String json = result[1];
            if(responseCode == 500){
                ToastHelper.showMsg(PropertyPredictPayActivity.this, json, false);
            }else{
                try {
                    if(responseCode == 200){
                        JSONObject jsonObject = new JSONObject(json);
                        // The balance field holds a JSON array, so it is read as a string and
                        // parsed a second time.
                        JSONArray jsonArray = new JSONArray(
                                jsonObject.getString("balance"));
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemJsonObj = jsonArray.optJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // checked arrives as a string. Only the value 1 counts as an
                                // opened item, and the raw string is kept in the map for
                                // FeeAdapter.
                                int checked = Integer.valueOf(itemJsonObj.getString("checked"));
                                if (checked == 1) {
                                    checkOpenCount++;
                                }
                                map.put("checked", itemJsonObj.getString("checked"));
                                map.put("Name", itemJsonObj.getString("Name"));
                                map.put("tollTypeName",itemJsonObj.getString("tollTypeName"));

                                list.add(map);
                            }
                            
                            // With at least one opened item, the amount entry and the list link
                            // are shown and ll_flag is hidden. With none, or with an empty array,
                            // the reverse happens.
                            if(checkOpenCount > 0){
                                ll_bottomcontent.setVisibility(View.VISIBLE);
                                ll_gocontent.setVisibility(View.VISIBLE);
                                ll_flag.setVisibility(View.GONE);
                            }else{
                                ll_bottomcontent.setVisibility(View.GONE);
                                ll_gocontent.setVisibility(View.GONE);
                                ll_flag.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ll_bottomcontent.setVisibility(View.GONE);
                            ll_gocontent.setVisibility(View.GONE);
                            ll_flag.setVisibility(View.VISIBLE);
                        }
                    }else{
                        JSONObject jsonObject = new JSONObject(json);
                        ToastHelper.showMsg(PropertyPredictPayActivity.this, jsonObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Asks /1.0/balance/advancePayfee for the fee for month months for this room, then writes it
     * into money, the amount field and the total.
     */
    class GetTotalMoneyTask extends AsyncTask<Void, Void, String[]>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(getString(R.string.loading_data));
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String room_id = getIntent().getStringExtra("room_id");
            return webApi.get("/1.0/balance/advancePayfee", "room_id="+room_id+"&month="+month);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            hideLoading();
            int responseCode = Integer.parseInt(result[0]);
            String json = result[1];
            if(responseCode == 500){
                ToastHelper.showMsg(PropertyPredictPayActivity.this, json, false);
            }else{
                try {
                    if(responseCode == 200){
                        // The success body is a top-level array, and only the first object's fee
                        // is used.
                        JSONArray jsonArray = new JSONArray(json);
                        JSONObject itemJsonObj = jsonArray.getJSONObject(0);
                        String blance = itemJsonObj.getString("fee");
                        if (blance != null && !blance.trim().equals("")) {
                            // Only a positive fee replaces money; a zero or blank value leaves
                            // money and the views untouched.
                            if(Double.parseDouble(blance) > 0){
                            money = Double.parseDouble(blance);
                            // This setText runs the watcher with the guard down, so the fee is
                            // parsed into money and shown as a double: fee "120" shows "120.0".
                            // The next line then puts back the server's own text, "120".
                            edit_predictmoney.setText(blance);
                            profeeTotalTextView.setText(blance);
                            }
                        }

                    }else{
                        JSONObject jsonObject = new JSONObject(json);
                        ToastHelper.showMsg(PropertyPredictPayActivity.this, jsonObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * One click handler shared by the list link, the type row and the pay button, which chooses
     * its action by view id.
     */
    class ParkingFeeOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
            case R.id.ll_gocontent:
                intent = new Intent(PropertyPredictPayActivity.this, PropertyPredictListActivity.class);
                // The list screen receives the caller's unitId extra under the key room_id.
                intent.putExtra("room_id", getIntent().getStringExtra("unitId"));
                startActivity(intent);
                break;
            case R.id.btn_pay:
                if(checkData()){
                    intent = new Intent(PropertyPredictPayActivity.this, PropertyPredictOrderActivity.class);
                    // The total is sent as the double's string form, so a typed 120 arrives as
                    // "120.0". The other extras are copied unchanged from the intent that opened
                    // this screen.
                    intent.putExtra("total", money + "");
                    intent.putExtra("address", getIntent().getStringExtra("address"));
                    intent.putExtra("unitId", getIntent().getStringExtra("unitId"));
                    intent.putExtra("customerName", getIntent().getStringExtra("customerName"));
                    intent.putExtra("community_id", getIntent().getStringExtra("community_id"));
                    intent.putExtra("build", getIntent().getStringExtra("build"));
                    intent.putExtra("room", getIntent().getStringExtra("room"));
                    intent.putExtra("colorcloud_building", getIntent().getStringExtra("colorcloud_building"));
                    intent.putExtra("caldavoId", getIntent().getStringExtra("caldavoId"));
                    startActivity(intent);
                }
                break;
                
            case R.id.ll_type:
                // The month options are rebuilt on every click. Each entry's first value is a
                // month count, with 0 meaning free amount entry. The dialog is given the handler,
                // which treats a message's what as that count.
                PropertyPredictPayActivity.isChanged=true;
                PropertyPredictPayActivity.isChanged=false;
                monthList=new ArrayList<SingleSelectionEntity>();
                monthList.add(new SingleSelectionEntity("1", getString(R.string.parkingfeeactivity_text_3)));
                monthList.add(new SingleSelectionEntity("3", getString(R.string.parkingfeeactivity_text_4)));
                monthList.add(new SingleSelectionEntity("6", getString(R.string.parkingfeeactivity_text_5)));
                monthList.add(new SingleSelectionEntity("12", getString(R.string.parkingfeeactivity_text_6)));
                monthList.add(new SingleSelectionEntity("0", "按金额"));
                SingleSelectionSpinnerDialog mySpinnerDialog=
                        new SingleSelectionSpinnerDialog(handler, tv_type, tv_typedesc, PropertyPredictPayActivity.this, "请选择", R.style.qr_dialog, 100, monthList);
                mySpinnerDialog.show();
                
                break;
            default:
                break;
            }
        }

    }

    /**
     * Sets the ListView's height to fit every row so the list need not scroll. For example, three
     * rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. measure(0, 0) measures each
     * row with an unspecified width and height.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            // pre-condition  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }  

    /**
     * Sets the BaseActivity flag isBackAllowed to true.
     */
    @Override
    void backClicked() {
        isBackAllowed=true;
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and nulls it, so a second call does not
        // try to unregister it again.
        if(receiver!=null){
            unregisterReceiver(receiver);
            receiver=null;
        }
        super.onDestroy();
    }

    /**
     * Shows each loaded fee item, backed by list, with an open or closed icon and a status text.
     */
    class FeeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself, not the map at that position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.layout_property_predict_pay_item, null);
            ImageView img_flag = (ImageView) view.findViewById(R.id.img_flag);
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            TextView tv_typename = (TextView) view.findViewById(R.id.tv_typename);
            TextView tv_typeunite = (TextView) view.findViewById(R.id.tv_typeunite);
            HashMap<String, String> itemMap = list.get(position);
            // A checked value of "1" gives the open icon and orange status text; any other value
            // gives the closed icon and the form text colour.
            if(itemMap.get("checked").equals("1")){
                img_flag.setImageResource(R.drawable.pro_status_open);
                tv_status.setText("已开通");
                ColorStateList csl = getResources().getColorStateList(R.color.orange);
                tv_status.setTextColor(csl);
            }else{
                img_flag.setImageResource(R.drawable.pro_status_close);
                tv_status.setText("未开通");
                ColorStateList csl = getResources().getColorStateList(R.color.form_text);
                tv_status.setTextColor(csl);
            }
            tv_typename.setText(itemMap.get("Name"));
            tv_typeunite.setText(itemMap.get("tollTypeName"));
            return view;
        }

    }
}
