/*
 * Card search screen that offers three ways to start a search: a hot-keyword list, this account's
 * saved search history, and a text box. The hot keywords come from CardService, and the history is
 * read from shared preferences under the account's cid. Each path opens SearchCardListActivity
 * with the key and an index: 0 for hot keywords, 1 for history, 2 for typed text. When that screen
 * returns RESULT_OK, the history is re-read from preferences. prepareView must run first because
 * it creates the lists and adapters that prepareData and searchHotKey fill.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.SearchCardHistoryAdapter;
import com.lantebex.app.adapter.SearchCardTopAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.TopSearchResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索Activity
 */
public class SearchCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One request code serves all three ways of opening the result list.
	 */
	private final static int INTENT_SEARCHCARD = 1;
	/**
	 * 按钮 img_del 清空搜索历史按钮 btn_search搜索按钮
	 */
	private ImageView img_del;
	/**
	 * edit_search 编辑框
	 */
	private EditText et_content;
	private Button btn_search;
	private ListView majority_listview;
	private ListView history_listview;

	private SearchCardHistoryAdapter searchCardHistoryAdapter;
	private SearchCardTopAdapter searchCardJorityAdapter;
	/**
	 * The adapter holds this same list, so it is changed in place and then notified rather than
	 * replaced.
	 */
	private List<String> historyList;
	private List<TopSearchResp> majorityList;
	private CardService cardService;
	/**
	 * Null when no account is stored. History is then neither loaded nor cleared, but hot keywords
	 * are still fetched.
	 */
	private Account account;

	private TextView txt_title;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_card_activity);
		prepareView();
		prepareData();

		searchHotKey();
	}

	private void prepareData() {
		if (account == null) {
			return;
		}
		// History is stored per account under its cid, so each account sees only its own entries.
		List<String> arrays = SharePreferenceHelper.getStringList(getApplicationContext(),
				account.getCid()); // 取出搜索历史
		if (arrays != null) {
			historyList.addAll(arrays);
			searchCardHistoryAdapter.notifyDataSetChanged();
		}
	}

	private void searchHotKey() {
		if (cardService == null)
			cardService = new CardService(getApplicationContext());

		// Non-null data replaces the whole hot list. Null data or a failure leaves the list as it
		// was, which is empty on first load.
		cardService.topSearch("6", new GetOneRecordListener<List<TopSearchResp>>() {
			@Override
			public void onFinish(List<TopSearchResp> data) {
				if (data != null) {
					majorityList.clear();
					majorityList.addAll(data);
					searchCardJorityAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(String Message) {
			}
		});
	}

	private void prepareView() {
		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		historyList = new ArrayList<String>();
		majorityList = new ArrayList<TopSearchResp>();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("搜索");
		img_del = (ImageView) findViewById(R.id.img_del);
		img_del.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.edit_search);
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					setIntentKey();
				}
				// Returning true consumes every editor action, but only the IME search action
				// starts a search.
				return true;
			}
		});
		searchCardHistoryAdapter = new SearchCardHistoryAdapter(getApplicationContext(), historyList);
		searchCardJorityAdapter = new SearchCardTopAdapter(getApplicationContext(), majorityList);
		majority_listview = (ListView) findViewById(R.id.majority_listview);
		majority_listview.setAdapter(searchCardJorityAdapter);
		majority_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SearchCardActivity.this, SearchCardListActivity.class);
				// Index 0 marks a hot keyword, 1 a history entry and 2 typed text.
				intent.putExtra("key", majorityList.get(arg2).getKey());
				intent.putExtra("index", 0);
				startActivityForResult(intent, INTENT_SEARCHCARD);
			}
		});
		history_listview = (ListView) findViewById(R.id.history_listview);
		history_listview.setAdapter(searchCardHistoryAdapter);
		history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SearchCardActivity.this, SearchCardListActivity.class);
				intent.putExtra("key", historyList.get(arg2));
				intent.putExtra("index", 1);
				startActivityForResult(intent, INTENT_SEARCHCARD);
			}
		});
	}

	private void setIntentKey() {
		String key = et_content.getText().toString();
		// Empty input shows a toast and opens nothing. This screen never writes the typed key into
		// history itself.
		if (StringUtils.isEmpty(key)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入搜索关键字", false);
			return;
		}

		Intent intent = new Intent(this, SearchCardListActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("index", 2);
		startActivityForResult(intent, INTENT_SEARCHCARD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_SEARCHCARD && resultCode == RESULT_OK) {
			if (account != null) {
				searchCardHistoryAdapter.notifyDataSetChanged();
				List<String> arrays = SharePreferenceHelper.getStringList(getApplicationContext(),
						account.getCid());
				if (arrays != null) {
					// The list is cleared before adding so stored entries are not shown twice. A
					// null stored list keeps the current entries.
					historyList.clear();
					historyList.addAll(arrays);
					searchCardHistoryAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_search:
			setIntentKey();
			break;
		case R.id.img_del:
			if (account != null) {
				// Storage is written only when entries are shown. Saving an empty list replaces
				// this account's stored history.
				if (historyList != null && historyList.size() > 0) {
					// 清空保存的搜索历史
					SharePreferenceHelper.saveStringList(getApplicationContext(), new ArrayList<String>(),
							account.getCid());
					historyList.clear();
					searchCardHistoryAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// A back press while loading only hides the indicator. Otherwise it sets isBackAllowed.
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}

}
