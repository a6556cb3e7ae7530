/*
 * Shows one coupon group: a list header with its image, price, used/available/expired counts,
 * title, memo, type badge and shop, above a list of the group's serial numbers. The data arrives
 * either as a serialized extra or, when that extra is absent, from a service lookup by the tid
 * extra. Both routes end in prepareData, which fills the header and the shared datas list that the
 * adapter reads. Tapping a serial opens a QR dialog once its start date has passed, and the
 * give-to button sends the still-usable serials to another screen whose result replaces them in
 * datas.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.adapter.DiscountCouponNewSNListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;
import com.lantebex.weitown.ui.DiscountCouponQRDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

public class DiscountCouponNewDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "DiscountCouponNewDetailActivity";

	private Button btnBack;
	private TextView txt_address;
	private ListView listview;
	private Button btn_shop_tel, btn_shop_detail;
	private DiscountCouponNewSNListAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is changed in place and never reassigned, so
	 * notifyDataSetChanged is enough to refresh the list view.
	 */
	private ArrayList<DiscountCouponNewSnInfoResp> datas = new ArrayList<DiscountCouponNewSnInfoResp>();
	/**
	 * Null until the extra or the service result arrives, which is why the click handlers check it
	 * before use.
	 */
	private DiscountCouponNewListResp discountCouponNewListResp;
	private DiscountCouponService discountCouponService;
	private DisplayImageOptions options;// 缓存图片设置
	private Account account;
	private LinearLayout linearlayout_shop_detail;
	private Button btn_giveto;
	private DiscountCouponQRDialog largeDialog;
	private ImageView iv_coupon_image;
	private TextView tv_price;
	private TextView tv_already_use;
	private TextView tv_available;
	private TextView tv_expire;
	private TextView tv_coupon_title;
	private TextView tv_coupon_memo;
	private ImageView iv_coupon_type;
	private TextView tv_shop_name;
	private RelativeLayout rl_separater;
	/**
	 * Serials that can be given away. getAvailableData rebuilds it on each give-to tap, and
	 * onActivityResult uses it again to remove those serials from datas.
	 */
	private ArrayList<DiscountCouponNewSnInfoResp> availableDatas = new ArrayList<DiscountCouponNewSnInfoResp>();

	private static int INTENT_ACTION_OPEN_CARD_DETAIL = 1;
	private static int INTENT_ACTION_OPEN_NOT_CARD_DETAIL = 1;
	private static int INTENT_ACTION_OPEN_GIVE_TO = 2;
	/**
	 * Set once a give-to returns RESULT_OK, so that leaving through backClicked reports RESULT_OK
	 * to the caller.
	 */
	private boolean isSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_details_activity);

		// prepareView must run first, because prepareData, reached from getIntentData, writes into
		// the header views and the adapter that prepareView creates.
		prepareView();
		getIntentData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		discountCouponNewListResp = (DiscountCouponNewListResp) intent
				.getSerializableExtra("discountCouponNewListResp");
		String tid = intent.getStringExtra("tid");

		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder3)
				.showImageForEmptyUri(R.drawable.placeholder3)
				.showImageOnFail(R.drawable.placeholder3).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();// 构建完成
		// If there is neither an extra nor a non-empty tid, nothing is loaded and the header keeps
		// its layout defaults.
		if (discountCouponNewListResp == null) {
			if (StringUtils.isNotEmpty(tid)) {
				// 请求服务器获取优惠券详情
				getSNInfo(tid);
			}
		} else {
			// 优惠券详情、商铺信息
			prepareData();
		}
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btn_giveto = (Button) findViewById(R.id.btn_giveto);
		btn_giveto.setOnClickListener(this);

		rl_separater = (RelativeLayout) findViewById(R.id.rl_separater);

		View header = LayoutInflater.from(this).inflate(
				R.layout.discount_coupon_new_details_header, null);
		iv_coupon_image = (ImageView) header
				.findViewById(R.id.iv_coupon_image);
		iv_coupon_image.setOnClickListener(this);
		tv_price = (TextView) header.findViewById(R.id.tv_price);
		tv_already_use = (TextView) header.findViewById(R.id.tv_already_use);
		tv_available = (TextView) header.findViewById(R.id.tv_available);
		tv_expire = (TextView) header.findViewById(R.id.tv_expire);
		tv_coupon_title = (TextView) header.findViewById(R.id.tv_coupon_title);
		tv_coupon_memo = (TextView) header.findViewById(R.id.tv_coupon_memo);
		iv_coupon_type = (ImageView) header.findViewById(R.id.iv_coupon_type);
		tv_shop_name = (TextView) header.findViewById(R.id.tv_shop_name);
		txt_address = (TextView) header.findViewById(R.id.txt_address);

		btn_shop_tel = (Button) header.findViewById(R.id.btn_shop_tel);
		btn_shop_tel.setOnClickListener(this);
		linearlayout_shop_detail = (LinearLayout) header
				.findViewById(R.id.linearlayout_shop_detail);
		linearlayout_shop_detail.setOnClickListener(this);
		btn_shop_detail = (Button) header.findViewById(R.id.btn_shop_detail);
		btn_shop_detail.setOnClickListener(this);

		listview = (ListView) this.findViewById(R.id.listview);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		listview.addHeaderView(header);
		adapter = new DiscountCouponNewSNListAdapter(this, datas);
		adapter.setItemBtnOnClickListener(new ItemBtnOnClickListener() {

			@Override
			public void clickFinish(int position) {
				// The position is the adapter's own index into datas. Checking it against the size
				// makes a stale index after the list changes do nothing.
				if (position < datas.size()) {
					DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = datas
							.get(position);
					// The start date gets a midnight time appended, is parsed, and is turned from
					// milliseconds into seconds; for example, 1,700,000,000,000 ms becomes
					// 1,700,000,000. The QR opens only when that is strictly before the current
					// value, so at exactly the same second the toast appears instead.
					long startTime = (DateUtils
							.getDateString(
									discountCouponNewSnInfoResp.getStart_date()
											+ " 00:00:00", null).getTime() / 1000);
					long currentTime = DateUtils.getCurrentDate();
					if (startTime < currentTime) {
						popupLargeQR(discountCouponNewSnInfoResp);
					} else {
						ToastHelper.showMsg(
								DiscountCouponNewDetailActivity.this, "日期未到不可使用",
								false);
					}
				}
			}

		});
		listview.setAdapter(adapter);
	}

	private void prepareData() {
		if (discountCouponNewListResp != null) {
			List<DiscountCouponNewSnInfoResp> data = discountCouponNewListResp
					.getSns();
			// 如果优惠券列表，添加数据
			if (data != null && data.size() > 0) {
				// Serials are appended, not replaced, so each call adds the response's sns to
				// whatever datas already holds.
				datas.addAll(data);
				adapter.notifyDataSetChanged();
			}
			// With an image URL, the separator row is hidden and the image loads, showing the
			// placeholder while loading, for an empty URI or on failure. Without a URL, the image
			// view is hidden and the separator is shown instead.
			if (StringUtils.isNotEmpty(discountCouponNewListResp.getImageurl())) {
				rl_separater.setVisibility(View.GONE);
				imageLoader.displayImage(
						discountCouponNewListResp.getImageurl(),
						iv_coupon_image, options);
			} else {
				rl_separater.setVisibility(View.VISIBLE);
				iv_coupon_image.setVisibility(View.GONE);
			}

			tv_price.setText(discountCouponNewListResp.getAmount());
			tv_already_use.setText("已用("
					+ discountCouponNewListResp.getUsed() + ")");
			tv_available.setText("可用("
					+ discountCouponNewListResp.getUnuse() + ")");
			tv_expire.setText("过期("
					+ discountCouponNewListResp.getExpire() + ")");
			tv_coupon_title.setText(discountCouponNewListResp.getTitle());
			tv_coupon_memo.setText(discountCouponNewListResp.getContents());
			// isalliance values "0", "1" and "2" select the common, alliance and ticket badges;
			// any other value, including null, leaves the badge as it was.
			String isalliance = discountCouponNewListResp.getIsalliance();
			if ("0".equals(isalliance)) {
				iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_common);
			} else if ("1".equals(isalliance)) {
				iv_coupon_type
						.setBackgroundResource(R.drawable.coupon_type_alliance);
			} else if ("2".equals(isalliance)) {
				iv_coupon_type
						.setBackgroundResource(R.drawable.coupon_type_ticket);
			}
			tv_shop_name.setText(discountCouponNewListResp.getName());
			txt_address.setText("地址：" + discountCouponNewListResp.getAddress());
		}
	}

	/**
	 * The service is created lazily and shared with getOfflineCardInfo. A non-null record replaces
	 * the held coupon and refills the views; a null record only hides the loading indicator.
	 */
	private void getSNInfo(String tid) {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(
					getApplicationContext());
		}
		showLoading(getResources().getString(R.string.loading_data));
		discountCouponService.getSNNewInfo(tid,
				new GetOneRecordListener<DiscountCouponNewListResp>() {

					@Override
					public void onFinish(DiscountCouponNewListResp data) {
						hideLoading();
						if (data != null) {
							discountCouponNewListResp = data;
							// 优惠券详情、商铺信息
							prepareData();
						}
					}

					@Override
					public void onFailed(String Message) {
						hideLoading();
						ToastHelper.showMsg(
								DiscountCouponNewDetailActivity.this, Message,
								false);
					}

				});
	}

	/**
	 * Used when the shop has no card count. A non-null store record opens NotCardDetailsActivity
	 * with the record and the card type "CardStore".
	 */
	private void getOfflineCardInfo(String bid) {
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(
					getApplicationContext());
		}
		showLoading("");
		discountCouponService
				.getOfflineCardInfo(
						bid,
						new GetOneRecordListener<CardStoreResp>() {

							@Override
							public void onFinish(CardStoreResp data) {
								hideLoading();
								if (data != null) {
									Intent intent = new Intent(
											DiscountCouponNewDetailActivity.this,
											NotCardDetailsActivity.class);
									intent.putExtra("CardStoreResp", data);
									intent.putExtra("CardType", "CardStore");
									startActivityForResult(
											intent,
											INTENT_ACTION_OPEN_NOT_CARD_DETAIL);
								}
							}

							@Override
							public void onFailed(String Message) {
								hideLoading();
								ToastHelper.showMsg(
										DiscountCouponNewDetailActivity.this,
										Message, false);
							}
						});
	}

	private void popupLargeQR(
			DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp) {
		if (discountCouponNewListResp == null
				|| discountCouponNewSnInfoResp == null) {
			return;
		}
		// The token is split on "#", and its first part becomes the C parameter; with a token
		// "abc#xyz", cid is "abc". With an empty token, no dialog is shown at all.
		String kakaToken = SharePreferenceHelper
				.getToken(getApplicationContext());
		if (StringUtils.isNotEmpty(kakaToken)) {
			String cid = kakaToken.split("#")[0];
			String url = "";
			// Only type "2" coupons add a TYPE parameter carrying that value; all other types send
			// just B, C and SN.
			if (discountCouponNewListResp != null
					&& "2".equals(discountCouponNewListResp.getIsalliance())) {
				url = "http://www.coupon-scan.example/?B="
						+ discountCouponNewListResp.getBid() + "&C=" + cid
						+ "&SN=" + discountCouponNewSnInfoResp.getSn()
						+ "&TYPE="
						+ discountCouponNewListResp.getIsalliance();
			} else {
				url = "http://www.coupon-scan.example/?B="
						+ discountCouponNewListResp.getBid() + "&C=" + cid
						+ "&SN=" + discountCouponNewSnInfoResp.getSn();
			}

			// The dialog is built only on the first call. Later calls show the same dialog
			// again, and its SN and QR bitmap are refreshed for the chosen coupon each time.
			if (largeDialog == null) {
				Log.e("fake member", "show first");
				largeDialog = new DiscountCouponQRDialog(this,
						R.style.qr_dialog);

				largeDialog.show();

				// The listener that closes the dialog on an image tap is attached only when the
				// dialog is built, and it stays on the same image view for later shows.
				ImageView imageView = (ImageView) largeDialog
						.findViewById(R.id.qrimg);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						largeDialog.dismiss();
					}
				});
			} else {
				Log.e("fake member", "show again");
				largeDialog.show();
			}

			ImageView imageView = (ImageView) largeDialog
					.findViewById(R.id.qrimg);
			TextView tv_coupon_sn = (TextView) largeDialog
					.findViewById(R.id.tv_coupon_sn);
			tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());
			Bitmap qrbitmap = null;
			try {
				// The full URL is encoded at the dialog's QRImageWidth. If encoding throws, the
				// error is logged and the image view keeps the bitmap it showed before.
				qrbitmap = EncodingHandler.createQRCode(url,
						largeDialog.QRImageWidth, Color.WHITE);
			} catch (WriterException e) {
				Log.e(TAG, e.toString());
			}
			if (qrbitmap != null) {
				imageView.setImageBitmap(qrbitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_shop_tel:
			// tel starts empty, so no call is made when the coupon is not loaded or has no number.
			String tel = "";
			if (discountCouponNewListResp != null) {
				tel = discountCouponNewListResp.getTel();
			}
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel, this);
			}
			break;

		case R.id.btn_giveto:
			// Refreshes availableDatas first. That list travels as a serializable extra, and its
			// contents are removed from datas when the give-to screen returns.
			getAvailableData();
			if (availableDatas.size() > 0) {
				Intent intent = new Intent(this,
						DiscountCouponNewGiveToActivity.class);
				intent.putExtra("datas", availableDatas);
				startActivityForResult(intent, INTENT_ACTION_OPEN_GIVE_TO);
			} else {
				ToastHelper.showMsg(this, "没有优惠券可以转增", false);
			}
			break;

		case R.id.iv_coupon_image:
			if (discountCouponNewListResp != null
					&& StringUtils.isImageUrl(discountCouponNewListResp
							.getImageurl())) {
				Intent intent = new Intent(this, ImageViewZoomActivity.class);
				intent.putExtra("imageurl",
						discountCouponNewListResp.getImageurl());
				startActivity(intent);
			}
			break;
		case R.id.linearlayout_shop_detail:
		case R.id.btn_shop_detail:
			if (discountCouponNewListResp != null) {
				// cardnum arrives as a string and is parsed here. A positive count opens the card
				// detail screen with coupons hidden; otherwise the shop's store record is fetched
				// by bid.
				int cardnum = Integer.valueOf(discountCouponNewListResp
						.getCardnum());
				Intent intent = new Intent();

				if (cardnum > 0) {
					intent.setClass(this, CardNewDetailsActivity.class);
					intent.putExtra("hiddencoupon", true);
					intent.putExtra("cardid",
							discountCouponNewListResp.getCardid());
					startActivityForResult(intent,
							INTENT_ACTION_OPEN_CARD_DETAIL);
				} else {
					getOfflineCardInfo(discountCouponNewListResp.getBid());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取所有可以转增的数据
	 */
	private void getAvailableData() {
		// A serial qualifies when its status is "0" and its end date, taken as 23:59:59 that day
		// and converted to seconds, is at or after the current value. A serial therefore stays
		// givable through the last second of its end day.
		availableDatas.clear();
		for (DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp : datas) {
			if ("0".equals(discountCouponNewSnInfoResp.getStatus())) {
				long endTime = (DateUtils.getDateString(
						discountCouponNewSnInfoResp.getEnd_date() + " 23:59:59",
						null).getTime() / 1000);
				long currentTime = DateUtils.getCurrentDate();
				if (endTime >= currentTime) {
					availableDatas.add(discountCouponNewSnInfoResp);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the give-to request is handled here; results from the card screens pass through
		// with nothing done.
		if (requestCode == INTENT_ACTION_OPEN_GIVE_TO) {
			if (resultCode == RESULT_OK && data != null) {
				isSuccess = true;
				@SuppressWarnings("unchecked")
				ArrayList<DiscountCouponNewSnInfoResp> dataList = (ArrayList<DiscountCouponNewSnInfoResp>) data
						.getSerializableExtra("datas");
				// The serials that were offered are removed by element equality, then the returned
				// list is appended. unuse becomes the returned list's size, so 3 offered and 1
				// returned shows "可用(1)".
				datas.removeAll(availableDatas);
				datas.addAll(dataList);
				discountCouponNewListResp.setUnuse(dataList.size() + "");
				discountCouponNewListResp.setSns(datas);
				tv_available.setText("可用("
						+ discountCouponNewListResp.getUnuse() + ")");
				adapter.notifyDataSetChanged();
				if (datas.size() == 0) {
					// 最后一个券转增完成，则返回
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	@Override
	void backClicked() {
		// While loading, back only hides the indicator. Otherwise it sets RESULT_OK when a give-to
		// succeeded and sets isBackAllowed so the screen can be left.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			if (isSuccess) {
				setResult(RESULT_OK);
			}
			isBackAllowed = true;
		}
	}
}
