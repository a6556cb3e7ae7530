/*
 * Shows red packet income and spending records as two tabs over one container, with the balance
 * and a total above them. prepareView creates two record fragments that differ in their "type"
 * argument and adds them under the tags "receive" and "expend", with spending hidden. It also
 * wires the tab group to show one fragment and hide the other. initData then asks the service for
 * the amounts, and its callback stores the totals that later tab switches reformat. prepareView
 * must run first because that callback writes into the views it looks up.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.RedPacketsService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.weitown.fragment.RedPacketRecordFragment;

import java.text.DecimalFormat;

public class RedPacketRecordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tv_title, tv_total, tv_balance;
	private Button btn_back;
	private RadioGroup rbs;
	private RedPacketRecordFragment receiverFragment;
	private RedPacketRecordFragment expendFragment;
	private FragmentManager fragmentManager;
	private RedPacketsService service;
	protected String balance;
	private String totalReceive = "";
	private String totalExpend = "";
	/**
	 * Formats totals with two decimals; for example, 3.5 becomes "3.50".
	 */
	private DecimalFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet_recored);
		prepareView();
		initData();
	}

	private void initData() {
		df = new DecimalFormat("#0.00");
		getTotalMsg();
	}

	private void prepareView() {
		service = new RedPacketsService(this);
		receiverFragment = new RedPacketRecordFragment();
		Bundle bundle = new Bundle();
		// The two fragments get different values of this argument, and the fragment decides what
		// each value selects.
		bundle.putInt("type", 69905);
		receiverFragment.setArguments(bundle);

		/**
		 * 初始化支出纪录fragment
		 */
		expendFragment = new RedPacketRecordFragment();
		bundle = new Bundle();
		bundle.putInt("type", 69906);
		expendFragment.setArguments(bundle);

		tv_balance = (TextView) findViewById(R.id.balance);
		tv_total = (TextView) findViewById(R.id.total);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.red_packet_record_activity_title));
		/**
		 * 初始化fragment manager
		 */
		fragmentManager = getSupportFragmentManager();
		/**
		 * 开启事务
		 */
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		/**
		 * 创建RadioGroup
		 */
		rbs = (RadioGroup) findViewById(R.id.tabs);
		// Totals shown on a switch come from the last successful getTotalMsg callback and are
		// empty strings before it. Prefixing "0" lets an empty total parse: "" becomes "0" (shown
		// as 0.00), and "12.5" becomes "012.5" (shown as 12.50).
		rbs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				rbs.check(checkedId);
				/**
				 * 点击第一个tab(收入纪录)
				 */
				if (group.getChildAt(0).getId() == checkedId) {
					/**
					 * 显示总收入
					 */
					tv_total.setText(getString(R.string.red_packet_total_receive) + df.format(Double.valueOf(0 + totalReceive)) + "元");
					/**
					 * 重新获取fragment manager
					 */
					fragmentManager = getSupportFragmentManager();
					/**
					 * 开启事务
					 */
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					/**
					 * 显示收入纪录fragment
					 */
					fragmentTransaction.show(receiverFragment);
					/**
					 * 隐藏支出纪录fragment
					 */
					fragmentTransaction.hide(expendFragment);
					/**
					 * 确认添加显示
					 */
					fragmentTransaction.commit();
				} else {// 点击的是第二个tab(支出纪录)
					/**
					 * 显示总支出
					 */
					tv_total.setText(getString(R.string.red_packet_total_used) + df.format(Double.valueOf(0 + totalExpend)) + "元");
					/**
					 * 重新获取fragment manager
					 */
					fragmentManager = getSupportFragmentManager();
					/**
					 * 开启事务
					 */
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					/**
					 * 显示支出纪录fragment
					 */
					fragmentTransaction.show(expendFragment);
					/**
					 * 隐藏收入纪录fragment
					 */
					fragmentTransaction.hide(receiverFragment);
					/**
					 * 确认显示
					 */
					fragmentTransaction.commit();
				}
			}
		});

		// After the activity is recreated, the manager already holds the tagged fragments, so
		// those are reused and the new instances made above are dropped instead of adding a second
		// pair.
		RedPacketRecordFragment restoredReceiver = (RedPacketRecordFragment) fragmentManager.findFragmentByTag("receive");
		RedPacketRecordFragment restoredExpend = (RedPacketRecordFragment) fragmentManager.findFragmentByTag("expend");
		if (restoredReceiver != null && restoredExpend != null) {
			receiverFragment = restoredReceiver;
			expendFragment = restoredExpend;
		} else {
			fragmentTransaction.add(R.id.tab_content, receiverFragment, "receive");
			fragmentTransaction.add(R.id.tab_content, expendFragment, "expend");
			// Starts with the income fragment visible, which matches the received total that
			// getTotalMsg shows first.
			fragmentTransaction.hide(expendFragment);
			fragmentTransaction.commit();
		}
	}

	/* 获取余额，总收入 总支出 */
	private void getTotalMsg() {
		service.getRedPacketAmount(new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				// Params arrive in the order balance, total spent, total received. The display
				// starts with the received total.
				balance = (String) params[0];
				totalExpend = (String) params[1];
				totalReceive = (String) params[2];
				tv_balance.setText(balance);
				tv_total.setText(getString(R.string.red_packet_total_receive) + df.format(Double.valueOf(0 + totalReceive)) + "元");

			}

			@Override
			public void onFailed(String Message) {
				// On failure the balance and total keep their layout text and the totals stay
				// empty, so tab switches show 0.00.
				ToastHelper.showMsg(RedPacketRecordActivity.this, Message, false);

			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	void backClicked() {
		isBackAllowed = true;

	}

}
