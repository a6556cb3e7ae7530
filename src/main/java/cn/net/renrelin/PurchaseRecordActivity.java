/*
 * Shows the signed-in user's order records as a list that grows page by page. Each load calls the
 * "/1.0/order" endpoint for one page on a background task, parses the "orders" array into string
 * maps and appends them to the shared data list. The adapter reads that same list, so a load only
 * has to append and notify. Pulling from the list's end raises the page counter and starts another
 * load, and a failed or empty load lowers it again so the same page is requested next time.
 * Tapping a row opens the order detail screen with that row's id.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买券记录
 * 
 */
public class PurchaseRecordActivity extends BaseActivity {
	/**
	 * Every loaded page is appended here and never cleared, so the list holds pages 1..page in
	 * order. The adapter and the item click handler both index into it.
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private BaseAdapter mAdapter;
	private PullToRefreshListView mPull;
	private ListView mLv;
	private WebApi mWeb;

	/**
	 * Both values are sent as query parameters. The page starts at 1 and is raised before each
	 * pull-to-refresh load.
	 */
	private int pagesize = 6;// 每页显示的数量
	private int page = 1;// 取得记录页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_record);

		Button back = (Button) findViewById(R.id.btn_back);
		TextView titleName = (TextView) findViewById(R.id.tv_title);
		titleName.setText(getString(R.string.orderRecordctivity_msg_6));

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWeb = new WebApi(this);

		// Without a connection no first load starts, and the list stays empty until the user
		// pulls.
		if (NetworkUtil.isConnect(this)) { // 是否有网络连接
			new LoadDataTask().execute(); // 加载服务器数据
		}

		// 拉动刷新控件
		mPull = (PullToRefreshListView) findViewById(R.id.coupon_list);
		// 设置刷新模式
		mPull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLv = mPull.getRefreshableView();

		mPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the task runs because getData reads this field.
				// onPostExecute lowers it again when the page brings nothing.
				page++;// 页码加1
				// 设置相关属性
				refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.orderRecordctivity_text_2));
				new LoadDataTask().execute();// 加载服务器数据
			}
		});

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Rows are the HashMaps built in onPostExecute. getString there throws on a
				// missing key, so every listed row has an "id".
				String ids = (String) (((HashMap<String, String>) parent.getAdapter().getItem(position)).get("id"));

				Intent intent = new Intent(PurchaseRecordActivity.this, CLOrderDetailActivity.class);

				intent.putExtra("id", ids);
				startActivity(intent);
			}
		});
	}

	public String[] getData() {

		// Builds the query string; for example, page 3 with pagesize 6 gives "page=3&pagesize=6".
		String values = "page=" + page + "&pagesize=" + pagesize;
		String method = "/1.0/order";
		// Runs on the AsyncTask worker thread. The returned array is read as the status code at
		// index 0 and the response body at index 1.
		String[] data = mWeb.get(method, values);

		return data;
	}

	/** 数据加载线程 **/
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
			// Ends the pull-to-refresh animation on every outcome, before the result is checked.
			mPull.onRefreshComplete();

			if (result != null && (result.length > 0)) {
				if ("200".equals(result[0])) {// 200返回代码，正常，其它返回则是错误
					if (result[1] != null) {
						try {
							JSONObject jsonObject = new JSONObject(result[1]);

							JSONArray array = jsonObject.getJSONArray("orders");

							if (array != null && array.length() > 0) {
								// A JSONException on any entry stops the loop. Entries already
								// added stay in data, and control falls through to the error
								// toast.
								for (int i = 0; i < array.length(); i++) {

									JSONObject o = array.getJSONObject(i);

									HashMap<String, String> map = new HashMap<String, String>();

									map.put("id", o.getString("id"));
									map.put("shop_name", o.getString("shop_name"));
									map.put("goods_brief", o.getString("goods_brief"));
									map.put("goods_price", o.getString("goods_price"));
									map.put("amount", o.getString("amount"));
									map.put("create_time", o.getString("create_time"));
									map.put("status", o.getString("status"));
									map.put("statusName", o.getString("statusName"));
									data.add(map);
								}

								// The adapter is created on the first non-empty page and reused
								// afterwards, so later pages only need notifyDataSetChanged.
								if (mAdapter == null) {
									mAdapter = new MyReserveAdapter(PurchaseRecordActivity.this);
									mLv.setAdapter(mAdapter);
								}

								mAdapter.notifyDataSetChanged();
								// Returning here skips both the error toast and the page rollback
								// below.
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					// Reached when the body is null, the orders array is empty, or parsing fails.
					ToastHelper.showMsg(PurchaseRecordActivity.this, R.string.orderRecordctivity_msg_4, false);
				} else {
					ToastHelper.showMsg(PurchaseRecordActivity.this, R.string.orderRecordctivity_msg_5, false);
				}

			} else {
				ToastHelper.showMsg(PurchaseRecordActivity.this, R.string.orderRecordctivity_msg_5, false);
			}
			// Undoes the increment from onRefresh. For example, a failed pull at page 3 leaves
			// page 2, so the next pull asks for page 3 again. Page 1 is never lowered.
			if (page > 1) page--;
		}
	}

	/**
	 * Holds one row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private final class ViewHolder {
		public TextView shopName;
		public TextView goodPrice;
		public ImageView stateImg;
		public TextView reserveState;
		public TextView goodDescribe;
		public TextView reserveDate;

	}

	public class MyReserveAdapter extends BaseAdapter {

		SimpleDateFormat sdf;

		LayoutInflater inflater;

		public MyReserveAdapter(Context c) {
			inflater = LayoutInflater.from(c);
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.list_order_record_item, null);
				holder.shopName = (TextView) convertView.findViewById(R.id.orderrecord_name);
				holder.goodPrice = (TextView) convertView.findViewById(R.id.orderrecord_price);
				holder.stateImg = (ImageView) convertView.findViewById(R.id.orderrecord_img);
				holder.reserveState = (TextView) convertView.findViewById(R.id.orderrecord_state);
				holder.goodDescribe = (TextView) convertView.findViewById(R.id.orderrecord_describe);
				holder.reserveDate = (TextView) convertView.findViewById(R.id.orderrecord_date);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> map = data.get(position);
			String shop_name = map.get("shop_name");
			String goods_brief = map.get("goods_brief");
			// The price field shows the order's "amount" value, not "goods_price".
			String goods_price = map.get("amount");
			String create_time = map.get("create_time");
			String status = map.get("status");
			String statusName = map.get("statusName");

			if (shop_name != null) {
				holder.shopName.setText(shop_name);
			}

			if (goods_brief != null) {
				holder.goodDescribe.setText(goods_brief);
			}

			if (goods_price != null) {
				holder.goodPrice.setText(goods_price);
			}

			if (create_time != null) {
				// 服务器返回秒，转为毫秒
				long ms = Long.parseLong(create_time) * 1000;
				// The server time is in seconds; for example, "60" becomes 60000 ms. A zero time
				// leaves the date text as it was.
				if (ms != 0) {
					holder.reserveDate.setText(sdf.format(new Date(ms)));
				}

			}

			if (status != null) {
				// Status "0" shows the paid icon and any other value shows the unpaid icon. The
				// server's status name is shown as text in both cases.
				if (!status.equals("0")) {
					holder.stateImg.setImageResource(R.drawable.ico_pay_unpaid);
				} else {
					holder.stateImg.setImageResource(R.drawable.ico_pay_paid);
				}

				holder.reserveState.setText(statusName);

			}

			return convertView;
		}

	}

	@Override
	void backClicked() {
		// Sets the flag inherited from BaseActivity; its effect is decided there.
		isBackAllowed = true;
	}

}
