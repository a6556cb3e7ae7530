/*
 * Shows a card-store entry the user has not joined yet, with a two-page pager of QR-code and
 * details fragments, and lets the user join it. initData reads the "CardStoreResp" and "CardType"
 * extras and calls prepareView only when a card was passed; otherwise it shows a no-data message.
 * The right button runs addMember, which asks for confirmation in a dialog and then calls
 * TransactionService.addCard. On success it broadcasts "ACTION_ADD_CARD" locally, returns
 * RESULT_OK and finishes.
 */
package cn.net.renrelin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.adapter.ViewPagerAdapter;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.fragment.NotCardDetailsFragment;
import com.lantebex.weitown.fragment.NotCardQRcodeFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotCardDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
    private static final String TAG = "NotCardDetailsActivity";

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private RelativeLayout layout_remind;
    private ImageView iv_guidance,iv_remind_cancel;
    private TextView tv_card_title,tv_no_online_card_info,tv_remind;

    private Button btn_back,btn_right;

    private List<Fragment> list = new ArrayList<Fragment>();

    private NotCardDetailsFragment cardDetailsFragment;
    private NotCardQRcodeFragment cardQRCodeFragment;

    /**
     * Index of the last selected page; it stays -1 until the pager reports a selection.
     */
    private int pageindex = -1;

    private String cardType;

    private boolean isHasBadge = false;

    private CardStoreResp cardResp;

    private TransactionService transactionService;
    private LocalBroadcastManager mLocalBroadcastManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.not_card_details_activity);


	initData();

    }

    private void initData(){
	Intent intent = getIntent();
	cardResp = (CardStoreResp) intent.getSerializableExtra("CardStoreResp");
	cardType = intent.getStringExtra("CardType");

	btn_back = (Button)findViewById(R.id.btn_back);
	btn_back.setOnClickListener(this);

	btn_right = (Button)findViewById(R.id.btn_right);

	tv_no_online_card_info = (TextView)findViewById(R.id.tv_no_online_card_info);
	tv_no_online_card_info.setText(getResources().getString(R.string.card_details_no_data));

	if(cardResp!=null){

	    prepareView();
	}else{
	    tv_no_online_card_info.setVisibility(View.VISIBLE);
	    // INVISIBLE hides the join button while keeping its space in the layout.
	    btn_right.setVisibility(View.INVISIBLE);
	}


    }


    private void prepareView(){

	tv_no_online_card_info.setVisibility(View.GONE);
	btn_right.setVisibility(View.VISIBLE);
	btn_right.setOnClickListener(this);
	layout_remind =(RelativeLayout)findViewById(R.id.layout_remind);
	tv_remind = (TextView)findViewById(R.id.tv_remind);
	iv_remind_cancel = (ImageView)findViewById(R.id.iv_remind_cancel);
	iv_remind_cancel.setOnClickListener(this);
	// A "RecommendCard" type gets one button label and a reminder banner; any other or missing
	// type gets the other label and no banner.
	if("RecommendCard".equals(cardType)){
	    btn_right.setText("领卡");
	    layout_remind.setVisibility(View.VISIBLE);
	    // A null discount, balance or points value falls back to "0.0", "0.00" or "0", so the
	    // banner never shows the text null.
	    tv_remind.setText("商户"+cardResp.getName()+"会员卡折扣"+(cardResp.getDiscounts()!=null?cardResp.getDiscounts():"0.0")+"," +
		    "余额"+(cardResp.getAmounts()!=null?cardResp.getAmounts():"0.00") +"," +getResources().getString(R.string.card_details_point) +(cardResp.getPoints()!=null?cardResp.getPoints():"0")+","+"赶快来领取吧？");
	}else{
	    btn_right.setText("加入会员");
	    layout_remind.setVisibility(View.GONE);
	}
	tv_card_title = (TextView)findViewById(R.id.tv_card_title);
	tv_card_title.setText(cardResp.getName());
	viewPager = (ViewPager)findViewById(R.id.viewpager);
	cardQRCodeFragment = new NotCardQRcodeFragment();
	cardDetailsFragment = new NotCardDetailsFragment();
	// The add order fixes the pages: the QR-code fragment sits at index 0 and the details fragment
	// at index 1.
	list.add(cardQRCodeFragment);
	list.add(cardDetailsFragment);
	adapter = new ViewPagerAdapter(getSupportFragmentManager() , list);
	viewPager.setAdapter(adapter);
	// A limit of 2 keeps both pages alive, so neither fragment is destroyed while the other one is
	// shown.
	viewPager.setOffscreenPageLimit(2);
	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	    @Override
	    public void onPageSelected(int arg0) {
		// Selecting page 0 calls slideIsvisibility on the details fragment and page 1 calls it on
		// the QR-code fragment, so with two pages each call goes to the page just left.
		pageindex = arg0;
		if(pageindex == 0){
		    cardDetailsFragment.slideIsvisibility();
		}else if(pageindex == 1){
		    cardQRCodeFragment.slideIsvisibility();
		}
		if(arg0 == 0){
		    // Logs a MobclickAgent event for the selected page, with the page as the label.
		    MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage", "第一页");
		}else if(arg0 == 1){
		    MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage", "第二页");
		}else if(arg0 == 2){
		    MobclickAgent.onEvent(getApplicationContext(), "cardDetailPage", "第三页");
		}

	    }
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {

	    }

	    @Override
	    public void onPageScrollStateChanged(int arg0) {

	    }
	    });
	    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_back:
	    if(isHasBadge){
		setResult(RESULT_OK);
	    	}else{
		    setResult(RESULT_CANCELED);
		}
	    finish();
	    break;
	case R.id.btn_right:
	    // The analytics label records whether the join came from a recommended card or from a
	    // card-store search.
	    if("RecommendCard".equals(cardType)){
		MobclickAgent.onEvent(getApplicationContext(), "addCard", "推荐卡领卡");
	    }else{
		MobclickAgent.onEvent(getApplicationContext(), "addCard", "卡库搜索加会员卡");
	    }

	    addMember(cardResp);
	    break;
	case R.id.iv_remind_cancel:
	    layout_remind.setVisibility(View.GONE);
	    break;
	default:
	    break;
	}
    }


    /**
     * Does nothing when store, bid or the card id is null; otherwise it asks for confirmation
     * before any request is sent.
     */
    private void addMember(CardStoreResp store) {
	if(store!=null){
	    final String name = store.getName();
	    final String bid = store.getBid();
	    final String cardid = store.getBizcard().getCardid();
	    if(bid!=null&&cardid!=null){
		Dialog dialog = new AlertDialog.Builder(this)
		.setMessage("确定添加"+name+"会员卡?")
		.setTitle(getResources().getString(R.string.discount_coupon_details_activity_remind))
		.setPositiveButton(getResources().getString(R.string.btn_Ensure), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog,int which) {
			// The service is created on the first confirmed join and reused for later ones.
			if(transactionService==null){
			    transactionService = new TransactionService(getApplicationContext());
			}
			showLoading(getResources().getString(R.string.txt_being_processed));
			transactionService.addCard(cardid, bid ,"-1" ,new PostRecordResponseListener() {

			    @Override
			    public void onFinish(String succString) {

				hideLoading();
				// The broadcast and RESULT_OK both happen before finish, so the caller sees the
				// join as succeeded; on failure the screen stays open for another try.
				ToastHelper.showMsg(NotCardDetailsActivity.this, succString,true);
				sendNotification();
				setResult(RESULT_OK);
				finish();
			    }

			    @Override
			    public void onFailed(String failString) {

				hideLoading();
				ToastHelper.showMsg(NotCardDetailsActivity.this, failString,true);

			    }
			});
		    }
		}).setNegativeButton(getResources().getString(R.string.btn_Cancel), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog,int which) {
			dialog.dismiss();
		    }
		}).create();

		dialog.show();
	    }
	}
    }


    /**
     * LocalBroadcastManager delivers only to receivers registered with it inside this app's
     * process; the manager is fetched once and then cached.
     */
    private void sendNotification(){
	if(mLocalBroadcastManager == null)
	    mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	Intent intent = new Intent();
	intent.setAction("ACTION_ADD_CARD");
	mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the card passed in the intent, or null when none was passed.
     */
    public CardStoreResp getCardResp(){
	return this.cardResp;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int arg0) {

    }
    @Override
    protected void onDestroy() {
        // The loading indicator is hidden before super.onDestroy tears the activity down.
        if (isShowingLoading()) {
	    Log.e(TAG, "hideLoading");
	    hideLoading();
	}
	super.onDestroy();
    }

    @Override
    public void backClicked() {
        // A back press while loading only hides the indicator; isBackAllowed is set true only when
        // nothing is loading.
        if (isShowingLoading()) {
	    Log.e(TAG, "hideLoading");
	    hideLoading();
	} else {
	    isBackAllowed = true;
	}
    }
}
