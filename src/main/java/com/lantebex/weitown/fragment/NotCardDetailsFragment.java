/*
 * Shows the details of the merchant record held by the hosting NotCardDetailsActivity: logo, name,
 * bid, intro, website button, phone, address and one row per branch. onCreateView binds the views
 * first and then fills them from that CardStoreResp, hiding the intro, phone and branch parts when
 * their data is empty. Taps on the logo, phone, website and map controls are routed through
 * onClick, which opens the zoom screen, dials, opens the web page screen or starts
 * ChooseLoactionActivity. A hint TextView is hidden three seconds after setUserVisibleHint reports
 * the page as visible, by way of a CountDownTimer.
 */
package com.lantebex.weitown.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.renrelin.ChooseLoactionActivity;
import cn.net.renrelin.ImageViewZoomActivity;
import cn.net.renrelin.NotCardDetailsActivity;
import cn.net.renrelin.R;
import cn.net.renrelin.SettingPolicyActivity;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 未制卡商家详情
 * 
 */
public class NotCardDetailsFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "NotCardDetailsFragment";
	private LinearLayout linearlayout;
	private TextView tv_left_slide; // 左滑动
	private ImageView iv_shop_logo;
	private TextView txt_shop_name;
	private TextView txt_shop_bid;
	private Button btn_shop_website;
	private TextView txt_shop_tel;
	private TextView txt_shop_addr;
	private TextView txt_shop_intro;
	private Button btn_address_map;
	private TextView tv_branch;
	private CardStoreResp cardResp;
	private ArrayList<SubBranchListResp> subbranchDatas;
	private CountDownTimer countDownTimer;
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// prepareView must run before prepareData, because prepareData writes into the view fields
		// that prepareView assigns.
		View view = inflater.inflate(R.layout.not_card_details_fragment, container, false);
		prepareView(view);
		prepareData();
		return view;
	}

	private void prepareView(View view) {
		linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		iv_shop_logo = (ImageView) view.findViewById(R.id.iv_shop_logo);
		iv_shop_logo.setOnClickListener(this);
		txt_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		txt_shop_bid = (TextView) view.findViewById(R.id.tv_shop_bid);
		btn_shop_website = (Button) view.findViewById(R.id.btn_shop_website);
		btn_shop_website.setOnClickListener(this);
		txt_shop_tel = (TextView) view.findViewById(R.id.txt_shop_tel);
		txt_shop_tel.setOnClickListener(this);
		txt_shop_addr = (TextView) view.findViewById(R.id.txt_shop_addr);
		txt_shop_intro = (TextView) view.findViewById(R.id.txt_shop_intro);
		tv_left_slide = (TextView) view.findViewById(R.id.tv_left_slide);
		btn_address_map = (Button) view.findViewById(R.id.btnMap);
		btn_address_map.setOnClickListener(this);
		tv_branch = (TextView) view.findViewById(R.id.tv_branch);
		// Runs 3000 ms with 1000 ms ticks; onTick does nothing, so the only effect is hiding the
		// slide hint 3 s after start(). The timer is only created here, and setUserVisibleHint
		// starts it.
		countDownTimer = new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				tv_left_slide.setVisibility(View.GONE);
			}
		};
	}

	private void prepareData() {
		subbranchDatas = new ArrayList<SubBranchListResp>();
		// The cast requires the host to be NotCardDetailsActivity. When the record is null, every
		// view keeps its layout defaults.
		cardResp = ((NotCardDetailsActivity) getActivity()).getCardResp();
		if (cardResp != null) {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			display.getWidth();
			// placeholder2 is shown while loading, for an empty URI and on failure, and images are
			// cached in memory and on disc.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.placeholder2)
					.showImageForEmptyUri(R.drawable.placeholder2)
					.showImageOnFail(R.drawable.placeholder2)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).build();

			// A logo URL that is not an image URL gets default_header set as the background
			// instead of loading anything.
			if (StringUtils.isImageUrl(cardResp.getLogourl())) {
				imageLoader.displayImage(cardResp.getLogourl(), iv_shop_logo, options);
			} else {
				iv_shop_logo.setBackgroundResource(R.drawable.default_header);
			}
			txt_shop_name.setText(cardResp.getName());
			txt_shop_bid.setText(cardResp.getBid());
			String intro = cardResp.getIntro();
			if (StringUtils.isNotEmpty(intro)) {
				txt_shop_intro.setText(intro);
				txt_shop_intro.setVisibility(View.VISIBLE);
			} else {
				txt_shop_intro.setVisibility(View.GONE);
			}
			// This only ever shows the button; with no website the button keeps the visibility
			// from the layout.
			if (StringUtils.isNotEmpty(cardResp.getWebsite())) {
				btn_shop_website.setVisibility(View.VISIBLE);
			}
			String tel = cardResp.getTel();
			if (StringUtils.isNotEmpty(tel)) {
				txt_shop_tel.setVisibility(View.VISIBLE);
				txt_shop_tel.setText(tel);
			} else {
				txt_shop_tel.setVisibility(View.GONE);
			}
			txt_shop_addr.setText(cardResp.getAddress());

			List<SubBranchListResp> datas = cardResp.getBranch();
			// A null list and an empty list both hide the branch label and add no rows.
			if (datas != null && datas.size() > 0) {
				tv_branch.setVisibility(View.VISIBLE);
				subbranchDatas.addAll(datas);
				addSubBranchView();
			} else {
				tv_branch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * tv_left_slide is null until prepareView has run, so a visibility hint that arrives before
	 * the view exists is ignored. The timer starts only if the hint is still showing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (tv_left_slide != null && isVisibleToUser) {
			if (tv_left_slide.getVisibility() == View.VISIBLE) {
				countDownTimer.start();
			}
		}
	}

	/**
	 * Lets the host hide the hint at once, without waiting for the timer.
	 */
	public void slideIsvisibility() {
		tv_left_slide.setVisibility(View.GONE);
	}

	/**
	 * Each branch gets a freshly inflated row appended to linearlayout. The local txt_shop_* views
	 * shadow the fields, so the fields keep pointing at the main merchant's views. linearlayout is
	 * not cleared first, so a second call would append duplicate rows.
	 */
	private void addSubBranchView() {
		for (final SubBranchListResp subBranchListResp : subbranchDatas) {
			View addView = LayoutInflater.from(getActivity()).inflate(R.layout.subbranch_list_item, null);
			TextView txt_shop_name = (TextView) addView.findViewById(R.id.txt_shop_name);
			TextView txt_shop_tel = (TextView) addView.findViewById(R.id.txt_shop_tel);
			TextView txt_shop_addr = (TextView) addView.findViewById(R.id.txt_shop_addr);
			Button btnMap = (Button) addView.findViewById(R.id.btnMap);

			txt_shop_name.setText(subBranchListResp.getName());
			String tel = subBranchListResp.getTel();
			if (StringUtils.isNotEmpty(tel)) {
				txt_shop_tel.setVisibility(View.VISIBLE);
				txt_shop_tel.setText(tel);
			} else {
				txt_shop_tel.setVisibility(View.GONE);
			}
			txt_shop_addr.setText(subBranchListResp.getAddr());
			// The listener checks the phone again at click time and dials only a non-empty number.
			txt_shop_tel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (StringUtils.isNotEmpty(subBranchListResp.getTel())) {
						PhoneCallHelper.makePhoneCall(subBranchListResp.getTel(), getActivity());
					}
				}
			});
			btnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each coordinate is replaced only when its string is non-empty and parses to
					// a value > 0. For example, "39.9" gives 39.9, while "0" or "-3" keeps the
					// default. A latitude that fails to parse throws inside the try, so the
					// longitude step is skipped too and both stay at the defaults.
					double Lat = 40.128181;// 默认坐标
					double Lon = 116.009533;
					try {
						if (StringUtils.isNotEmpty(subBranchListResp.getLatitude()) && Double.parseDouble(subBranchListResp.getLatitude()) > 0) {
							Lat = Double.parseDouble(subBranchListResp.getLatitude());
						} else {
							Lat = 40.128181;
						}
						if (StringUtils.isNotEmpty(subBranchListResp.getLongitude()) && Double.parseDouble(subBranchListResp.getLongitude()) > 0) {
							Lon = Double.parseDouble(subBranchListResp.getLongitude());
						} else {
							Lon = 116.009533;
						}
					} catch (Exception e) {
						Log.i(TAG, e.toString());
					}
					Log.i(TAG, "Lat = " + Lat + " Lon = " + Lon);
					// ChooseLoactionActivity receives Lat and Lon as double extras, plus the
					// branch name as "shop" and its address as "address".
					Intent intent = new Intent(getActivity(), ChooseLoactionActivity.class);
					intent.putExtra("Lat", Lat);
					intent.putExtra("Lon", Lon);
					intent.putExtra("shop", subBranchListResp.getName());
					intent.putExtra("address", subBranchListResp.getAddr());
					startActivity(intent);
				}
			});
			linearlayout.addView(addView);
		}
	}

	private void openWebsite() {
		if (cardResp != null) {
			String addr = cardResp.getWebsite();
			String name = cardResp.getName();
			if (!StringUtils.isEmpty(addr)) {
				if (!addr.contains("http://") && !addr.contains("https://")) {
					addr = "http://" + addr;
				}
				Intent intent = new Intent(getActivity(), SettingPolicyActivity.class);
				intent.putExtra("addr", addr);
				intent.putExtra("title", name);
				startActivity(intent);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The logo and phone cases read cardResp directly, so they rely on prepareData having
		// found a record.
		switch (v.getId()) {
		case R.id.btn_shop_website:
			openWebsite();
			break;
		case R.id.iv_shop_logo:
			if (StringUtils.isImageUrl(cardResp.getLogourl())) {
				// The zoom screen is opened only when the logo is an image URL, and the URL is
				// passed as "imageurl".
				Intent intent = new Intent(getActivity().getApplicationContext(), ImageViewZoomActivity.class);
				intent.putExtra("imageurl", cardResp.getLogourl());
				startActivity(intent);
			}
			break;
		case R.id.txt_shop_tel:
			String tel = cardResp.getTel();
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel, getActivity());
			}
			break;
		case R.id.btnMap:
			if (cardResp != null) {
				// The main merchant's map parsing differs from the branch rows. It uses
				// Float.parseFloat widened to double, has no > 0 check, and gives each coordinate
				// its own try. So latitude "abc" with longitude "116.4" yields the default
				// latitude and about 116.4 at float precision.
				double Lat = 40.128181;// 默认坐标
				double Lon = 116.009533;
				if (cardResp.getLatitude() != null && !StringUtils.isEmpty(cardResp.getLatitude())) {
					try {
						Lat = Float.parseFloat(cardResp.getLatitude());
					} catch (Exception e) {
					}
				} else {
					Lat = 40.128181;
				}

				if (cardResp.getLongitude() != null && !StringUtils.isEmpty(cardResp.getLongitude())) {
					try {
						Lon = Float.parseFloat(cardResp.getLongitude());
					} catch (Exception e) {
					}
				} else {
					Lon = 116.009533;
				}
				Intent mapintent = new Intent(getActivity(), ChooseLoactionActivity.class);
				mapintent.putExtra("Lat", Lat);
				mapintent.putExtra("Lon", Lon);
				mapintent.putExtra("shop", cardResp.getName());
				mapintent.putExtra("address", cardResp.getAddress());
				startActivity(mapintent);
			}
			break;
		}
	}
}
