/*
 * Offers a string list in a dialog sized to the screen and, on a tap, writes the index and text
 * into contentText, then updates further caller views chosen by intType. The constructors store
 * the title, strings and optional targets, onCreate builds the list from them, and the inner
 * listener reads the same fields on each click. intType 1 and 2 fill or reveal views passed in
 * viewObj, intType 3 marks a slot of viewObj, and any other value only sets contentText.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.adapter.caldavo.AddressAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自定义Spinner对话框
 */
public class RegionSpinnerDialog extends Dialog {

	private Context mContext;
	private ListView spinnerListView;
	private String[] datas;
	private String title_Str;
	/**
	 * Static, so the last tapped index is shared by every instance of this dialog.
	 */
	public static int itemId;
	public String itemName;
	public String itemOther;
	public ArrayList<HashMap<String, String>> al;
	/**
	 * This is the caller's own array, and its layout depends on intType. The listener casts by
	 * index, so the caller must put the expected type at each position.
	 */
	public Object[] viewObj;
	public int intType;
	TextView contentText;
	TextView title_TextView;
	public EditText edit;
	/**
	 * Optional texts, one for each entry in datas; when present, the entry at the tapped position
	 * replaces the item name in viewObj[0].
	 */
	String[] price;


	public String getTitle_Str() {
		return title_Str;
	}

	public void setTitle_Str(String title_Str) {
		this.title_Str = title_Str;
	}

	public RegionSpinnerDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public RegionSpinnerDialog(Context context) {
		super(context);
	}
	public RegionSpinnerDialog(String activityName, Context context,String title_Str, int theme, String[] datas) {
		super(context, theme);
		this.mContext = context;
		this.title_Str = title_Str;
		this.datas = datas;
	}

	public RegionSpinnerDialog(TextView contentText,Context context, String title_Str, int theme,
							   String[] datas) {
		super(context, theme);
		this.contentText = contentText;
		this.mContext = context;
		this.title_Str = title_Str;
		this.datas = datas;
	}

	public RegionSpinnerDialog(TextView contentText,Context context, String title_Str, int theme,
							   String[] datas, Object[] viewObj ,int intType) {
		super(context, theme);
		this.contentText = contentText;
		this.mContext = context;
		this.title_Str = title_Str;
		this.datas = datas;
		this.viewObj =viewObj;
		this.intType =intType;
	}


	public RegionSpinnerDialog(TextView contentText,Context context, String title_Str, int theme,
							   String[] datas, Object[] viewObj ,int intType,String[] myPrice) {
		super(context, theme);
		this.contentText = contentText;
		this.mContext = context;
		this.title_Str = title_Str;
		this.datas = datas;
		this.viewObj =viewObj;
		this.intType =intType;
		this.price = myPrice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_region_spinner);
		setCanceledOnTouchOutside(true);
		title_TextView = (TextView) findViewById(R.id.spinner_title_textView);
		title_TextView.setText(title_Str);
		spinnerListView =  findViewById(R.id.spinner_listview);
		// datas must be set by a constructor before the dialog is shown, because the adapter is
		// built from it here.
		AddressAdapter adapter = new AddressAdapter(mContext, datas);
		spinnerListView.setAdapter(adapter);
		spinnerListView.setOnItemClickListener(new RegionSpinnerOnItemClickListener());
		// 设置显示大小
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		p.gravity = Gravity.CLIP_VERTICAL | Gravity.CENTER_VERTICAL;
		// Example: on a 1080x1920 screen the dialog becomes 918 pixels wide and 1536 high.
		p.width = (int) (dm.widthPixels * 0.85);
		p.height = (int) (dm.heightPixels * 0.8);
		getWindow().setAttributes(p);
	}

	/**
	 * 私有ItemOnClick监听
	 */
	class RegionSpinnerOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			itemId = position;
			// position indexes datas directly, because the adapter was built from the same array.
			itemName = datas[position];
			// Only the constructors that take a TextView set contentText; its tag holds the index,
			// so callers can recover the choice.
			contentText.setTag(itemId);
			contentText.setText(itemName);
			if (intType == 1){
				// When price is given, it needs at least as many entries as datas, since the same
				// position indexes both.
				if (price == null){
					((TextView)viewObj[0]).setText(itemName);
				}else {
					((TextView)viewObj[0]).setText(price[position]);
				}

				// viewObj[1] holds the list of remark maps
				((EditText)viewObj[2]).setText("    " + ((ArrayList<HashMap<String, String>>) viewObj[1]).get(itemId).get("remark"));
			}else if (intType == 2){
				// Fills viewObj[0] the same way as intType 1, then makes the views at viewObj[1]
				// to viewObj[4] visible.
				if (price == null){
					((TextView)viewObj[0]).setText(itemName);
				}else {
					((TextView)viewObj[0]).setText(price[position]);
				}

				((LinearLayout)viewObj[1]).setVisibility(View.VISIBLE);
				((Button)viewObj[2]).setVisibility(View.VISIBLE);
				((LinearLayout)viewObj[3]).setVisibility(View.VISIBLE);
				((LinearLayout)viewObj[4]).setVisibility(View.VISIBLE);

			}else if(intType == 3){
				// viewObj[5] selects a slot from 0 to 4, and that slot is overwritten with the
				// Integer 1. The caller holds the same array, so it sees the mark. Any other
				// selector changes nothing.
				if (String.valueOf(viewObj[5]).equals("0")){
					viewObj[0]=1;
				}else if (String.valueOf(viewObj[5]).equals("1")){
					viewObj[1]=1;
				}else if (String.valueOf(viewObj[5]).equals("2")){
					viewObj[2]=1;
				}else if (String.valueOf(viewObj[5]).equals("3")){
					viewObj[3]=1;
				}else if (String.valueOf(viewObj[5]).equals("4")){
					viewObj[4]=1;
				}
			}
			// Closes the dialog after every tap, whatever intType is.
			dismiss();
		}
	}
}
