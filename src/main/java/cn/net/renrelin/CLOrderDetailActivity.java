/*
 * Shows the details of one order whose id arrives as the "id" intent extra. onCreate binds the
 * views and buttons and then starts LoadDataTask, which runs getData off the main thread (a WebApi
 * GET on "/1.0/order/<id>") and fills the views from the JSON reply on the main thread. Because
 * loading starts only after the views are bound, onPostExecute never meets an unbound view. A
 * successful load also stores the returned "sn" in snId, which the pay button forwards to
 * CheckoutActivity, and the shop phone, which the dial button passes to the dialer.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.constant.CaldaVoConstant;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单 Activity
 * */
public class CLOrderDetailActivity extends BaseActivity {

	/**
	 * Used as the request path segment; when it is null the activity finishes before webApi and
	 * the views are created, so nothing else may run.
	 */
	private String orderId;
	private TextView tv_state;
	private TextView tv_price;
	private ImageView iv_goodImg;
	private TextView tv_goodDesc;
	private TextView tv_orderDate;
	private TextView tv_cuAddr;
	private TextView tv_cuName;
	private TextView tv_cuPhone;
	private TextView tv_buName;
	private TextView tv_orderSn;
	private TextView tv_buTel;
	private TextView bn_pay;
	private WebApi webApi;
	private FinalBitmap finalBitmap;

	/**
	 * Filled from the "sn" field of a successful response; until then it is null, and that null is
	 * what the pay button would pass on.
	 */
	public String snId;
	/**
	 * Holds the amount last written to tv_price, set only when parsing succeeds.
	 */
	String goodTotalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cl_order_detail);
		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.orderdetailactivity_text_1));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取参数
		Intent intent = getIntent();
		orderId = intent.getStringExtra("id");
		// The id is copied into CaldaVoConstant.sn before the null check, so a missing extra
		// also stores null there.
		CaldaVoConstant.sn = orderId;
		if (orderId == null) {
			ToastHelper.showMsg(this, R.string.orderdetailactivity_msg_1, false);
			finish();
		} else {
			webApi = new WebApi(this);
			finalBitmap = FinalBitmap.create(CLOrderDetailActivity.this);

			tv_state = (TextView) findViewById(R.id.orderdetail_text_state);
			tv_price = (TextView) findViewById(R.id.orderdetail_text_price);
			bn_pay = (Button) findViewById(R.id.btn_pay);
			iv_goodImg = (ImageView) findViewById(R.id.orderdetail_goodImg);
			tv_goodDesc = (TextView) findViewById(R.id.orderdetail_goodDesc);
			tv_orderDate = (TextView) findViewById(R.id.orderdetail_text_orderdate);
			tv_orderSn = (TextView) findViewById(R.id.orderdetail_text_orderSn);
			tv_cuAddr = (TextView) findViewById(R.id.orderdetail_text_customerAddr);
			tv_cuName = (TextView) findViewById(R.id.orderdetail_text_customerName);
			tv_cuPhone = (TextView) findViewById(R.id.orderdetail_text_customerPhone);
			tv_buName = (TextView) findViewById(R.id.orderdetail_text_bussinessName);
			tv_buTel = (TextView) findViewById(R.id.orderdetail_text_bussinessTel);
			Button buTel = (Button) findViewById(R.id.orderdetail_btn_bussinessTel);
			buTel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dashes are removed before building the URI, e.g. "0571-8888" becomes
					// "tel:05718888"; ACTION_DIAL only opens the dialer and places no call.
					String number = tv_buTel.getText().toString().replace("-", "");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + number));
					startActivity(intent);
				}
			});
			// The pay button is made visible only in onPostExecute when the order status is 0.
			bn_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(CLOrderDetailActivity.this, CheckoutActivity.class);
					intent.putExtra("sn", snId);
					startActivity(intent);
					// Finishing after starting checkout means back from checkout does not return
					// to this order screen.
					finish();

				}
			});

			// Runs last so webApi, finalBitmap and every view are set before the task's callbacks
			// touch them.
			loadData();
		}

	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and show and hide the loading dialog
	 * around doInBackground; the result array carries the status code in element 0 and the
	 * response body in element 1.
	 */
	public class LoadDataTask extends AsyncTask<Void, Integer, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return getData();
		}

		@Override
		protected void onPostExecute(String[] result) {
			hideLoading();
			// Only a non-empty array whose first element equals "200" counts as success; a null
			// array or any other code shows msg_5 instead.
			if ((result != null && result.length > 0) && ("200".equals(result[0]))) {
				// A null body or a JSONException falls through to the msg_4 toast below; the
				// return after a full display is what skips it.
				if (result[1] != null) {
					// 解析json信息
					try {
						// getString, getInt and getLong throw JSONException when a key is absent,
						// so one missing field aborts the whole display and no view is updated
						// past that point.
						JSONObject o = new JSONObject(result[1]);
						String shop_name = o.getString("shop_name");// 商家名称
						String goods_brief = o.getString("goods_brief");// 商品描述
						String amount = o.getString("amount");// 消费金额
						String buyer_name = o.getString("buyer_name");// 客户姓名
						String buyer_address = o.getString("buyer_address");// 客户地址
						String buyer_tel = o.getString("buyer_tel");// 客户电话
						String shop_Tel = o.getString("shop_Tel");// 商家电话
						String goodslogo = o.getString("goods_url");// 商品图片URL地址
						int state = o.getInt("status");// 订单状态
						String statusName = o.getString("statusName");
						long time = o.getLong("create_time");
						snId = o.getString("sn");// 返回单号
						// Status 0 is the only state that reveals the pay button; any other status
						// leaves its visibility as it was.
						if (state == 0) {// 等待支付时显示支付按钮
							bn_pay.setVisibility(View.VISIBLE);
						}

						tv_state.setText(statusName);

						if (amount != null) {
							tv_price.setText(amount);
							goodTotalPrice = amount;
						}
						if (goods_brief != null) {
							tv_goodDesc.setText(goods_brief);
						}
						// create_time is in seconds, so it is multiplied by 1000 for Date; a value
						// of 0 leaves the date view untouched.
						if (time != 0) {
							// SimpleDateFormat formats in the device's default time zone, so the
							// shown day can differ between devices for the same timestamp.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							tv_orderDate.setText(sdf.format(new Date(time * 1000)));
						}

						tv_orderSn.setText(snId);

						if (buyer_name != null) {
							tv_cuName.setText(buyer_name);
						}

						if (buyer_address != null) {
							tv_cuAddr.setText(buyer_address);
						}

						if (buyer_tel != null) {
							tv_cuPhone.setText(buyer_tel);
						}

						if (shop_name != null) {
							tv_buName.setText(shop_name);
						}

						if (shop_Tel != null) {
							tv_buTel.setText(shop_Tel);
						}

						// FinalBitmap fetches the image from the goods_url address and sets it on
						// the view asynchronously.
						finalBitmap.display(iv_goodImg, goodslogo);
						return;

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ToastHelper.showMsg(CLOrderDetailActivity.this, R.string.orderdetailactivity_msg_4, false);

			} else {
				ToastHelper.showMsg(CLOrderDetailActivity.this, R.string.orderdetailactivity_msg_5, false);
			}

		}

	}

	/**
	 * Without a connection no task starts, no toast appears and the views keep their layout text.
	 */
	private void loadData() {
		if (NetworkUtil.isConnect(this)) {
			new LoadDataTask().execute();
		}
	}

	/**
	 * 获取订单详情接口
	 */
	public String[] getData() {
		// For orderId "123" the request path is "/1.0/order/123".
		String method = "/1.0/order/" + orderId;
		String res[] = webApi.get(method);
		return res;
	}

	/**
	 * Sets the inherited isBackAllowed flag every time, with no check on the loading dialog.
	 */
	@Override
	void backClicked() {
		isBackAllowed = true;

	}

}
