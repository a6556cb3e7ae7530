/*
 * Shows a four-tab list of notifications for the signed-in account's community, with each tab a
 * pull-to-refresh list filtered by one category. On create, a background task fetches the
 * categories, and only when that succeeds are the tab buttons labelled and the pager built, which
 * starts the first page load for tab 0. Each later load (selecting a tab whose list is empty,
 * pulling up for the next page, or pressing Enter in the search box) cancels the one shared
 * loadDataTask and starts a new one for that tab index. The per-tab page counters, lists and
 * adapters are shared between the UI handlers and that task, and a failed or cancelled load moves
 * its tab's counter back.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.caldavo.NotificationAdapter;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.NotificationEntry;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

	private ViewPager mPager;// 页卡内容

	private Button mBn0, mBn1, mBn2, mBn3;// 头部栏

	List<View> viewsList;// Tab页面列表

	/**
	 * Tab index 0 to 3 maps to the same position in the pager, in categorys, in the mPage
	 * counters, in list1 to list4 and in adapter1 to adapter4.
	 */
	private PullToRefreshListView mPull0, mPull1, mPull2, mPull3;

	private WebApi mWeb;

	/**
	 * Backing rows for the tabs; each adapter wraps the list of the same number, and rows are
	 * appended only on the UI thread in LoadDataTask.onPostExecute.
	 */
	private List<NotificationEntry> list1;

	private NotificationAdapter adapter1;

	private List<NotificationEntry> list2;

	private NotificationAdapter adapter2;

	private List<NotificationEntry> list3;

	private NotificationAdapter adapter3;

	private List<NotificationEntry> list4;

	private NotificationAdapter adapter4;

	/**
	 * Next page to request for each tab, starting at 1. A pull-up raises it before loading, a
	 * search sets it back to 1, and a failed or cancelled load lowers it again unless the counter
	 * has already moved on.
	 */
	private int mPage0 = 1, mPage1 = 1, mPage2 = 1, mPage3 = 1;

	private String communityId;

	private int pagesize = 10;

	/**
	 * Tab last reported by the pager; search() reloads only this tab.
	 */
	private int mPosition = 0;

	private EditText et_Search;

	/**
	 * Keyword sent as the contact parameter, where empty means no filter; it is shared by all
	 * tabs, and selecting tab 2 resets it to empty.
	 */
	private String contact = "";

	private InputMethodManager inputMethodManager;

	LayoutInflater mInflater;

	/**
	 * Built by getnotifyCategory as an entry with an empty id followed by three server categories,
	 * so index i matches tab i; it stays null until that call succeeds.
	 */
	private List<Categorys> categorys;

	GetNoCategoryTask getNoCategoryTask;

	/**
	 * The single load in flight; every new load cancels it first, so at most one tab is fetching
	 * at a time.
	 */
	LoadDataTask loadDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list);

		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		list1 = new ArrayList<NotificationEntry>();
		list2 = new ArrayList<NotificationEntry>();
		list3 = new ArrayList<NotificationEntry>();
		list4 = new ArrayList<NotificationEntry>();

		adapter1 = new NotificationAdapter(list1, this);
		adapter2 = new NotificationAdapter(list2, this);
		adapter3 = new NotificationAdapter(list3, this);
		adapter4 = new NotificationAdapter(list4, this);

		tvTitle.setText(getString(R.string.notificationactivity_text_1));

		// Its community id is put into every notify request built by getData.
		ColourAccount account = SharePreferenceHelper
				.getColourAccount(NotificationActivity.this);
		communityId = account.getCommunity_id();

		inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		mWeb = new WebApi(this);

		// initButton also starts the category task, which is what builds the pager, so the pager
		// does not exist until categories arrive and button clicks before then are ignored by the
		// null check in MyOnClickListener.
		initButton();
	}

	private void initButton() {
		mBn0 = (Button) findViewById(R.id.notice_btn0);
		mBn1 = (Button) findViewById(R.id.notice_btn1);
		mBn2 = (Button) findViewById(R.id.notice_btn2);
		mBn3 = (Button) findViewById(R.id.notice_btn3);

		mBn0.setOnClickListener(new MyOnClickListener(0));
		mBn1.setOnClickListener(new MyOnClickListener(1));
		mBn2.setOnClickListener(new MyOnClickListener(2));
		mBn3.setOnClickListener(new MyOnClickListener(3));

		et_Search = (EditText) this.findViewById(R.id.notice_search_et);
		et_Search.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View view, int keyCode, KeyEvent envent) {

				// Acts only on the release of Enter, so one press starts one search; returning
				// false lets the key continue to default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& envent.getAction() == KeyEvent.ACTION_UP) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
					EditText edit = (EditText) view;
					String key = edit.getText().toString().trim();

					// Blank or whitespace-only input starts nothing, and the earlier keyword stays
					// in contact.
					if (key.length() == 0)
						return false;

					search(key);
				}
				return false;
			}
		});
		getNoCategoryTask = new GetNoCategoryTask();
		getNoCategoryTask.execute();
	}

	/**
	 * Stores the keyword, resets the current tab to page 1, empties its list and reloads it; other
	 * tabs keep rows fetched under the old keyword and reload only once their list is empty.
	 */
	private void search(String key) {

		contact = key;
		switch (mPosition) {
		case 0:
			changeBtnBg(0);
			mPage0 = 1;
			// The task appends its rows, so without clearing, the new results would follow the
			// rows of the previous keyword.
			list1.clear();

			if (loadDataTask != null) {
				loadDataTask.cancel(true);
				loadDataTask = null;
			}
			loadDataTask = new LoadDataTask();
			loadDataTask.execute(0);
			break;
		case 1:
			mPage1 = 1;
			list2.clear();

			if (loadDataTask != null) {
				loadDataTask.cancel(true);
				loadDataTask = null;
			}
			loadDataTask = new LoadDataTask();
			loadDataTask.execute(1);
			break;
		case 2:
			mPage2 = 1;
			list3.clear();

			if (loadDataTask != null) {
				loadDataTask.cancel(true);
				loadDataTask = null;
			}
			loadDataTask = new LoadDataTask();
			loadDataTask.execute(2);
			break;
		case 3:
			mPage3 = 1;
			list4.clear();

			if (loadDataTask != null) {
				loadDataTask.cancel(true);
				loadDataTask = null;
			}
			loadDataTask = new LoadDataTask();
			loadDataTask.execute(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread. It succeeds only on status "200", a non-null body and a "categorys"
	 * array of exactly three items, because the screen has four fixed tabs; a reply with four
	 * categories, for example, returns false and the pager is never built.
	 */
	private boolean getnotifyCategory() {
		boolean success = true;

		String uri = "/1.0/notifyCategory";

		String[] response = mWeb.get(uri);
		if ("200".equals(response[0])) {
			String result = response[1];
			try {
				if (result != null) {
					JSONArray jsonResult = new JSONObject(response[1])
							.getJSONArray("categorys");

					// getJSONArray throws when the key is missing, which lands in the catch below
					// as a failure.
					if (jsonResult == null || jsonResult.length() != 3)
						return false;

					categorys = new ArrayList<Categorys>();

					// Synthetic first tab with an empty id, so tab 0 requests with an empty
					// category_id.
					categorys.add(new Categorys("", getString(R.string.notificationactivity_text_2)));

					for (int i = 0; i < jsonResult.length(); i++) {
						JSONObject jsonItem = jsonResult.getJSONObject(i);
						categorys.add(new Categorys(jsonItem.getString("id"),
								jsonItem.getString("name")));
					}
				} else {
					success = false;
				}

			} catch (JSONException e) {
				success = false;
				e.printStackTrace();
			}
		} else {
			success = false;
		}

		return success;
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// Called only from GetNoCategoryTask.onPostExecute after categorys is filled. The
		// page-change listener is attached after setCurrentItem(0), so the first tab's load has to
		// be started explicitly here.
		mPager = (ViewPager) findViewById(R.id.notice_viewpager);

		initListViews();

		mPager.setAdapter(new MyPagerAdapter(viewsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		loadDataTask = new LoadDataTask();
		loadDataTask.execute(0);

		changeBtnBg(0);

	}

	/**
	 * 修改按钮背景色
	 * 
	 * @param i
	 */
	public void changeBtnBg(int i) {
		// Highlights button i and resets the other three; a value outside 0 to 3 changes nothing.
		if (i == 0) {
			mBn0.setBackgroundResource((R.drawable.b_notice_btn_bg_select_new));
			mBn1.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
			mBn2.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
			mBn3.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
		} else if (i == 1) {
			mBn0.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
			mBn1.setBackgroundResource(R.drawable.b_notice_btn_bg_select_new);
			mBn2.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
			mBn3.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
		} else if (i == 2) {
			mBn0.setBackgroundResource((R.drawable.b_notice_btn_bg_normal));
			mBn1.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
			mBn2.setBackgroundResource(R.drawable.b_notice_btn_bg_select_new);
			mBn3.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
		} else if (i == 3) {
			mBn0.setBackgroundResource((R.drawable.b_notice_btn_bg_normal));
			mBn1.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
			mBn2.setBackgroundResource(R.drawable.b_notice_btn_bg_normal);
			mBn3.setBackgroundResource(R.drawable.b_notice_btn_bg_select_new);
		}
	}

	/**
	 * Each tab is inflated separately from the same layout, so it is its own view. PULL_FROM_END
	 * means only pull-up paging is offered, with no pull-down refresh.
	 */
	private void initListViews() {
		LayoutInflater inflater = LayoutInflater.from(this); // 利用LayoutInflater获得View
		mPull0 = (PullToRefreshListView) inflater.inflate(
				R.layout.notifi_viewpager_item, null);
		mPull1 = (PullToRefreshListView) inflater.inflate(
				R.layout.notifi_viewpager_item, null);
		mPull2 = (PullToRefreshListView) inflater.inflate(
				R.layout.notifi_viewpager_item, null);
		mPull3 = (PullToRefreshListView) inflater.inflate(
				R.layout.notifi_viewpager_item, null);

		mPull0.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPull0.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page rises before the request; if it fails or is cancelled, rollBackPage
				// lowers it again, e.g. mPage0 goes 2 to 3 and back to 2 when the request fails.
				mPage0++;
				refreshView.getLoadingLayoutProxy().setPullLabel(
						getString(R.string.notificationactivity_text_3));

				if (loadDataTask != null) {
					loadDataTask.cancel(true);
					loadDataTask = null;
				}
				loadDataTask = new LoadDataTask();
				loadDataTask.execute(0);
			}
		});

		mPull1.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPull1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage1++;
				refreshView.getLoadingLayoutProxy().setPullLabel(
						getString(R.string.notificationactivity_text_3));

				if (loadDataTask != null) {
					loadDataTask.cancel(true);
					loadDataTask = null;
				}
				loadDataTask = new LoadDataTask();
				loadDataTask.execute(1);
			}
		});

		mPull2.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPull2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage2++;
				refreshView.getLoadingLayoutProxy().setPullLabel(
						getString(R.string.notificationactivity_text_3));

				if (loadDataTask != null) {
					loadDataTask.cancel(true);
					loadDataTask = null;
				}
				loadDataTask = new LoadDataTask();
				loadDataTask.execute(2);
			}
		});

		mPull3.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPull3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage3++;
				refreshView.getLoadingLayoutProxy().setPullLabel(
						getString(R.string.notificationactivity_text_3));

				if (loadDataTask != null) {
					loadDataTask.cancel(true);
					loadDataTask = null;
				}
				loadDataTask = new LoadDataTask();
				loadDataTask.execute(3);
			}
		});

		viewsList = new ArrayList<View>();
		viewsList.add(mPull0);
		viewsList.add(mPull1);
		viewsList.add(mPull2);
		viewsList.add(mPull3);

	}

	/**
	 * ViewPager适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Pages are the pre-built list views. instantiateItem adds the view at a position and
		 * returns it as its key, so isViewFromObject is an identity check, and destroyItem
		 * detaches the view but leaves it in the list so its rows survive.
		 */
		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// A tab is loaded only when its list is empty, so returning to a loaded tab shows its
			// cached rows.
			mPosition = index;
			switch (index) {
			case 0:
				changeBtnBg(0);
				if (list1.size() == 0) {

					if (loadDataTask != null) {
						loadDataTask.cancel(true);
						loadDataTask = null;
					}
					loadDataTask = new LoadDataTask();
					loadDataTask.execute(0);
				}
				break;
			case 1:
				changeBtnBg(1);
				if (list2.size() == 0) {
					if (loadDataTask != null) {
						loadDataTask.cancel(true);
						loadDataTask = null;
					}
					loadDataTask = new LoadDataTask();
					loadDataTask.execute(1);
				}
				break;
			case 2:
				// Tab 2 clears the keyword before any load, so its request and later loads of
				// every tab go unfiltered until the next search.
				contact = "";
				changeBtnBg(2);
				if (list3.size() == 0) {
					if (loadDataTask != null) {
						loadDataTask.cancel(true);
						loadDataTask = null;
					}
					loadDataTask = new LoadDataTask();
					loadDataTask.execute(2);
				}
				break;
			case 3:
				changeBtnBg(3);
				if (list4.size() == 0) {
					if (loadDataTask != null) {
						loadDataTask.cancel(true);
						loadDataTask = null;
					}
					loadDataTask = new LoadDataTask();
					loadDataTask.execute(3);
				}
			}
		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Passed to setCurrentItem; the pager's page-change listener then does the tab switch and
		 * loading.
		 */
		int index;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {

			if (mPager != null)
				mPager.setCurrentItem(index);
		}
	}

	/**
	 * Called from doInBackground on a worker thread and needs categorys to be set. For index 1
	 * with mPage1 = 2, an empty keyword and pagesize 10, the parameters are
	 * community_id=<community>&category_id=<id of categorys[1]>&contact=&page=2&pagesize=10.
	 */
	public String[] getData(int index) {

		String category_id = categorys.get(index).getId();

		int page;

		if (index == 0)
			page = mPage0;
		else if (index == 1)
			page = mPage1;
		else if (index == 2)
			page = mPage2;
		else
			page = mPage3;

		// encode into a local copy so later pages don't encode the keyword again
		String encodedContact = contact;
		if (contact != null && !"".equals(contact)) {
			try {
				// If encoding throws, encodedContact keeps the raw keyword and that is sent.
				encodedContact = URLEncoder.encode(contact, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String getUri = "/1.0/notify";
		String getParams = "community_id=" + communityId + "&category_id="
				+ category_id + "&contact=" + encodedContact + "&page=" + page
				+ "&pagesize=" + pagesize;
		String[] response = mWeb.get(getUri, getParams);
		return response;
	}

	/**
	 * Takes one tab index from 0 to 3. doInBackground binds that tab's view, list, adapter and
	 * current page, then fetches and parses into rows, and onPostExecute appends them. Each load
	 * needs a new instance, because an AsyncTask runs only once.
	 */
	public class LoadDataTask extends AsyncTask<Integer, Integer, String[]> {

		private PullToRefreshListView mPull;

		List<NotificationEntry> list;

		NotificationAdapter notificationAdapter;

		// Rows parsed in the background; they are added to list on the UI thread.
		List<NotificationEntry> rows = new ArrayList<NotificationEntry>();

		// The page number this task requested.
		int page;

		@Override
		protected String[] doInBackground(Integer... paramsR) {
			switch (paramsR[0]) {
			case 0:
				mPull = mPull0;
				list = list1;
				notificationAdapter = adapter1;
				// Captured so that rollBackPage undoes only this task's own increment.
				page = mPage0;
				break;
			case 1:
				mPull = mPull1;
				list = list2;
				notificationAdapter = adapter2;
				page = mPage1;
				break;
			case 2:
				mPull = mPull2;
				list = list3;
				notificationAdapter = adapter3;
				page = mPage2;
				break;

			case 3:
				mPull = mPull3;
				list = list4;
				notificationAdapter = adapter4;
				page = mPage3;
				break;
			}

			String[] response = getData(paramsR[0]);
			if (response != null) {
				if (Integer.parseInt(response[0]) == 200) {
					String result = response[1];
					try {
						// Every item needs id, contact, categoryName and create_time; one missing
						// field throws, so the whole page returns null and its page number is
						// rolled back.
						JSONObject jsonResult = new JSONObject(result);
						JSONArray jsonArray = new JSONArray(jsonResult
								.getString("notifies"));
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonItem = jsonArray
										.optJSONObject(i);
								int id = jsonItem.getInt("id");
								// This local contact hides the search keyword field only inside
								// the loop.
								String contact = jsonItem.getString("contact");
								String categoryName = jsonItem
										.getString("categoryName");
								long create_time = jsonItem
										.getLong("create_time");

								rows.add(new NotificationEntry(id, contact,
										categoryName, create_time));

							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}

					// After a 200 response that parsed, the result is reduced to the status
					// alone. onPostExecute only checks result[0].
					response = new String[] { "200" };
				}
			}

			return response;
		}

		/**
		 * onRefreshComplete runs on every outcome so the pull indicator stops. The adapter is
		 * attached once, after the first 200.
		 */
		protected void onPostExecute(String[] result) {
			mPull.onRefreshComplete();
			if (result != null && "200".equals(result[0])) {
				// rows is filled on the worker thread, and the shared list is changed only here on
				// the UI thread before the adapter is notified.
				list.addAll(rows);
				if (mPull.getRefreshableView().getAdapter() == null)
					mPull.setAdapter(notificationAdapter);
				notificationAdapter.notifyDataSetChanged();

			} else {
				rollBackPage();
			}

		}

		@Override
		protected void onCancelled() {
			if (mPull != null) {
				mPull.onRefreshComplete();
				rollBackPage();
			}
		}

		/**
		 * Rolls back only when page is above 1 and the tab's counter still equals the captured
		 * page. If a pull moves mPage1 from 3 to 4 and then cancels the page-3 task, 4 ≠ 3 and
		 * nothing changes; after a search resets the counter to 1, it stays 1.
		 */
		private void rollBackPage() {
			if (page <= 1)
				return;
			if (mPull == mPull0 && mPage0 == page)
				mPage0--;
			else if (mPull == mPull1 && mPage1 == page)
				mPage1--;
			else if (mPull == mPull2 && mPage2 == page)
				mPage2--;
			else if (mPull == mPull3 && mPage3 == page)
				mPage3--;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent session hooks, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * id is sent as category_id and name becomes the label of the matching tab button.
	 */
	public class Categorys {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Categorys(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	@Override
	void backClicked() {
		this.isBackAllowed = true;
	}

	/**
	 * Runs getnotifyCategory off the UI thread. On success it labels the four buttons from
	 * categorys 0 to 3 and builds the pager; on failure it shows a message and the pager is never
	 * built, so no list appears.
	 */
	class GetNoCategoryTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return getnotifyCategory();
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				mBn0.setText(categorys.get(0).getName());
				mBn1.setText(categorys.get(1).getName());
				mBn2.setText(categorys.get(2).getName());
				mBn3.setText(categorys.get(3).getName());
				initViewPager();
			} else {
				ToastHelper.showMsg(NotificationActivity.this,
						R.string.notificationactivity_msg_4, false);

			}
		}
	};
}
