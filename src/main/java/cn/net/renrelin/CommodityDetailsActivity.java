/*
 * Displays the details of one commodity, chosen by the id extra of the launching intent. onCreate
 * reads the id, binds the views and image options, then requests the record from CommodityService
 * behind a loading indicator. The callback fills the text views and loads the picture. The call
 * button later dials whatever number that fill put into the shop phone view.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.CommodityDetailsResp;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CommodityService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CommodityDetailsActivity extends BaseActivity implements View.OnClickListener {
	private CommodityService commodityService;
	private Button btnBack;
	private TextView txt_title;
	private TextView txt_name;
	private TextView txt_shopTel;
	private TextView txt_description;
	private TextView txt_market_price;
	private TextView txt_customer_price;
	private TextView txt_brief;
	private TextView txt_shopAddress;
	/**
	 * Shows the same placeholder while loading, for an empty URI and on failure, and caches images
	 * in memory and on disk.
	 */
	private DisplayImageOptions options;

	private ImageView iv_goodImgUrl;
	private Button btn_tel;
	private String itemid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_details_activity);
		initDate();
		prepareView();
		getCommodity();

	}

	private void initDate() {
		// Null when the extra is missing; it is passed to the service unchanged.
		itemid = getIntent().getStringExtra("id");
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btn_tel = (Button) findViewById(R.id.btn_tel);
		btn_tel.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_shopTel = (TextView) findViewById(R.id.txt_shopTel);
		txt_description = (TextView) findViewById(R.id.txt_description);
		txt_market_price = (TextView) findViewById(R.id.txt_market_price);
		txt_customer_price = (TextView) findViewById(R.id.txt_customer_price);
		txt_brief = (TextView) findViewById(R.id.txt_brief);
		txt_shopAddress = (TextView) findViewById(R.id.txt_shopAddress);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2).showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

		iv_goodImgUrl = (ImageView) findViewById(R.id.iv_goodImgUrl);

	}

	private void prepareDate(CommodityDetailsResp detailsResp) {
		txt_title.setText(detailsResp.getName());
		txt_name.setText(detailsResp.getName());
		txt_brief.setText(detailsResp.getBrief());
		txt_customer_price.setText("￥" + detailsResp.getCustomer_price());
		txt_description.setText(detailsResp.getDescription());
		txt_shopTel.setText(detailsResp.getShopTel());
		txt_market_price.setText("￥" + detailsResp.getMarket_price());
		txt_shopAddress.setText(detailsResp.getShopAddress());
		// The picture is requested only for a string that isImageUrl accepts; otherwise the image
		// view keeps its layout content.
		if (StringUtils.isImageUrl(detailsResp.getGoodImgUrl())) {
			// imageLoader is not declared here and comes from the superclass.
			imageLoader.displayImage(detailsResp.getGoodImgUrl(), iv_goodImgUrl, options);
		}

	}

	/**
	 * 获取商品详情
	 */
	private void getCommodity() {
		// The service is created on first use and reused after that.
		if (commodityService == null) {
			commodityService = new CommodityService(getApplicationContext());
		}
		showLoading("加载中...");
		commodityService.getCommodity(itemid, new GetOneRecordListener<CommodityDetailsResp>() {
			@Override
			public void onFinish(CommodityDetailsResp data) {
				// A null record leaves the views empty, but the loading indicator is hidden in
				// every outcome.
				if (data != null) {
					prepareDate(data);
				}
				hideLoading();
			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tel:
			// The number is read back from the view, so before the record loads it is empty and a
			// tap does nothing.
			String tel = txt_shopTel.getText().toString().trim();
			if (StringUtils.isNotEmpty(tel)) {
				PhoneCallHelper.makePhoneCall(tel, CommodityDetailsActivity.this);
			}

			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	void backClicked() {
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
