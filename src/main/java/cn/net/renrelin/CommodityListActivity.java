/*
 * Lists commodities page by page in a pull-to-refresh list and opens the details screen for a
 * tapped row. The page field is the shared cursor: pulling down resets it to 1, pulling up
 * advances it, and getGoodList sends it with the fixed page size of 20. Results replace the rows
 * on page 1 and are appended otherwise, into the same list the adapter reads. When a later page
 * comes back empty or fails, the page is stepped back so the next pull asks for it again.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.CommodityListAdapter;
import com.lantebex.app.entity.GoodsListResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CommodityService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CommodityListActivity extends BaseActivity implements View.OnClickListener {
	private CommodityService goodsService;
	/**
	 * Starts at 1 and never drops below 1, because rollbacks happen only when it is above 1.
	 */
	private int page = 1;
	private int pagesize = 20;
	private Button btnBack;
	private TextView txt_title;
	private PullToRefreshListView mPullRefreshListView;
	private List<GoodsListResp> goodsListResps;
	private CommodityListAdapter adapter;
	private ListView listview;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_list_activity);
		prepareView();
		getGoodList(true);

	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("念善商城");
		goodsListResps = new ArrayList<GoodsListResp>();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder2).showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		// The adapter is given goodsListResps itself, so changes to that list appear after
		// notifyDataSetChanged.
		adapter = new CommodityListAdapter(getApplicationContext(), goodsListResps, options, imageLoader);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getGoodList(false);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getGoodList(false);

			}
		});

		TextView tv = new TextView(getApplicationContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText("暂无数据");
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		// Shown in place of the list while it has no rows.
		mPullRefreshListView.setEmptyView(tv);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getApplicationContext(), CommodityDetailsActivity.class);
				// Positions count the list's header row, so the first item arrives as position 1
				// and maps to index 0.
				intent.putExtra("id", goodsListResps.get(position - 1).getId());
				startActivity(intent);

			}
		});
	}

	/**
	 * 查询商品列表
	 */
	private void getGoodList(boolean isshow) {
		if (goodsService == null) {
			goodsService = new CommodityService(getApplicationContext());
		}
		// Only the first load shows the loading dialog; pulls rely on the refresh indicator, yet
		// hideLoading is still called in both cases.
		if (isshow) {
			showLoading("加载中...");
		}
		goodsService.getGoodsList(page + "", pagesize + "", new GetOneRecordListener<List<GoodsListResp>>() {

			@Override
			public void onFinish(List<GoodsListResp> data) {
				hideLoading();
				if (data != null) {
					// Page 1 replaces the rows, which is what pull-down refresh relies on; later
					// pages append.
					if (page == 1) {
						goodsListResps.clear();
					}
					goodsListResps.addAll(data);
				}
				// Example: pulling up from page 2 asks for page 3; an empty or null reply sets
				// page back to 2, so the next pull asks for 3 again.
				if ((data == null || data.isEmpty()) && page > 1) {
					page--;
				}
				adapter.notifyDataSetChanged();
				// Ends the pull animation whether or not rows arrived.
				mPullRefreshListView.onRefreshComplete();

			}

			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), Message, false);
				// A failed page 1 stays at 1; a failed later page is rolled back like an empty
				// one.
				if (page > 1) {
					page--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	void backClicked() {
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();

			break;
		}

	}
}
