/*
 * Shows a bank list for a property-fee payment and, when a bank row is tapped, opens
 * TencentPayActivity with a bank code and the payment data this screen received. onCreate looks up
 * every view and attaches one shared click listener to the two card-type buttons and the bank
 * rows. It also copies Pay_Type, Value_Array and tokenId from the launching intent and registers a
 * FinishActivityReceiver. The listener switches between a credit-card list and a savings-card list
 * by showing or hiding rows, relabelling the banks and changing two limit texts, and it records
 * the current mode in isCredit. Each row tap reads isCredit to choose one of two codes, so row
 * visibility and the code pairs must stay in step.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.renrelin.caldavo.receiver.FinishActivityReceiver;

public class PropertyFeeTenpayWapOrderActivity extends BaseActivity {
	/**
	 * Tag for the debug log written in startPayActivity.
	 */
	private static final String TAG = PropertyFeeTenpayWapOrderActivity.class.getCanonicalName();
	private Button credit_card_button;
	private Button deposit_card_button;
	/**
	 * Mode flag that every row tap reads. It is false while the credit-card labels are applied and
	 * true after the savings-card button has switched the list. It starts false, so the first
	 * credit-card tap does nothing and the first savings-card tap performs the switch.
	 */
	private Boolean isCredit = false;
	private LinearLayout layout_zgyh;
	private LinearLayout layout_gsyh;
	private LinearLayout layout_jsyh;

	private LinearLayout include_ll_layout1;
	private LinearLayout include_ll_layout2;
	private LinearLayout include_ll_layout3;
	private LinearLayout include_ll_layout4;
	private LinearLayout include_ll_layout5;
	private LinearLayout include_ll_layout6;
	private LinearLayout include_ll_layout7;
	private LinearLayout include_ll_layout8;
	private LinearLayout include_ll_layout9;
	private LinearLayout include_ll_layout10;
	private LinearLayout include_ll_layout11;
	private LinearLayout include_ll_layout12;
	private LinearLayout include_ll_layout13;
	private LinearLayout include_ll_layout14;

	private TextView single_times1;
	private TextView single_times2;
	private TextView single_times3;
	private TextView single_times4;
	private TextView single_times5;
	private TextView single_times6;
	private TextView single_times7;
	private TextView single_times8;
	private TextView single_times9;
	private TextView single_times10;
	private TextView single_times11;
	private TextView single_times12;
	private TextView single_times13;
	private TextView single_times14;
	private TextView single_times15;
	private TextView single_times16;
	private TextView single_times17;
	private TextView text_zgyh;
	private TextView text_gsyh;
	private TextView text_jsyh;
	private TextView text_nyyh;
	private TextView text_gdyh;
	private TextView text_gfyh;
	private TextView text_zsyh;
	private TextView text_zxyh;
	private TextView text_msyh;
	private TextView text_hryh;
	private TextView text_xyyh;
	private TextView text_payh;
	private TextView text_cqyh;
	private TextView text_bsyh;
	private TextView text_pfyh;
	private TextView text_nbyh;
	private TextView text_shyh;
	private TextView single_day1;
	private TextView single_day2;
	private TextView single_day3;
	private TextView single_day4;
	private TextView single_day5;
	private TextView single_day6;
	private TextView single_day7;
	private TextView single_day8;
	private TextView single_day9;
	private TextView single_day10;
	private TextView single_day11;
	private TextView single_day12;
	private TextView single_day13;
	private TextView single_day14;
	private TextView single_day15;
	private TextView single_day16;
	private TextView single_day17;

	/**
	 * Copied unchanged from the launching intent in onCreate and forwarded on every payment
	 * launch. It is 0 when the intent has no Pay_Type extra.
	 */
	private int Pay_Type;
	/**
	 * Null when the launching intent has no Value_Array extra; in that case null is forwarded as
	 * the extra.
	 */
	private String[] Value_Array;
	/**
	 * Same as Value_Array: read once in onCreate and passed through unchanged, possibly null.
	 */
	private String tokenId;

	private View include_ll_divider1;
	private View include_ll_divider2;
	private View include_ll_divider3;
	private View include_ll_divider4;
	private View include_ll_divider5;
	private View include_ll_divider6;
	private View include_ll_divider7;
	private View include_ll_divider8;
	private View include_ll_divider9;
	private View include_ll_divider10;
	private View include_ll_divider11;
	private View include_ll_divider12;
	private View include_ll_divider13;
	private View include_ll_divider14;
	private View include_ll_divider15;
	private View include_ll_divider16;

	/**
	 * One listener serves both card-type buttons and all bank rows, dispatching on the view id.
	 * Rows 10 to 13 get this listener but have no case, so tapping them falls through to default
	 * and does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.credit_card_button:
				// Acts only while the savings list is showing. Tapping the credit-card button
				// again while it is already selected changes nothing.
				if (isCredit) {
					credit_card_button.setBackgroundResource(R.drawable.credit_card_click);
					deposit_card_button.setBackgroundResource(R.drawable.deposit_card);

					// The credit view shows the three top bank rows, rows 1 to 6, 8, 9 and 14, and
					// dividers 1 to 8, 10, 11 and 16.
					layout_zgyh.setVisibility(View.VISIBLE);
					layout_gsyh.setVisibility(View.VISIBLE);
					layout_jsyh.setVisibility(View.VISIBLE);

					include_ll_layout1.setVisibility(View.VISIBLE);
					include_ll_layout2.setVisibility(View.VISIBLE);
					include_ll_layout3.setVisibility(View.VISIBLE);
					include_ll_layout4.setVisibility(View.VISIBLE);
					include_ll_layout5.setVisibility(View.VISIBLE);
					include_ll_layout6.setVisibility(View.VISIBLE);
					include_ll_layout8.setVisibility(View.VISIBLE);
					include_ll_layout9.setVisibility(View.VISIBLE);
					include_ll_layout14.setVisibility(View.VISIBLE);

					include_ll_divider1.setVisibility(View.VISIBLE);
					include_ll_divider2.setVisibility(View.VISIBLE);
					include_ll_divider3.setVisibility(View.VISIBLE);
					include_ll_divider4.setVisibility(View.VISIBLE);
					include_ll_divider5.setVisibility(View.VISIBLE);
					include_ll_divider6.setVisibility(View.VISIBLE);
					include_ll_divider7.setVisibility(View.VISIBLE);
					include_ll_divider8.setVisibility(View.VISIBLE);
					include_ll_divider10.setVisibility(View.VISIBLE);
					include_ll_divider11.setVisibility(View.VISIBLE);
					include_ll_divider16.setVisibility(View.VISIBLE);

					// Hides row 7 and rows 10 to 13, plus their dividers. Row 7 and its fixed code
					// 2127 therefore cannot be tapped in this view.
					include_ll_layout7.setVisibility(View.GONE);
					include_ll_layout10.setVisibility(View.GONE);
					include_ll_layout11.setVisibility(View.GONE);
					include_ll_layout12.setVisibility(View.GONE);
					include_ll_layout13.setVisibility(View.GONE);
					include_ll_divider9.setVisibility(View.GONE);
					include_ll_divider12.setVisibility(View.GONE);
					include_ll_divider13.setVisibility(View.GONE);
					include_ll_divider14.setVisibility(View.GONE);
					include_ll_divider15.setVisibility(View.GONE);

					text_zgyh.setText("中国银行（信用卡）");
					text_gsyh.setText("工商银行（信用卡）");
					text_jsyh.setText("建设银行（信用卡）");
					text_nyyh.setText("农业银行（信用卡）");
					text_gdyh.setText("光大银行（信用卡）");
					text_gfyh.setText("广发银行（信用卡）");
					text_zsyh.setText("招商银行（信用卡）");
					text_zxyh.setText("中信银行（信用卡）");
					text_msyh.setText("民生银行（信用卡）");
					text_hryh.setText("华润银行（信用卡）");
					text_xyyh.setText("兴业银行（信用卡）");
					text_payh.setText("平安银行（信用卡）");
					text_cqyh.setText("重庆银行（信用卡）");
					text_bsyh.setText("包商银行（信用卡）");
					text_pfyh.setText("浦发银行（信用卡）");
					text_nbyh.setText("宁波银行（信用卡）");
					text_shyh.setText("上海银行（信用卡）");

					// Rows 7 and 11 are the only limit texts that change with card type: 8000 here
					// and 5000 in the savings view. Every other limit keeps the text from the
					// layout.
					single_times7.setText("单笔8000");
					single_day7.setText("单日8000");
					single_times11.setText("单笔8000");
					single_day11.setText("单日8000");

					// The flag changes only after the views are updated. Later row taps take the
					// first code of each pair; for example, layout_jsyh sends 3106.
					isCredit = false;
				}
				break;
			case R.id.deposit_card_button:
				// Acts only while the credit view is in effect, including the initial state where
				// isCredit is false. Repeated savings-card taps are ignored.
				if (!isCredit) {
					deposit_card_button.setBackgroundResource(R.drawable.deposit_card_click);
					credit_card_button.setBackgroundResource(R.drawable.credit_card);

					layout_jsyh.setVisibility(View.VISIBLE);

					include_ll_layout1.setVisibility(View.VISIBLE);
					include_ll_layout3.setVisibility(View.VISIBLE);
					include_ll_layout5.setVisibility(View.VISIBLE);
					include_ll_layout4.setVisibility(View.VISIBLE);
					include_ll_layout2.setVisibility(View.VISIBLE);
					include_ll_layout6.setVisibility(View.VISIBLE);
					include_ll_layout7.setVisibility(View.VISIBLE);
					include_ll_layout8.setVisibility(View.VISIBLE);
					include_ll_layout9.setVisibility(View.VISIBLE);

					include_ll_divider2.setVisibility(View.VISIBLE);
					include_ll_divider3.setVisibility(View.VISIBLE);
					include_ll_divider4.setVisibility(View.VISIBLE);
					include_ll_divider5.setVisibility(View.VISIBLE);
					include_ll_divider6.setVisibility(View.VISIBLE);
					include_ll_divider7.setVisibility(View.VISIBLE);
					include_ll_divider8.setVisibility(View.VISIBLE);
					include_ll_divider9.setVisibility(View.VISIBLE);
					include_ll_divider10.setVisibility(View.VISIBLE);
					include_ll_divider11.setVisibility(View.VISIBLE);

					// Hides the first two banks and divider1, so their fixed codes 3107 and 3003
					// can only be tapped in the credit view. Rows 10 to 14 and dividers 12 to 16
					// are hidden too.
					layout_zgyh.setVisibility(View.GONE);
					include_ll_divider1.setVisibility(View.GONE);
					layout_gsyh.setVisibility(View.GONE);

					include_ll_divider12.setVisibility(View.GONE);
					include_ll_layout10.setVisibility(View.GONE);
					include_ll_divider13.setVisibility(View.GONE);
					include_ll_layout11.setVisibility(View.GONE);
					include_ll_divider14.setVisibility(View.GONE);
					include_ll_layout12.setVisibility(View.GONE);
					include_ll_divider15.setVisibility(View.GONE);
					include_ll_layout13.setVisibility(View.GONE);
					include_ll_divider16.setVisibility(View.GONE);
					include_ll_layout14.setVisibility(View.GONE);

					text_zgyh.setText("中国银行（储蓄卡）");
					text_gsyh.setText("工商银行（储蓄卡）");
					text_jsyh.setText("建设银行（储蓄卡）");
					text_nyyh.setText("农业银行（储蓄卡）");
					text_gdyh.setText("光大银行（储蓄卡）");
					text_gfyh.setText("广发银行（储蓄卡）");
					text_zsyh.setText("招商银行（储蓄卡）");
					text_zxyh.setText("中信银行（储蓄卡）");
					text_msyh.setText("民生银行（储蓄卡）");
					text_hryh.setText("华润银行（储蓄卡）");
					text_xyyh.setText("兴业银行（储蓄卡）");
					text_payh.setText("平安银行（储蓄卡）");
					text_cqyh.setText("重庆银行（储蓄卡）");
					text_bsyh.setText("包商银行（储蓄卡）");
					text_pfyh.setText("浦发银行（储蓄卡）");
					text_nbyh.setText("宁波银行（储蓄卡）");
					text_shyh.setText("上海银行（储蓄卡）");

					// The savings-card limit for the same two rows drops to 5000.
					single_times7.setText("单笔5000");
					single_day7.setText("单日5000");
					single_times11.setText("单笔5000");
					single_day11.setText("单日5000");

					// From here on, row taps take the second code of each pair. For example,
					// include_ll_layout1 sends 4186 instead of 3007.
					isCredit = true;
				}

				break;
			// These two rows send the same code whatever isCredit holds. Only the visibility set
			// by the card-type switch limits when they can be tapped.
			case R.id.layout_zgyh:
				startPayActivity("3107");
				break;
			case R.id.layout_gsyh:
				startPayActivity("3003");
				break;
			case R.id.layout_jsyh:
				// Pattern for the rows below: isCredit false (credit labels) picks the first code
				// and isCredit true (savings labels) picks the second. Example: this row sends
				// 3106 in the credit view and 2013 in the savings view.
				if (!isCredit) {
					startPayActivity("3106");
				} else {
					startPayActivity("2013");
				}
				break;
			case R.id.include_ll_layout1:
				if (!isCredit) {
					startPayActivity("3007");
				} else {
					startPayActivity("4186");
				}
				break;
			case R.id.include_ll_layout2:
				if (!isCredit) {
					startPayActivity("3108");
				} else {
					startPayActivity("2014");
				}
				break;
			case R.id.include_ll_layout3:
				if (!isCredit) {
					startPayActivity("3109");
				} else {
					startPayActivity("2016");
				}
				break;
			case R.id.include_ll_layout4:
				if (!isCredit) {
					startPayActivity("3006");
				} else {
					startPayActivity("2011");
				}
				break;
			case R.id.include_ll_layout5:
				if (!isCredit) {
					startPayActivity("3115");
				} else {
					startPayActivity("2125");
				}
				break;
			case R.id.include_ll_layout6:
				if (!isCredit) {
					startPayActivity("3119");
				} else {
					startPayActivity("2008");
				}
				break;
			// Single fixed code. This row is shown by the savings switch and hidden by the credit
			// switch, so it works as the savings-only entry.
			case R.id.include_ll_layout7:
				startPayActivity("2127");
				break;
			case R.id.include_ll_layout8:
				if (!isCredit) {
					startPayActivity("3113");
				} else {
					startPayActivity("2021");
				}
				break;
			case R.id.include_ll_layout9:
				if (!isCredit) {
					startPayActivity("3110");
				} else {
					startPayActivity("2024");
				}
				break;
			// Single fixed code. The credit switch shows this row and the savings switch hides it,
			// the reverse of row 7.
			case R.id.include_ll_layout14:
				startPayActivity("3205");
				break;
			// Also reached by rows 10 to 13, which have listeners but no code assigned here.
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById call. Otherwise the lookups return
		// null and the setOnClickListener calls that follow throw.
		setContentView(R.layout.activity_tenpaywap_layout);

		Button ll_back = (Button) findViewById(R.id.btn_back);
		TextView title = (TextView) findViewById(R.id.tv_title);

		// The back button finishes the activity directly and does not go through backClicked.
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertyFeeTenpayWapOrderActivity.this.finish();
			}
		});
		// The title comes from a string resource, not from the intent.
		title.setText(getString(R.string.propertyfeeactivity_text_7));

		//信用卡和储蓄卡的布局
		credit_card_button = (Button) findViewById(R.id.credit_card_button);
		deposit_card_button = (Button) findViewById(R.id.deposit_card_button);

		credit_card_button.setOnClickListener(onClickListener);
		deposit_card_button.setOnClickListener(onClickListener);

		//银行的布局
		layout_zgyh = (LinearLayout) findViewById(R.id.layout_zgyh);
		layout_gsyh = (LinearLayout) findViewById(R.id.layout_gsyh);
		layout_jsyh = (LinearLayout) findViewById(R.id.layout_jsyh);

		include_ll_layout1 = (LinearLayout) findViewById(R.id.include_ll_layout1);
		include_ll_layout2 = (LinearLayout) findViewById(R.id.include_ll_layout2);
		include_ll_layout3 = (LinearLayout) findViewById(R.id.include_ll_layout3);
		include_ll_layout4 = (LinearLayout) findViewById(R.id.include_ll_layout4);
		include_ll_layout5 = (LinearLayout) findViewById(R.id.include_ll_layout5);
		include_ll_layout6 = (LinearLayout) findViewById(R.id.include_ll_layout6);
		include_ll_layout7 = (LinearLayout) findViewById(R.id.include_ll_layout7);
		include_ll_layout8 = (LinearLayout) findViewById(R.id.include_ll_layout8);
		include_ll_layout9 = (LinearLayout) findViewById(R.id.include_ll_layout9);

		include_ll_layout10 = (LinearLayout) findViewById(R.id.include_ll_layout10);
		include_ll_layout11 = (LinearLayout) findViewById(R.id.include_ll_layout11);
		include_ll_layout12 = (LinearLayout) findViewById(R.id.include_ll_layout12);
		include_ll_layout13 = (LinearLayout) findViewById(R.id.include_ll_layout13);
		include_ll_layout14 = (LinearLayout) findViewById(R.id.include_ll_layout14);

		layout_zgyh.setOnClickListener(onClickListener);
		layout_gsyh.setOnClickListener(onClickListener);
		layout_jsyh.setOnClickListener(onClickListener);

		include_ll_layout1.setOnClickListener(onClickListener);
		include_ll_layout2.setOnClickListener(onClickListener);
		include_ll_layout3.setOnClickListener(onClickListener);
		include_ll_layout4.setOnClickListener(onClickListener);
		include_ll_layout5.setOnClickListener(onClickListener);
		include_ll_layout6.setOnClickListener(onClickListener);
		include_ll_layout7.setOnClickListener(onClickListener);
		include_ll_layout8.setOnClickListener(onClickListener);
		include_ll_layout9.setOnClickListener(onClickListener);

		include_ll_layout10.setOnClickListener(onClickListener);
		include_ll_layout11.setOnClickListener(onClickListener);
		include_ll_layout12.setOnClickListener(onClickListener);
		include_ll_layout13.setOnClickListener(onClickListener);
		include_ll_layout14.setOnClickListener(onClickListener);

		text_zgyh = (TextView) findViewById(R.id.text_zgyh);
		text_gsyh = (TextView) findViewById(R.id.text_gsyh);
		text_jsyh = (TextView) findViewById(R.id.text_jsyh);
		text_nyyh = (TextView) findViewById(R.id.text_nyyh);
		text_gdyh = (TextView) findViewById(R.id.text_gdyh);
		text_gfyh = (TextView) findViewById(R.id.text_gfyh);
		text_zsyh = (TextView) findViewById(R.id.text_zsyh);
		text_zxyh = (TextView) findViewById(R.id.text_zxyh);
		text_msyh = (TextView) findViewById(R.id.text_msyh);
		text_hryh = (TextView) findViewById(R.id.text_hryh);
		text_xyyh = (TextView) findViewById(R.id.text_xyyh);
		text_payh = (TextView) findViewById(R.id.text_payh);
		text_cqyh = (TextView) findViewById(R.id.text_cqyh);
		text_bsyh = (TextView) findViewById(R.id.text_bsyh);
		text_pfyh = (TextView) findViewById(R.id.text_pfyh);
		text_nbyh = (TextView) findViewById(R.id.text_nbyh);
		text_shyh = (TextView) findViewById(R.id.text_shyh);

		single_times1 = (TextView) findViewById(R.id.single_times1);
		single_times2 = (TextView) findViewById(R.id.single_times2);
		single_times3 = (TextView) findViewById(R.id.single_times3);
		single_times4 = (TextView) findViewById(R.id.single_times4);
		single_times5 = (TextView) findViewById(R.id.single_times5);
		single_times6 = (TextView) findViewById(R.id.single_times6);
		single_times7 = (TextView) findViewById(R.id.single_times7);
		single_times8 = (TextView) findViewById(R.id.single_times8);
		single_times9 = (TextView) findViewById(R.id.single_times9);
		single_times10 = (TextView) findViewById(R.id.single_times10);
		single_times11 = (TextView) findViewById(R.id.single_times11);
		single_times12 = (TextView) findViewById(R.id.single_times12);
		single_times13 = (TextView) findViewById(R.id.single_times13);
		single_times14 = (TextView) findViewById(R.id.single_times14);
		single_times15 = (TextView) findViewById(R.id.single_times15);
		single_times16 = (TextView) findViewById(R.id.single_times16);
		single_times17 = (TextView) findViewById(R.id.single_times17);

		single_day1 = (TextView) findViewById(R.id.single_day1);
		single_day2 = (TextView) findViewById(R.id.single_day2);
		single_day3 = (TextView) findViewById(R.id.single_day3);
		single_day4 = (TextView) findViewById(R.id.single_day4);
		single_day5 = (TextView) findViewById(R.id.single_day5);
		single_day6 = (TextView) findViewById(R.id.single_day6);
		single_day7 = (TextView) findViewById(R.id.single_day7);
		single_day8 = (TextView) findViewById(R.id.single_day8);
		single_day9 = (TextView) findViewById(R.id.single_day9);
		single_day10 = (TextView) findViewById(R.id.single_day10);
		single_day11 = (TextView) findViewById(R.id.single_day11);
		single_day12 = (TextView) findViewById(R.id.single_day12);
		single_day13 = (TextView) findViewById(R.id.single_day13);
		single_day14 = (TextView) findViewById(R.id.single_day14);
		single_day15 = (TextView) findViewById(R.id.single_day15);
		single_day16 = (TextView) findViewById(R.id.single_day16);
		single_day17 = (TextView) findViewById(R.id.single_day17);

		include_ll_divider1 = (View) findViewById(R.id.include_ll_divider1);
		include_ll_divider2 = (View) findViewById(R.id.include_ll_divider2);
		include_ll_divider3 = (View) findViewById(R.id.include_ll_divider3);
		include_ll_divider4 = (View) findViewById(R.id.include_ll_divider4);
		include_ll_divider5 = (View) findViewById(R.id.include_ll_divider5);
		include_ll_divider6 = (View) findViewById(R.id.include_ll_divider6);
		include_ll_divider7 = (View) findViewById(R.id.include_ll_divider7);
		include_ll_divider8 = (View) findViewById(R.id.include_ll_divider8);
		include_ll_divider9 = (View) findViewById(R.id.include_ll_divider9);
		include_ll_divider10 = (View) findViewById(R.id.include_ll_divider10);
		include_ll_divider11 = (View) findViewById(R.id.include_ll_divider11);
		include_ll_divider12 = (View) findViewById(R.id.include_ll_divider12);
		include_ll_divider13 = (View) findViewById(R.id.include_ll_divider13);
		include_ll_divider14 = (View) findViewById(R.id.include_ll_divider14);
		include_ll_divider15 = (View) findViewById(R.id.include_ll_divider15);
		include_ll_divider16 = (View) findViewById(R.id.include_ll_divider16);

		// Read after the views are wired. A row tap can only arrive after onCreate returns, so
		// startPayActivity always sees these values.
		Pay_Type = getIntent().getIntExtra("Pay_Type", 0);
		Value_Array = getIntent().getStringArrayExtra("Value_Array");
		tokenId = getIntent().getStringExtra("tokenId");

		//注册广播
		receiver = new FinishActivityReceiver(this);
		// Broadcasts with this action reach a FinishActivityReceiver that holds a reference to
		// this activity. This registration is paired with the unregistration in onDestroy.
		IntentFilter filter = new IntentFilter("com.caldavo.finishactivity");
		registerReceiver(receiver, filter);
	}

	/**
	 * Builds the explicit intent to TencentPayActivity. Every call forwards the same three stored
	 * fields and differs only in bank_type, the code the click handler picked from the tapped row
	 * and isCredit.
	 */
	private void startPayActivity(String mBank_type) {
		Intent intent = new Intent(PropertyFeeTenpayWapOrderActivity.this, TencentPayActivity.class);
		intent.putExtra("Pay_Type", Pay_Type);
		intent.putExtra("Value_Array", Value_Array);
		intent.putExtra("tokenId", tokenId);
		intent.putExtra("bank_type", mBank_type);
		Log.d(TAG, "Pay_Type" + Pay_Type + "Value_Array" + Value_Array + "bank_type"
				+ mBank_type);
		// Launching does not finish this screen. It stays underneath the payment screen until it
		// is finished elsewhere.
		startActivity(intent);
	}

	@Override
	void backClicked() {
		// Overrides a BaseActivity hook; the only work done here is setting the inherited
		// isBackAllowed flag to true.
		isBackAllowed = true;
	}

	/**
	 * Assigned in onCreate and cleared in onDestroy. It is package-private and declared below the
	 * code that uses it.
	 */
	FinishActivityReceiver receiver;

	@Override
	protected void onDestroy() {
		// The null check and the reset skip unregisterReceiver when registration never happened or
		// has already been undone. Calling it on a receiver that is not registered would throw
		// IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// The receiver is released first, so it is no longer registered by the time the base class
		// finishes teardown.
		super.onDestroy();
	}
}
