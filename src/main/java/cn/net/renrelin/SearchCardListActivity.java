/*
 * Searches card stores by keyword and shows the results in a pull-to-refresh list, opening a
 * detail screen for a tapped entry. onCreate builds the views, reads an initial keyword and an
 * index from the launching Intent, then calls searchStore. searchStore only hides the loading
 * indicator when the keyword is empty. Otherwise it pages through results with last_id as a
 * cursor: "0" asks for the first page and clears the list, and each non-empty page moves last_id
 * forward for the next pull-up. Only searches started from the text box set index to 2, which adds
 * the keyword to a per-account history, after which RESULT_OK is returned on exit.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.SearchCardListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.inputMethodHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SearchCardListActivity extends BaseActivity implements  View.OnClickListener{

	private Button btn_contact,btnBack;
	private TextView txt_title;// 标题
	private EditText et_content;// 文本内容
	/**
	 * Shared list backing the adapter; searchStore clears and appends to it in place, and the
	 * adapter shows changes after notifyDataSetChanged.
	 */
	private List<CardStoreResp> cardList;// 名片
	private SearchCardListAdapter adapter;// 适配器
	private PullToRefreshListView mPullRefreshListView;
	private ListView card_listview;
	/**
	 * Last tapped entry, kept so onActivityResult can match it by bid when a detail screen
	 * returns.
	 */
	private CardStoreResp cardStoreResp;
	private DisplayImageOptions options;
	private CardService service;
	private String skeys="";//搜索关键字
	/**** 请求参数 */
	private String last_id = "0";
	private String pagesize = "20";
	/**
	 * Search origin: the Intent's "index" extra (0 if absent), or 2 after keySearch. The history
	 * is written only when it equals 2.
	 */
	private int index=0;
	private static final int INTENT_ACTION_OPEN_CARDDETAIL = 1;
	private static final int INTENT_ACTION_OPEN_NOTCARDDETAIL=2;
	private Account account;
	/**
	 * Set once a keyword is written to history; both back paths then report RESULT_OK.
	 */
	private boolean ishistoryList=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_card_new_activity);
		
		prepareView();
		initData();
		searchStore();
		

	}

	private void initData() {
		Intent intent=getIntent();
		// When the Intent carries no "key", skeys becomes null and the following searchStore call
		// returns without a request.
		skeys=intent.getStringExtra("key");
		index=intent.getIntExtra("index", 0);
		if (skeys!=null) {
			et_content.setText(skeys);
			showLoading("加载中...");
		}
		
		
	}

	private void prepareView() {
		cardList = new ArrayList<CardStoreResp>();
		account=SharePreferenceHelper.GetAccount(getApplicationContext());
		btnBack=(Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);		
		txt_title=(TextView) findViewById(R.id.txt_title);
		txt_title.setText("搜索");
		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);
		et_content=(EditText) findViewById(R.id.edit_search);

		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only editor action id 3 starts a search; returning true marks every action as
				// handled.
				if (actionId == 3) {

					keySearch();
				}
				return true;
			}
		});
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();

		adapter = new SearchCardListAdapter(this.getApplicationContext(),
				cardList, options, imageLoader);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		card_listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						// Resetting the cursor makes the next response replace the list rather
						// than extend it.
						last_id = "0";
						searchStore();
					}
					
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						searchStore();
					}
				});
		TextView tv = new TextView(this.getApplicationContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText("暂无数据");
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		card_listview.setAdapter(adapter);
		card_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list reports one leading row ahead of the data, so one is subtracted to
				// index cardList.
				skipIntent(arg2 -1);
			}
			
		});

	}

	
	private void skipIntent(int position) {
		cardStoreResp=(CardStoreResp) cardList.get(position);
		if (cardStoreResp!=null&&cardStoreResp.getCardnum()!=null) {
			// cardnum must parse as an integer. A positive count opens the card detail screen by
			// cardid; zero or less passes the whole entry to the not-card screen.
			int cardnum=Integer.valueOf(cardStoreResp.getCardnum());
			Intent intent=new Intent();
			String cardid=cardList.get(position).getBizcard().getCardid();
			if (cardnum>0){
				intent.setClass(SearchCardListActivity.this,CardNewDetailsActivity.class);
				intent.putExtra("cardid", cardid);
				startActivityForResult(intent, INTENT_ACTION_OPEN_CARDDETAIL);
			}else{
				intent.setClass(SearchCardListActivity.this,NotCardDetailsActivity.class);
				intent.putExtra("CardStoreResp",cardList.get(position));
				intent.putExtra("CardType","CardStore");
				startActivityForResult(intent, INTENT_ACTION_OPEN_NOTCARDDETAIL);
			}
		}				
	}

	private void keySearch(){
		skeys=et_content.getText().toString();
		if (StringUtils.isEmpty(skeys)) {
			ToastHelper.showMsg(this.getApplicationContext(), "请输入搜索关键字", false);
		} else {
			// New keyword: start from the first page and mark the search as user-entered so its
			// keyword is saved to history.
			last_id = "0";
			index=2;
			this.searchStore();
		}
	}

	private void searchStore() {
		if (StringUtils.isEmpty(skeys)) {
			if (this.isShowingLoading()) {
				this.hideLoading();
			}

			return;
		} else {
			if (service == null) {
				service = new CardService(this.getApplicationContext());
			}
			service.searchStore(last_id, "20",skeys,
					new GetListListener<CardStoreResp>() {

						@Override
						public void onFinish(List<CardStoreResp> data,
								String lastTime,String lastID) {
							SearchCardListActivity.this.hideLoading();
							
							new inputMethodHelper().inputMethod(SearchCardListActivity.this);
							
							if(index==2&&account!=null){
								List<String>list=SharePreferenceHelper.getStringList(getApplicationContext(), account.getCid());
								if (list!=null) {
									if (!list.contains(skeys)) {
										// A list already holding six or more keywords loses its
										// oldest before the new one is appended, so six entries
										// stay six. A keyword already present is not added again.
										if(list.size()>5){
											list.remove(0);
										}										
										list.add(skeys);										
									}									
								}else{
									list=new ArrayList<String>();
									list.add(skeys);
								}
								SharePreferenceHelper.saveStringList(getApplicationContext(), list, account.getCid());
								ishistoryList=true;
							}						
							// Checked before last_id is updated below, so only a first-page
							// request clears old results.
							if ("0".equals(last_id)) {
								cardList.clear();
							}
							if (data != null && data.size() > 0) {
								// An empty page leaves last_id unchanged, so the next pull-up asks
								// for the same page again.
								last_id = lastID;
							}
							cardList.addAll(data);
							adapter.notifyDataSetChanged();
							// Ends the pull gesture's spinner; onFailed does the same on errors.
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void onFailed(String Message) {
							SearchCardListActivity.this.hideLoading();
							mPullRefreshListView.onRefreshComplete();
							if (StringUtils.isNotEmpty(Message)) {
								ToastHelper.showMsg(
										SearchCardListActivity.this
												.getApplicationContext(),
										Message, false);
							}
						}
					});
		}
	}

	
	@Override
	void backClicked() {
		// While loading, a back press only dismisses the indicator and the screen stays.
		if (this.isShowingLoading()) {
			this.hideLoading();
			return;
		}
		if (ishistoryList) {
			setResult(RESULT_OK);
		}
		this.isBackAllowed = true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==INTENT_ACTION_OPEN_NOTCARDDETAIL&&resultCode==RESULT_OK) {
			for (CardStoreResp resp : cardList) {
				// Every entry sharing the tapped entry's bid is marked as having a card, so
				// tapping it again opens CardNewDetailsActivity.
				if(cardStoreResp.getBid().equals(resp.getBid())){
					resp.setCardnum("1");
				}				
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			// Unlike backClicked, this button finishes at once, even while a request is loading.
			if (ishistoryList) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.btn_contact:
			keySearch();
			break;
		}
	}
}
