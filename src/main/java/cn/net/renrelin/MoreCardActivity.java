/*
 * Lists the user's saved cards in a swipeable list, starting from the copy cached in
 * SharedPreferences under the current account's id. datas is handed to the adapter and indexed by
 * its positions. Swipe actions call HomeService to favorite, unfavorite or delete a card, and each
 * success updates datas, notifies the adapter and writes datas back to the cache. Tapping a row
 * opens CardNewDetailsActivity for a result; on return, that card's unread count is reloaded from
 * BadgeHelper and the list is re-sorted. getWebCardList instead replaces the list from
 * CardService, converting each record through changeCardType.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.app.entity.CardListResp;
import com.lantebex.app.entity.CardStoreBizCardResp;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.SortUtilHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.HomeService;
import com.lantebex.app.wcf.listener.FavOrDelBtnOnClickListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.SlideListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *  more_card_activity
 */
public class MoreCardActivity extends BaseActivity implements  
		View.OnClickListener {

	private static final String TAG = "MoreCardActivity";
	/**
	 * Request code for the card details screen, matched in onActivityResult.
	 */
	private static final int INTENT_ACTION_OPEN_CARDDETAIL = 1;
	private Button btnBack;
	private LinearLayout li_no_card ;
	/**
	 * Row data for the adapter. Positions from item clicks and swipe callbacks index into it, and
	 * each change is followed by notifyDataSetChanged and usually by a cache save keyed by the
	 * account id.
	 */
	private ArrayList<CardStoreResp> datas = new ArrayList<CardStoreResp>();
	private ColourAccount account;
	private HomeCardListAdapter adapter;
	private TextView txt_title;
	private SlideListView mSlideListView2;
	private DisplayImageOptions options;
	private HomeService homeService;
	private BadgeHelper badgeHelper;
	private CardService cardService;
	/**
	 * The card opened last, kept so that onActivityResult knows which card's badge count to
	 * refresh.
	 */
	private CardStoreResp cardStoreResp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_card_activity);
		// prepareView must run first, because getCacheCardList reads account and fills the adapter
		// that prepareView sets up.
		prepareView();
		// 加载缓存的卡列表
		getCacheCardList();
	}

	private void prepareView() {
		account = SharePreferenceHelper
				.getColourAccount(getApplicationContext());
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("更多");
		findViewById(R.id.tv_search).setOnClickListener(this);
		
		// The same placeholder image is used while loading, for an empty URI and on failure;
		// loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder2)
				.showImageForEmptyUri(R.drawable.placeholder2)
				.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		li_no_card = (LinearLayout) findViewById(R.id.li_no_card);
		li_no_card.setVisibility(View.GONE);
		mSlideListView2 = (SlideListView) findViewById(R.id.slideListView2);
		mSlideListView2.initSlideMode(SlideListView.MOD_RIGHT);
		adapter =  new HomeCardListAdapter(this, datas, options,
				imageLoader);
		adapter
				.setFavOrDelOnClick(new FavOrDelBtnOnClickListener() {

					@Override
					public void favIconOnClick(int position) {
						// Only isfav "0" counts as not yet favorited; any other value, including
						// null, takes the remove path. The row slides back right away, before the
						// request returns.
						if ("0".equalsIgnoreCase(datas.get(position)
								.getIsfav())) {
							addToFav(datas.get(position), position);
						} else {
							removeFromFav(datas.get(position), position);
						}
						mSlideListView2.slideBack();
					}

					@Override
					public void delIconOnClick(int position) {
						delCard(datas.get(position), position);
						mSlideListView2.slideBack();
					}
				});
		mSlideListView2.setAdapter(adapter);
		mSlideListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				skipIntent(position);
			}
		});
	}

	/**
	 * Loads nothing when no account is stored. Otherwise the list is cleared and refilled from the
	 * cache, and an empty or missing cache shows the no-card view.
	 */
	private void getCacheCardList() {
		if (account!=null){
			datas.clear();
			List<CardStoreResp> results = SharePreferenceHelper.GetCardListResp(
					MoreCardActivity.this, account.getId());
			if (results != null && results.size() > 0) {
				li_no_card.setVisibility(View.GONE);
				adapter.setIsnullCard(false);
				mSlideListView2
						.initSlideMode(SlideListView.MOD_RIGHT);
				datas.addAll(results);
				adapter.notifyDataSetChanged();
				if (account!=null){
					SharePreferenceHelper.saveCardListResp(MoreCardActivity.this, datas,account.getId());
				}
				
			} else {
				li_no_card.setVisibility(View.VISIBLE);
			}
		}
		
	}


	// 跳转到卡片详情
	private void skipIntent(int position) {
		Intent intent = new Intent();
		cardStoreResp=datas.get(position);
		// The card's bizcard must be non-null here, because its card id is the only extra passed
		// to the details screen.
		String cardid =datas.get(position).getBizcard().getCardid();
		intent.setClass(this, CardNewDetailsActivity.class);
		intent.putExtra("cardid", cardid);
		// Started for a result so that onActivityResult can refresh this card's badge count on
		// return.
		startActivityForResult(intent,INTENT_ACTION_OPEN_CARDDETAIL);
	}
	
	private void addToFav(CardStoreResp card, final int position) {
		//收藏卡
		if (card != null) {
			String cardid =card.getBizcard().getCardid();
			// The card type "2" is sent unchanged, the same as in removeFromFav.
			String cardtype = "2";
			if(homeService == null){
				homeService = new HomeService(this);
			}
			homeService.addCard(cardid, cardtype,new PostRecordResponseListener(){

				@Override
				public void onFinish(String succString) {
				
					// 更新
					datas.get(position).setIsfav("1");
			
					adapter.notifyDataSetChanged();
					SharePreferenceHelper.saveCardListResp(getApplicationContext(), datas, account.getId());
				}

				@Override
				public void onFailed(String failString) {
					ToastHelper.showMsg(MoreCardActivity.this, failString, false);
				}
				});
		}
	}

	private void removeFromFav(CardStoreResp card, final int position) {
		// The analytics event is recorded before the request is sent, so it is logged whether or
		// not the removal succeeds.
		MobclickAgent.onEvent(this, "collectCardRemove");
		if (card != null) {
			String cardid =card.getBizcard().getCardid();
			String cardtype = "2";
			if(homeService == null){
				homeService = new HomeService(this);
			}
			homeService.removeCard(cardid, cardtype,new PostRecordResponseListener(){
				
				@Override
				public void onFinish(String succString) {
					datas.get(position).setIsfav("0");
					adapter.notifyDataSetChanged();
					SharePreferenceHelper.saveCardListResp(getApplicationContext(), datas, account.getId());
				}


				@Override
				public void onFailed(String failString) {
					ToastHelper.showMsg(MoreCardActivity.this, failString, false);				
				}
			});
		}
	}
	
	private void delCard(CardStoreResp card, final int position) {
		if (card != null) {
			
			String cardId =card.getBizcard().getCardid();
			if(homeService == null){
				homeService = new HomeService(this);
			}
			// The row is removed by its position only after the server confirms. The list is then
			// re-saved, and the empty view is toggled by the new size.
			homeService.removeOnlineCard(cardId,new PostRecordResponseListener(){
				
				@Override
				public void onFinish(String succString) {
					datas.remove(position);
					adapter.notifyDataSetChanged();
					SharePreferenceHelper.saveCardListResp(getApplicationContext(), datas, account.getId());
					if (datas.size()>0){
						li_no_card .setVisibility(View.GONE);	
					}else{
						li_no_card.setVisibility(View.VISIBLE);							
					}
					// Shows the server's success text after the list has been updated.
					ToastHelper.showMsg(MoreCardActivity.this,succString, false);
				}

				@Override
				public void onFailed(String failString) {
					hideLoading();	
					ToastHelper.showMsg(MoreCardActivity.this,failString, false);
				}
			});
		}
	}

	/**
	 * Each successful call clears datas and refills it with the converted server list. A null or
	 * empty result leaves the list cleared and shows the no-card view.
	 */
	public void getWebCardList() {
		if(cardService == null){
			cardService = new CardService(this);
		}
		cardService.getCardList(new GetOneRecordListener<List<CardListResp>>() {

			@Override
			public void onFailed(String errorMsg) {
				hideLoading();
			}

			@Override
			public void onFinish(List<CardListResp> results) {			
				hideLoading();
				datas.clear();
				if (results != null && results.size() > 0) {
					li_no_card.setVisibility(View.GONE);					
					List<CardStoreResp> cardStoreResps =	changeCardType(results);
					datas.addAll(cardStoreResps);	
					adapter.notifyDataSetChanged();
					if (account!=null){
						SharePreferenceHelper.saveCardListResp(MoreCardActivity.this,datas, account.getId());
					}
				}else{
					li_no_card.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds one CardStoreResp, with a nested CardStoreBizCardResp, for each server record,
	 * copying ids, names, images, balances, memo and the favorite flag. The push count is the
	 * badge total for that card id, or 0 when there is no badge. The list is then sorted on the
	 * "pushcount" property with the flag false.
	 */
	private List<CardStoreResp> changeCardType(List<CardListResp> data) {
		CheckMsgResp checkMsgResp;
		List<CardStoreResp> results = new ArrayList<CardStoreResp>();
		for (CardListResp cardListResp : data) {
			checkMsgResp= badgeHelper.getBadge(cardListResp.getCardid());
			CardStoreResp cardStoreResp = new CardStoreResp();
			CardStoreBizCardResp carBizCardResp = new CardStoreBizCardResp();
			carBizCardResp.setBid(cardListResp.getBid());
			carBizCardResp.setCardname(cardListResp.getCardname());
			carBizCardResp.setCardid(cardListResp.getCardid());
			carBizCardResp.setFrontimageurl(cardListResp.getFrontimageurl());
			carBizCardResp.setBackimageurl(cardListResp.getBackimageurl());
			carBizCardResp.setModifiedtime(cardListResp.getUpdatetimes());
			cardStoreResp.setBizcard(carBizCardResp);
			cardStoreResp.setBid(cardListResp.getBid());
			cardStoreResp.setCardnum(cardListResp.getCardnum());
			cardStoreResp.setName(cardListResp.getCardname());
			cardStoreResp.setAmounts(cardListResp.getAmounts());
			cardStoreResp.setDiscounts(cardListResp.getDiscounts());
			cardStoreResp.setPoints(cardListResp.getPoints());
			cardStoreResp.setMemo(cardListResp.getBizmemo());
			cardStoreResp.setIsfav(cardListResp.getIsfav());
			if (checkMsgResp!=null){
				cardStoreResp.setPushcount(checkMsgResp.getTotal());
			}else{
				cardStoreResp.setPushcount(0);
			}
			results.add(cardStoreResp);

		}

		SortUtilHelper.anyProperSort(results, "pushcount", false);
		return results;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			Intent searchIntent = new Intent(MoreCardActivity.this,
					SearchCardActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int pushcount=0;
		// Runs for the details request whatever the result code is.
		if (requestCode == INTENT_ACTION_OPEN_CARDDETAIL) {
			if (badgeHelper==null){
				badgeHelper= BadgeHelper.getBadgeHelper();
			}
			
			if (cardStoreResp!=null){
				// The badge total for the opened card, or 0 when there is no badge, is written to
				// every row whose card id matches case-insensitively. The list is then re-sorted
				// so that the order again follows push count.
				CheckMsgResp checkMsgResp=badgeHelper.getBadge(cardStoreResp.getBizcard().getCardid());
				if (checkMsgResp!=null){
					pushcount=checkMsgResp.getTotal();
				}			
				for (CardStoreResp cardStoreResp1:datas) {
					if (cardStoreResp.getBizcard().getCardid().equalsIgnoreCase(cardStoreResp1.getBizcard().getCardid())){
						cardStoreResp1.setPushcount(pushcount);
					}
				}
				
				SortUtilHelper.anyProperSort(datas, "pushcount", false);
				adapter.notifyDataSetChanged();
			}
			
			
			// MainActivity is reached through the application singleton and may be null. Its
			// new-coupon tag is refreshed on every return, while unread counts are recounted only
			// when the details screen returned isread true.
			MainActivity mainActivity = CaldaVoApplication.getInstance().mainActivity;
			if(mainActivity!=null){
				mainActivity.showCouponNewTag();
				if(data!=null && data.getBooleanExtra("isread", false)){
					mainActivity.countUnRead();
				}
			}
		} 
	}
	/**
	 * Always allows leaving and reports RESULT_OK to the caller.
	 */
	@Override
	void backClicked() {
		isBackAllowed = true;	
		setResult(RESULT_OK);
	}

}
