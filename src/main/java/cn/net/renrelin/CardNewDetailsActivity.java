/*
 * Shows a membership card whose id arrives as the "cardid" intent extra. initData checks the id,
 * firstLoadData shows the loading dialog, and loadCardInfo asks CardService for the card, its
 * switch settings and the branch list; on the first success a handler message runs prepareView,
 * which builds a two-page ViewPager of a QR-code fragment and a details fragment. The fragments
 * can read the loaded data back through the public getters. When the public isNoticeReloadCardInfo
 * flag is set, a later load only copies points and amounts into the existing card and asks the
 * details fragment to reset, leaving the pager as it is. The coupon button opens
 * DiscountCouponNewActivity and refreshes the coupon badge when it returns.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.adapter.ViewPagerAdapter;
import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.weitown.fragment.CardNewDetailsFragment;
import com.lantebex.weitown.fragment.CardQRCodeNewFragment;
import com.lantebex.weitown.ui.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CardNewDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private final static String TAG = "CardNewDetailsActivity";
	private Button btn_right;
	/**
	 * Request code 1 for the coupon screen, matched in onActivityResult to refresh the badge.
	 */
	private static int INTENT_ACTION_TO_DISCOUNT_COUPON = 1;// 优惠券
	private TextView tv_card_title, tv_no_online_card_info;
	private Button btn_back;
	private ViewPager viewPager;
	private CardResp cardResp;
	public String shop_name;
	private ViewPagerAdapter adapter;
	private List<Fragment> list = new ArrayList<Fragment>();
	private CardQRCodeNewFragment cardQRCodeNewFragment;
	private CardNewDetailsFragment cardNewDetailsFragment;
	private ImageView iv_guidance;
	private CardService cardService;
	private BadgeView bv_coupon;// 优惠券
	/**
	 * Stays -1 until the pager reports its first page selection, then holds 0 or 1.
	 */
	private int pageindex = -1;
	/**
	 * Read in loadCardInfo: when true and a card is already loaded, a load updates that card in
	 * place instead of replacing it and building the pager.
	 */
	public boolean isNoticeReloadCardInfo;// 是否提示重新加载会员卡信息
	private List<SubBranchListResp> subbranchDatas;
	private BadgeHelper badgeHelper;
	private BizSwitchResp bizSwitchResp;
	private String entityCardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_new_details_activity);
		initData();
	}

	private void initData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(getResources().getString(
				R.string.card_details_coupon));
		btn_right.setOnClickListener(this);

		tv_no_online_card_info = (TextView) findViewById(R.id.tv_no_online_card_info);
		tv_no_online_card_info.setText(getResources().getString(
				R.string.card_details_no_data));

		Intent intent = getIntent();
		entityCardId = intent.getStringExtra("cardid");

		// The extra defaults to false; even when shown, the coupon button is hidden again for a
		// missing id or a failed load.
		boolean hiddencopon = intent.getBooleanExtra("hiddencoupon", false);
		if (hiddencopon) {
			btn_right.setVisibility(View.INVISIBLE);
		} else {
			btn_right.setVisibility(View.VISIBLE);
			
		}
		// A null or empty id shows the no-data text and never loads, so cardResp stays null and
		// the pager is never built.
		if (!(entityCardId != null && entityCardId.length() > 0)) {
			tv_no_online_card_info.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.INVISIBLE);
		} else {
			firstLoadData();
		}
	}

	private void firstLoadData() {
		// 等待会员卡加载
		showLoading(getResources().getString(R.string.loading_data));
		// The loading dialog opened here is closed in both onFinish and onFailed.
		loadCardInfo();
	}

	// 加载会员卡详情数据
	public void loadCardInfo() {
		// Created lazily on the first load and reused on later reloads.
		if (cardService == null)
			cardService = new CardService(getApplicationContext());

		cardService.getCardInfo(entityCardId, "2",
				new GetMultilParamsListener() {
					@Override
					public void onFinish(Object... params) {
						hideLoading();
						// The listener's params are positional: card, switch settings, then the
						// branch list; the list cast is unchecked and is stored even when null.
						CardResp data1 = (CardResp) params[0];
						BizSwitchResp data2 = (BizSwitchResp) params[1];
						subbranchDatas = (List<SubBranchListResp>) params[2];
						if (data1 != null) {
							// Reload path: only points and amounts are copied, so all other card
							// fields keep their values from the first load.
							if (isNoticeReloadCardInfo) {
								if (cardResp != null) {
									cardResp.setPoints(data1.getPoints());
									cardResp.setAmounts(data1.getAmounts());
                                   if(cardNewDetailsFragment!=null)
                                	   cardNewDetailsFragment.resetData();
								} else {
									cardResp = data1;
								}
							} else {
								cardResp = data1;
								// The pager is built through the handler message, so prepareView
								// runs from the main queue after this callback returns.
								handler.sendEmptyMessage(0);
							}
							// cardResp is non-null here in every branch, since data1 was non-null
							// and is either assigned to it or merged into it.
							shop_name = cardResp.getCardname();
							Log.i(TAG,"shop_name = "+shop_name);
						} else {
							tv_no_online_card_info.setVisibility(View.VISIBLE);
							btn_right.setVisibility(View.INVISIBLE);
						}
						// A null data2 keeps whatever bizSwitchResp an earlier load stored.
						if (data2 != null) {
							bizSwitchResp = data2;
						}
						if (data1 != null) {
							Log.e("onfinish", "" + data1.getBackimageurl());
						}
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						tv_no_online_card_info.setVisibility(View.VISIBLE);
						btn_right
								.setVisibility(View.INVISIBLE);
						ToastHelper.showMsg(CardNewDetailsActivity.this,
								Message, false);
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prepareView();
		};
	};

	/**
	 * Page 0 is the QR-code fragment and page 1 the details fragment, in the order they are added
	 * to list.
	 */
	private void prepareView() {
		tv_no_online_card_info.setVisibility(View.GONE);
		TextView txt_badge_coupon = (TextView) findViewById(R.id.txt_badge_coupon);
		// bv_coupon must exist before showBadgeView, which writes to it, so this creation precedes
		// the call.
		bv_coupon = new BadgeView(this, txt_badge_coupon);
		showBadgeView();
		tv_card_title = (TextView) findViewById(R.id.tv_card_title);
		tv_card_title.setText(cardResp.getCardname());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		cardQRCodeNewFragment = new CardQRCodeNewFragment();
		cardNewDetailsFragment = new CardNewDetailsFragment();

		list.add(cardQRCodeNewFragment);
		list.add(cardNewDetailsFragment);
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);

		// A limit of 2 keeps both fragments alive while paging, so neither is rebuilt on swipe.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Selecting a page logs an analytics event and calls slideIsvisibility on the
				// other page's fragment: page 0 notifies the details fragment, page 1 the QR
				// fragment.
				pageindex = arg0;
				if (pageindex == 0) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第一页");
					cardNewDetailsFragment.slideIsvisibility();
				} else if (pageindex == 1) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第二页");
					cardQRCodeNewFragment.slideIsvisibility();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:// 优惠券
			MobclickAgent.onEvent(getApplicationContext(), "couponList", "卡详情:优惠券");
			Intent intent = new Intent(this, DiscountCouponNewActivity.class);
			// Passes the loaded card's bid and cardid to the coupon screen.
			intent.putExtra("bid", cardResp.getBid());
			intent.putExtra("cardid", cardResp.getCardid());
			startActivityForResult(intent, INTENT_ACTION_TO_DISCOUNT_COUPON);
			Log.e("bid", cardResp.getBid());
			break;
		}
	}

	/**
	 * The activity's own page callbacks do nothing; the pager uses the anonymous listener set in
	 * prepareView.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * The count comes from c13 of the badge entry stored under the card id, e.g. 3 shows "3"; a
	 * missing entry or a count of 0 or less hides it, and nothing happens while cardResp is null.
	 */
	public void showBadgeView() {
		if (badgeHelper == null)
			badgeHelper = BadgeHelper.getBadgeHelper();
		if (cardResp != null) {
			CheckMsgResp badge = badgeHelper.getBadge(cardResp.getCardid());
			if (badge != null) {
				if (badge.getC13() > 0) {
					bv_coupon.setText(badge.getC13() + "");
					bv_coupon.show();
				} else {
					bv_coupon.hide();
				}
			} else {
				bv_coupon.hide();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The badge is refreshed on return from the coupon screen whatever its result code.
		if (requestCode == INTENT_ACTION_TO_DISCOUNT_COUPON) {
			showBadgeView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The getters return null until the matching part of a load has arrived.
	 */
	public CardResp getCardResp() {
		return cardResp;
	}

	public BizSwitchResp getBizSwitchResp() {
		return bizSwitchResp;
	}

	public List<SubBranchListResp> getSubbranchDatas() {
		return subbranchDatas;
	}

	@Override
	protected void onResume() {
		// When the details fragment reports a jump out of the app for sharing, both that flag and
		// isBackIntoTheFrontDesk are cleared before super.onResume runs.
		if (cardNewDetailsFragment != null
				&& cardNewDetailsFragment.isJumpOutOfAppSharing()) {
			cardNewDetailsFragment.setJumpOutOfAppSharing(false);
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void backClicked() {
		// A first back press only dismisses a showing loading dialog; isBackAllowed is set only
		// when no dialog is showing.
		if(isShowingLoading())
		{
			Log.e(TAG, "hideLoading");
			hideLoading();
		}
		else {
		    isBackAllowed=true;	
		}
	}
}
