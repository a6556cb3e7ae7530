/*
 * Pages invitation history from the server into a pull-to-refresh list, showing either the record
 * list or the success list depending on the isFromSuccessRecord extra. onCreate sets up the shared
 * list and adapter and, if online, loads page 1; each pull from the bottom calls getInviteResults
 * again to start the matching AsyncTask. Both tasks request the current page, append the parsed
 * rows to the shared list, store the server's total in pageCount and advance page, so the next
 * pull fetches the following page. The adapter formats each row's date and pads the mobile number
 * to an 11-character column. In the record list it shows a status label, and clicking one status
 * sends the invite again.
 */
package cn.net.renrelin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.NumericCheckHelper;
import com.lantebex.app.wcf.caldavo.InviteTask;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteResultsAcivity extends BaseActivity {

	private TextView topTipsTextView;
	private ListView mListView;
	/**
	 * Shared by both tasks and the adapter: the tasks append rows and the adapter reads them by
	 * position. Nothing clears the list, so each page adds to what is already shown.
	 */
	private List<HashMap<String, String>> list;
	private InviteResultsAdatper adatper;
	/**
	 * pageNum is the page size sent as pagesize. pageCount holds the server's total item count,
	 * not a number of pages. page is the next page to request, starting at 1.
	 */
	private int pageNum = 10;
	private int pageCount = 0;
	private int page = 1;
	private WebApi webApi;
	/**
	 * Stays true until the first page parses. Until then the end-of-data check in onPostExecute is
	 * skipped, so the first load is always applied.
	 */
	private boolean isFirstLoading;
	private boolean isFromSuccessRecord;  //判断是战绩列表还是记录列表
	private PullToRefreshListView mPullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_results);

		Intent intent = getIntent();

		TextView titleTextView = (TextView)findViewById(R.id.tv_title);
		topTipsTextView = (TextView)findViewById(R.id.invite_results_top_tips);
		TextView markTextView = (TextView)findViewById(R.id.invite_mark);

		titleTextView.setText(intent.getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webApi = new WebApi(this);

		list = new ArrayList<HashMap<String,String>>();
		adatper = new InviteResultsAdatper(this, list);

		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.invite_results_list);
		// PULL_FROM_END means only a pull at the bottom of the list triggers onRefresh, which is
		// used here to load more rows.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		isFromSuccessRecord = intent.getBooleanExtra("isFromSuccessRecord",false);

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setFooterDividersEnabled(true);
		mListView.setAdapter(adatper);

		isFirstLoading = true;

		if (isFromSuccessRecord ) {
			markTextView.setText(R.string.invite_reg_date);
		}

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getInviteResults();
			}

		});

		// When offline there is no initial load, but a later pull still calls getInviteResults
		// starting from page 1.
		if (NetworkUtil.isConnect(this)) {
			page = 1;
			getInviteResults();
		}
	}

	private void getInviteResults() {

		if (isFromSuccessRecord) {
			new InviteSuccessRecordTask().execute();
		}else {
			new InviteResultTask().execute();
		}
	}

	class InviteResultTask extends AsyncTask<String, String, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... params) {
			// page and pageNum are read on the background thread; page only changes in
			// onPostExecute, after the response arrives.
			String values = "page=" + page + "&pagesize="+pageNum;
			String method = "/1.0/inviteRecord";
			return webApi.get(method,values);
		}

		@Override
		protected void onPostExecute(java.lang.String[] result) {
			hideLoading();
			mPullToRefreshListView.onRefreshComplete();

			//判断数据是否已经全部显示完了。
			if (!isFirstLoading) {
				// Ceiling division gives the number of pages. With pageCount 23 and pageNum 10,
				// (23 + 9) / 10 = 3, so once page reaches 4 the response is dropped with a no_data
				// toast. The check runs after the request has already returned.
				int values = (pageCount + pageNum - 1) / pageNum;
				if (page > values) {
					ToastHelper.showMsg(InviteResultsAcivity.this,R.string.no_data, false);
					return;
				}
			}

			if (result != null && result.length > 0 ) {
				if ("200".equals(result[0])) {
					if (result[1] != null) {
						Log.i("", "onPostExecute:"+ result[1]+"");
						JSONObject o;
						try {
							o = new JSONObject(result[1]);

							// A record missing any of these fields throws JSONException. Rows
							// added before it stay in the list, but the adapter is not notified
							// and isFirstLoading keeps its value.
							JSONArray inviteRecords = o.getJSONArray("inviteRecord");
							for (int i = 0; i < inviteRecords.length(); i++) {
								JSONObject inviteRecord = inviteRecords.getJSONObject(i);
								HashMap<String, String> inviteHashMap = new HashMap<String, String>();
								inviteHashMap.put("create_time", inviteRecord.getString("create_time"));
								inviteHashMap.put("mobile", inviteRecord.getString("mobile"));
								inviteHashMap.put("status", inviteRecord.getString("status"));
								list.add(inviteHashMap);
							}
							adatper.notifyDataSetChanged();
							pageCount = o.getInt("inviteCount");
							String inviteCount = getResources().getString(R.string.invite_top_tips);
							// The count is wrapped in a colored font tag, placed into the
							// invite_top_tips format string and rendered with Html.fromHtml, so
							// the number stands out.
							inviteCount = String.format(inviteCount, "<font color='#ff7e00'>" + pageCount + "</font>");
							topTipsTextView.setText(Html.fromHtml(inviteCount));

							isFirstLoading = false;

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// page advances on any 200 response, even when the body is null or fails to
					// parse, so the next pull asks for the following page.
					page ++;
				}else if ("400".equals(result[0])) {

				}
			}
		}
	}

	class InviteSuccessRecordTask extends AsyncTask <String, String, String[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... params) {
			String values = "page=" + page + "&pagesize="+pageNum;
			String method = "/1.0/inviteSuccessRecord";
			return webApi.get(method,values);
		}

		@Override
		protected void onPostExecute(java.lang.String[] result) {
			hideLoading();
			mPullToRefreshListView.onRefreshComplete();

			//判断数据是否已经全部显示完了。
			if (!isFirstLoading) {
				int values = (pageCount + pageNum - 1) / pageNum;
				if (page > values) {
					ToastHelper.showMsg(InviteResultsAcivity.this,R.string.no_data, false);
					return;
				}
			}

			if (result != null && result.length > 0 ) {

				if ("200".equals(result[0])) {
					if (result[1] != null) {
						JSONObject o;
						try {
							o = new JSONObject(result[1]);
							JSONArray inviteRecords = o.getJSONArray("inviteSuccessRecord");
							for (int i = 0; i < inviteRecords.length(); i++) {
								JSONObject inviteRecord = inviteRecords.getJSONObject(i);
								HashMap<String, String> inviteHashMap = new HashMap<String, String>();
								inviteHashMap.put("create_time", inviteRecord.getString("create_time"));
								inviteHashMap.put("mobile", inviteRecord.getString("mobile"));
								// register_time is stored under "status" so the adapter reads both
								// lists through the same key. When isFromSuccessRecord is true,
								// the adapter formats that value as a date instead of mapping it
								// to a label.
								inviteHashMap.put("status", inviteRecord.getString("register_time"));
								list.add(inviteHashMap);
							}

							int successCount = o.getInt("inviteSuccessCount");
							pageCount = successCount;
							// In this list the tip comes from the server's "message" field,
							// already written as HTML, instead of a local format string.
							topTipsTextView.setText(Html.fromHtml(o.getString("message"))); 

							adatper.notifyDataSetChanged();
							isFirstLoading = false;

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					page ++;
				}else if ("400".equals(result[0])) {
				}
			}
		}
	}

	class InviteResultsAdatper extends BaseAdapter{

		private Context mContext;
		private List<HashMap<String, String>> results;


		public InviteResultsAdatper(Context context,List<HashMap<String, String>> results) {
			mContext = context;
			this.results = results;
		}

		@Override
		public int getCount() {
			// results is the same list object the tasks append to, so calling notifyDataSetChanged
			// after appending is enough to show the new rows.
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			InviteHolder holder;
			// Views and holders are created only for new rows. Recycled rows take their holder
			// back from the view tag, skipping inflation and findViewById.
			if (view == null) {
				holder = new InviteHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.invite_results_item, null);
				holder.date = (TextView)view.findViewById(R.id.invite_results_date);
				holder.phone = (TextView)view.findViewById(R.id.invite_results_friend);
				holder.mark = (TextView)view.findViewById(R.id.invite_results_mark);
				view.setTag(holder);
			}else {
				holder = (InviteHolder) view.getTag();
			}
			HashMap<String, String> result = results.get(pos);
			holder.date.setText(parseDate(result.get("create_time")));

			String mob = result.get("mobile");
			int len= mob.length();
			// Pads or cuts the number so the column lines up. The loop runs 11 - len times, so 8
			// digits plus 3 spaces gives 11 characters. Longer values are cut to 11.
			if (len != 11) {
				if (len < 11) {
					for (int i = 0; i < 11 - len ; i++) {
						mob += " ";
					}
				}else {
					mob = mob.substring(0, 11);
				}
			}
			final String mobile = mob;
			holder.phone.setText(mobile);
			String status = result.get("status");
			if (isFromSuccessRecord) {
				holder.mark.setText(parseDate(status));
			}else {
				// The server status is 1-based: "1" maps to index 0 of reg_status. A status that
				// is not numeric throws NumberFormatException.
				final int stat = Integer.valueOf(status) - 1;
				String[] regStatus = mContext.getResources().getStringArray(R.array.reg_status);
				holder.mark.setText(regStatus[stat]);
				// The listener is set on every bind because recycled views may have shown another
				// row before.
				holder.mark.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//再次邀请
						if (stat == 2 && NumericCheckHelper.isCellphone(mobile)) {
							if (NetworkUtil.isConnect(InviteResultsAcivity.this)) {
								new InviteTask(InviteResultsAcivity.this, webApi).execute(mobile);
							}
						}
					}
				});
			}

			return view;
		}

		private String parseDate(String date) {
			// Server times are in seconds and are multiplied by 1000 for Date, so "1700000000"
			// becomes 1700000000000 ms. A value of 0 gives an empty string instead of the epoch
			// date, and a value that is not numeric throws NumberFormatException.
			long time = Long.parseLong(date) * 1000;
			String s;
			if (time != 0) {
				// The newline in the pattern puts the date and the time on two lines within the
				// cell.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd\n HH:mm:ss");
				s = df.format(new Date(time));
			}else {
				s = "";
			}
			return s;
		}

		class InviteHolder {
			TextView date;
			TextView phone;
			TextView mark;
		}
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
