/*
 * Dialog that lists an array of strings under a title and reports the tapped row. The window is
 * sized in onCreate to 85% of the screen width and 80% of its height. A tap forwards the row's
 * view and position to the listener, then dismisses. Only the four-argument constructor supplies a
 * title and data.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.adapter.caldavo.AddressAdapter;

public class MyRepairSpinnerDialog extends Dialog {
	private Context mContext;
	private ListView spinnerListView;
	TextView title_TextView;
	private String title_Str;
	private String[] datas;

	/**
	 * The only constructor that fills title_Str and datas; the others leave both null.
	 */
	public MyRepairSpinnerDialog(Context context, String title_Str, int theme, String[] datas) {
		super(context, theme);
		mContext = context;
		this.title_Str = title_Str;
		this.datas = datas;
	}

	public MyRepairSpinnerDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * mContext stays null with this constructor, and it is what onCreate passes to the adapter.
	 */
	public MyRepairSpinnerDialog(Context context) {
		super(context);
	}

	private OnChildItemClickListener listener;

	public void setOnChildItemClickListener(OnChildItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_spinner_layout);
		setCanceledOnTouchOutside(true);

		title_TextView = (TextView) findViewById(R.id.spinner_title_textView);
		title_TextView.setText(title_Str);

		spinnerListView = (ListView) findViewById(R.id.spinner_listview);
		// AddressAdapter is built from the context and string array given to the constructor.
		spinnerListView.setAdapter(new AddressAdapter(mContext, datas));
		spinnerListView.setOnItemClickListener(new MySpinnerOnItemClickListener());

		Window dialogWindow = getWindow();
		DisplayMetrics d = new DisplayMetrics();
		dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高用

		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CLIP_VERTICAL;
		// The cast truncates, e.g. a 1080-pixel-wide screen gives 918 and a 1920-pixel-high one
		// gives 1536.
		lp.width = (int) (d.widthPixels * 0.85); // 宽度为屏幕宽度的85%
		lp.height = (int) (d.heightPixels * 0.8); // 高度为屏幕高度的80%
		dialogWindow.setAttributes(lp);
	}

	/**
	 * The dialog closes on every tap, whether or not a listener is set; the listener is called
	 * before dismiss.
	 */
	class MySpinnerOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listener != null) {
				listener.onPhoneClick(view, position);
			}
			dismiss();
		}
	}

	/**
	 * Receives the tapped row's view and its position in the list.
	 */
	public interface OnChildItemClickListener {
		public void onPhoneClick(View view, int position);

	}
}
