/*
 * Shows one membership card inside CardNewDetailsActivity. onCreateView binds the views, then
 * prepareData takes the CardResp and the branch list from the host activity and fills them in.
 * Tapping the phone number dials it, the book, order and points rows open activities with the card
 * as an extra, and the share row opens OnekeyShare. A three-second timer hides the slide hint once
 * the page becomes visible. The share callback sets a flag that the host reads and resets through
 * the accessors.
 */
package com.lantebex.weitown.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.renrelin.BookConsumeActivity;
import cn.net.renrelin.CardNewDetailsActivity;
import cn.net.renrelin.ChooseLoactionActivity;
import cn.net.renrelin.OrderListActivity;
import cn.net.renrelin.PointConsumeRecordActivity;
import cn.net.renrelin.R;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.BtnOnClickListener;

import java.util.List;

/**
 * 会员卡详情第2页：卡名、积分、余额、商家电话，预约/订单/积分记录入口，分享和分店
 */
public class CardNewDetailsFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "CardNewDetailsFragment";
	private TextView tv_left_slide; // 左滑动提示
	private TextView tv_shop_name;
	private TextView tv_points;
	private TextView tv_amounts;
	private TextView txt_shop_tel;
	private TextView tv_branch;
	private LinearLayout linearlayout;
	private CardNewDetailsActivity cardNewDetailsActivity;
	private CardResp cardResp;
	/**
	 * Built in prepareView but started only from setUserVisibleHint, so it exists only after
	 * onCreateView has run.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Holds the last Boolean reported by the share listener until the host clears it.
	 */
	private boolean isJumpOutOfAppSharing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.card_new_details_fragment, container, false);
		// Must run before prepareData, since prepareData and resetData write into the views looked
		// up here.
		prepareView(view);
		prepareData();
		return view;
	}

	private void prepareView(View view) {
		tv_left_slide = (TextView) view.findViewById(R.id.tv_left_slide);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_points = (TextView) view.findViewById(R.id.tv_points);
		tv_amounts = (TextView) view.findViewById(R.id.tv_amounts);
		txt_shop_tel = (TextView) view.findViewById(R.id.txt_shop_tel);
		txt_shop_tel.setOnClickListener(this);
		tv_branch = (TextView) view.findViewById(R.id.tv_branch);
		linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		view.findViewById(R.id.rl_book).setOnClickListener(this);
		view.findViewById(R.id.rl_order).setOnClickListener(this);
		view.findViewById(R.id.rl_points).setOnClickListener(this);
		view.findViewById(R.id.rl_share).setOnClickListener(this);
		// 3秒后隐藏左滑提示
		countDownTimer = new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Only the end of the countdown matters, so the hint is hidden 3000 ms after start
				// and onTick does nothing.
				tv_left_slide.setVisibility(View.GONE);
			}
		};
	}

	private void prepareData() {
		// 宿主必须是CardNewDetailsActivity
		cardNewDetailsActivity = (CardNewDetailsActivity) getActivity();
		// The cast above fails for any other host. A null card leaves name, phone and balances at
		// their layout values, but the branch list below is still handled.
		cardResp = cardNewDetailsActivity.getCardResp();
		if (cardResp != null) {
			tv_shop_name.setText(cardResp.getCardname());
			String tel = getTel();
			if (StringUtils.isNotEmpty(tel)) {
				// With no number the field keeps its layout text, and the click handler checks
				// getTel again before dialing.
				txt_shop_tel.setText(tel);
			}
			resetData();
		}
		List<SubBranchListResp> datas = cardNewDetailsActivity.getSubbranchDatas();
		// The branch header is shown only when there is at least one branch, and each branch adds
		// a row to linearlayout.
		if (datas != null && datas.size() > 0) {
			tv_branch.setVisibility(View.VISIBLE);
			addSubBranchView(datas);
		} else {
			tv_branch.setVisibility(View.GONE);
		}
	}

	/**
	 * 重新显示积分和余额（宿主刷新会员卡后调用）
	 */
	public void resetData() {
		// Does nothing until onCreateView has run or when there is no card. Otherwise it
		// redisplays points and amounts from the CardResp object taken in prepareData.
		if (cardResp == null || tv_points == null) {
			return;
		}
		tv_points.setText(cardResp.getPoints());
		tv_amounts.setText(cardResp.getAmounts());
	}

	private String getTel() {
		// Returns null when the card or its business info is missing, so callers check the result
		// with isNotEmpty.
		if (cardResp != null && cardResp.getBusinessinfo() != null) {
			return cardResp.getBusinessinfo().getTel();
		}
		return null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The countdown starts only when the views exist and the hint is still showing, so a hint
		// that is already hidden is not timed again.
		if (tv_left_slide != null && isVisibleToUser) {
			if (tv_left_slide.getVisibility() == View.VISIBLE) {
				countDownTimer.start();
			}
		}
	}

	public void slideIsvisibility() {
		if (tv_left_slide != null) {
			tv_left_slide.setVisibility(View.GONE);
		}
	}

	private void addSubBranchView(List<SubBranchListResp> datas) {
		for (final SubBranchListResp subBranchListResp : datas) {
			// Inflated with a null parent, so the item root's layout_ attributes are ignored and
			// addView gives default params.
			View addView = LayoutInflater.from(getActivity()).inflate(R.layout.subbranch_list_item, null);
			TextView txt_name = (TextView) addView.findViewById(R.id.txt_shop_name);
			TextView txt_tel = (TextView) addView.findViewById(R.id.txt_shop_tel);
			TextView txt_addr = (TextView) addView.findViewById(R.id.txt_shop_addr);
			Button btnMap = (Button) addView.findViewById(R.id.btnMap);

			txt_name.setText(subBranchListResp.getName());
			// Declared final so the click listener can capture it. The listener is attached even
			// when the phone row is hidden.
			final String tel = subBranchListResp.getTel();
			if (StringUtils.isNotEmpty(tel)) {
				txt_tel.setVisibility(View.VISIBLE);
				txt_tel.setText(tel);
			} else {
				txt_tel.setVisibility(View.GONE);
			}
			txt_addr.setText(subBranchListResp.getAddr());
			txt_tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isNotEmpty(tel)) {
						PhoneCallHelper.makePhoneCall(tel, getActivity());
					}
				}
			});
			btnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fallback coordinates, kept when a branch value is empty, not a number, or
					// not above zero.
					double Lat = 40.128181;// 默认坐标
					double Lon = 116.009533;
					try {
						if (StringUtils.isNotEmpty(subBranchListResp.getLatitude())
								&& Double.parseDouble(subBranchListResp.getLatitude()) > 0) {
							Lat = Double.parseDouble(subBranchListResp.getLatitude());
						}
						if (StringUtils.isNotEmpty(subBranchListResp.getLongitude())
								&& Double.parseDouble(subBranchListResp.getLongitude()) > 0) {
							Lon = Double.parseDouble(subBranchListResp.getLongitude());
						}
					} catch (Exception e) {
						// A parse failure is only logged, and a coordinate already set is kept.
						// For example, latitude "39.9" with longitude "abc" sends Lat 39.9 with
						// the fallback Lon.
						Log.i(TAG, e.toString());
					}
					Intent intent = new Intent(getActivity(), ChooseLoactionActivity.class);
					intent.putExtra("Lat", Lat);
					intent.putExtra("Lon", Lon);
					intent.putExtra("shop", subBranchListResp.getName());
					intent.putExtra("address", subBranchListResp.getAddr());
					startActivity(intent);
				}
			});
			// Rows are appended in list order after whatever linearlayout already holds.
			linearlayout.addView(addView);
		}
	}

	/**
	 * 分享商家，分享跳出应用时设置标志，回来时不当作从后台回到前台
	 */
	private void showShare() {
		// Reached only from onClick, which returns early when cardResp is null, so the card is set
		// here.
		String name = cardResp.getCardname();
		String tel = getTel();
		OnekeyShare oks = new OnekeyShare();
		// The Boolean reported by the share dialog is stored for the host to read after returning.
		oks.setShareListener(new BtnOnClickListener<Boolean>() {
			@Override
			public void onClick(Boolean t) {
				isJumpOutOfAppSharing = t;
				Log.i(TAG, "isJumpOutOfAppSharing = " + isJumpOutOfAppSharing);
			}
		});
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle(name);
		// For example, name A with tel 123 gives "推荐商家：A，电话123"; with no tel the phone part is
		// left out.
		oks.setText("推荐商家：" + name + (StringUtils.isNotEmpty(tel) ? "，电话" + tel : ""));
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.show(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Every action below needs the card, including dialing, so taps before a card is loaded
		// are ignored.
		if (cardResp == null) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.txt_shop_tel:
			String tel = getTel();
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel, getActivity());
			}
			break;
		case R.id.rl_book:// 预约
			intent = new Intent(getActivity(), BookConsumeActivity.class);
			intent.putExtra("cardResp", cardResp);
			startActivity(intent);
			break;
		case R.id.rl_order:// 订单
			intent = new Intent(getActivity(), OrderListActivity.class);
			intent.putExtra("cardResp", cardResp);
			startActivity(intent);
			break;
		case R.id.rl_points:// 积分记录
			intent = new Intent(getActivity(), PointConsumeRecordActivity.class);
			intent.putExtra("cardResp", cardResp);
			// Also takes shop_name directly from the host activity's field.
			intent.putExtra("shop_name", cardNewDetailsActivity.shop_name);
			startActivity(intent);
			break;
		case R.id.rl_share:
			showShare();
			break;
		default:
			break;
		}
	}

	/**
	 * Read by the host, which clears it through the setter below.
	 */
	public boolean isJumpOutOfAppSharing() {
		return isJumpOutOfAppSharing;
	}

	public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing) {
		this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
	}
}
