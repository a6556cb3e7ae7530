/*
 * Shows a list of SingleSelectionEntity items in a screen-sized dialog and, on a tap, updates
 * caller views and posts a Message whose content depends on from_id. Each constructor stores a
 * different set of target views, so it must be paired with the from_id values whose branch uses
 * them: the Button constructor with 0 and 200, the Handler constructor with 100, and the
 * LinearLayout constructor with 201 and any other value. Branch 0 and the fallback send to
 * ParkingFeeActivity's static handler, while 100, 200 and 201 send to the handler field.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.renrelin.ParkingFeeActivity;
import cn.net.renrelin.R;

import com.lantebex.app.adapter.SingleSelectionAdapter;
import com.lantebex.app.entity.caldavo.SingleSelectionEntity;

import java.util.List;

/**
 * 自定义Spinner对话框
 */
public class SingleSelectionSpinnerDialog extends Dialog {

	private Context mContext;
	private List<SingleSelectionEntity> datas;
	private ListView spinnerListView;
	private String title_Str;
	public int itemId;
	public String itemName;
	public String itemOther;
	//声明标题
	TextView title_TextView;
	/**
	 * Only the Handler constructor or setHandler sets this field, and branches 100, 200 and 201
	 * send through it.
	 */
	Handler handler;
	Button mButton;

	public String getTitle_Str() {
		return title_Str;
	}

	public void setTitle_Str(String title_Str) {
		this.title_Str = title_Str;
	}


	public SingleSelectionSpinnerDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public SingleSelectionSpinnerDialog(Context context) {
		super(context);
	}

	public SingleSelectionSpinnerDialog(
			TextView parkingTotalTextView,Button type1Button, Context context, String title_Str, int theme,
			int from_id, List<SingleSelectionEntity> datas) {
		super(context, theme);
		this.parkingTotalTextView = parkingTotalTextView;
		this.mButton = type1Button;
		this.mContext = context;
		this.title_Str = title_Str;
		this.from_id = from_id;
		this.datas = datas;
	}

	//==================================停车相关
	private Integer from_id;
	TextView parkingTotalTextView;
	TextView feesTextView;
	TextView nameTextView;
	LinearLayout mLinearLayout;
	public SingleSelectionSpinnerDialog(
			TextView parkingTotalTextView,LinearLayout linearLayout,
			TextView name,TextView fees,Context context, String title_Str, int theme,
			int from_id, List<SingleSelectionEntity> datas) {
		super(context, theme);
		this.mLinearLayout = linearLayout;
		this.parkingTotalTextView = parkingTotalTextView;
		this.nameTextView = name;
		this.feesTextView = fees;
		this.mContext = context;
		this.title_Str = title_Str;
		this.from_id = from_id;
		this.datas = datas;
	}

	TextView tv_type,tv_typedesc;
	public SingleSelectionSpinnerDialog(
			Handler handler,TextView tv_type,TextView tv_typedesc,
			Context context, String title_Str, int theme,
			int from_id, List<SingleSelectionEntity> datas) {
		super(context, theme);
		this.tv_type = tv_type;
		this.tv_typedesc = tv_typedesc;
		this.handler = handler;
		this.mContext = context;
		this.title_Str = title_Str;
		this.from_id = from_id;
		this.datas = datas;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_spinner_layout);
		setCanceledOnTouchOutside(true);
		title_TextView = (TextView) findViewById(R.id.spinner_title_textView);
		title_TextView.setText(title_Str);
		spinnerListView =  findViewById(R.id.spinner_listview);
		// datas feeds both the adapter and the listener, so list positions match indexes into
		// datas.
		SingleSelectionAdapter adapter = new SingleSelectionAdapter(mContext, datas);
		spinnerListView.setAdapter(adapter);
		spinnerListView.setOnItemClickListener(new MySpinnerOnItemClickListener());
		// 设置显示大小
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		p.gravity = Gravity.CLIP_VERTICAL | Gravity.CENTER_VERTICAL;
		// The dialog takes 85% of the screen width and 80% of its height.
		p.width = (int) (dm.widthPixels * 0.85);
		p.height = (int) (dm.heightPixels * 0.8);
		getWindow().setAttributes(p);
	}

	/**
	 * 私有ItemOnClick监听
	 */
	class MySpinnerOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			itemId = position;
			itemName = datas.get(position).getName();

			// from_id is an Integer and is unboxed for each comparison.
			if(from_id == 0){
				mButton.setTag(itemId);
				mButton.setText(itemName);
				mButton.setTextColor(Color.BLACK);

				Message msg = new Message();
				msg.what = from_id;
				// Entity ids must be numeric strings, because Integer.parseInt throws
				// NumberFormatException otherwise. The exception also skips dismiss, leaving the
				// dialog open.
				msg.arg1 = Integer.parseInt(datas.get(position).getId());
				ParkingFeeActivity.handler.sendMessage(msg);

			}else if(from_id == 100){


				tv_type.setTag(itemId);
				tv_type.setText(itemName);
				tv_type.setTextColor(Color.BLACK);
				tv_typedesc.setVisibility(View.GONE);
				Message msg = new Message();
				// Here the entity id itself becomes msg.what, unlike branches 0 and 200, which
				// send from_id as what and the id as arg1.
				msg.what = Integer.parseInt(datas.get(position).getId());
				handler.sendMessage(msg);

			}else if(from_id == 200){


				mButton.setTag(itemId);
				mButton.setText(itemName);
				mButton.setTextColor(Color.BLACK);

				Message msg = new Message();
				msg.what = from_id;
				msg.arg1 = Integer.parseInt(datas.get(position).getId());
				// Same message as branch 0, but it goes to the handler field instead of
				// ParkingFeeActivity's static handler.
				handler.sendMessage(msg);

			}else if(from_id == 201){

				itemOther = datas.get(position).getFees();

				mLinearLayout.setTag(itemId);
				nameTextView.setText(itemName);
				// Shows the fee, a slash, then a resource string; for example, a fee of 5 gives
				// "5/" followed by that string.
				feesTextView.setText(itemOther +"/"+mContext.getString(R.string.parkingfeeactivity_text_9));

				Message msg = new Message();
				msg.what =from_id;
				// The whole entity is sent as the message object, so the receiver gets its id,
				// name and fees together.
				msg.obj = datas.get(position);
				handler.sendMessage(msg);

			} else{
				// Any from_id not matched above lands here. The display is the same as 201, but
				// the message carries the fee parsed as a Double.
				itemOther = datas.get(position).getFees();

				mLinearLayout.setTag(itemId);
				nameTextView.setText(itemName);
				feesTextView.setText(itemOther + "/"+mContext.getString(R.string.parkingfeeactivity_text_9));

				Message msg = new Message();
				msg.what =from_id;
				// Double.parseDouble throws on a null or non-numeric fee, which would skip
				// dismiss.
				msg.obj = Double.parseDouble(itemOther);
				ParkingFeeActivity.handler.sendMessage(msg);
			}
			dismiss();
		}

	}

	/**
	 * Lets callers of the first two constructors supply the handler that branches 200 and 201 send
	 * to.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
