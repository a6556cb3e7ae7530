/*
 * An Android screen for door access with two server-backed lists: the user's own applications and,
 * when the server grants the right, the authorizations the user handles. It also lets the user
 * apply for access, or grant it, by phone number. onCreate binds the views, fires the grant-flag,
 * application-history and community requests through one lazily created DoorControlService, and
 * registers local broadcasts that trigger reloads. Fetched rows are cached in applyDatas and
 * authorizationDatas, and datas, the adapter's list, is refilled from whichever cache
 * isApplyListShow selects. A panel slides down under the title bar for the apply or authorize form
 * and slides back up on the mask, on back, or after a successful submit.
 */
package cn.net.renrelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.DoorControlListAdapter;
import com.lantebex.app.adapter.SelectCommunityAdapter;
import com.lantebex.app.entity.AuthorizationListResp;
import com.lantebex.app.entity.CommunityResp;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.inputMethodHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetMutilResultListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.weitown.ui.SelectCommunityDialog;

import java.util.ArrayList;
import java.util.List;

public class DoorControlActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "DoorControlActivity";
	/**
	 * Request codes matched in onActivityResult; each must differ from the others so that each
	 * returning screen reaches its own reload branch.
	 */
	private static final int INTENT_ACTION_OPEN_AUTHORIZATION_DETAIL = 1;
    private static int INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS = 2;
    private static final int INTENT_ACTION_APPLY_FOR_DETAIL = 3;
	/**
	 * Created by whichever request method runs first; every later request reuses the same
	 * instance.
	 */
	private DoorControlService doorControlService;
    private ColourAccount account;
    private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mReceiver;

	private RelativeLayout rl_titlebar;
	private TextView tv_title;
	private LinearLayout linearlayout_popup;
	private Button btn_contact;
	private EditText et_content,et_memo;
	
	private LinearLayout linearlayout_space,li_auth_type_view;
	private TextView tv_community;
	private ImageView iv_left_arrow;
	
	private Button btn_forever,btn_1_year,btn_7_day,btn_1_day,btn_2_hour;
	
	private Button btn_ensure,btn_back,btn_help,btn_apply_for,btn_authorization,btn_apply_lsit,btn_authorization_list;
	private ImageView iv_masking;
	private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
	private LinearLayout linearlayout_view;


	/**
	 * Built around the datas instance in prepareView, so datas is always cleared and refilled in
	 * place, never replaced.
	 */
	private DoorControlListAdapter adapter;
	/**
	 * Set only from the server reply in isGranted(); onClick checks it before opening the
	 * authorization form.
	 */
	private boolean isGranted=false;
	private ArrayList<AuthorizationListResp> datas = new ArrayList<AuthorizationListResp>();
	private ArrayList<AuthorizationListResp> applyDatas = new ArrayList<AuthorizationListResp>();
	private ArrayList<AuthorizationListResp> authorizationDatas = new ArrayList<AuthorizationListResp>();
    /**
     * True shows application rows and false shows authorization rows; every loader checks it
     * before touching datas.
     */
    private boolean isApplyListShow=true;
    /**
     * These two record which form the sliding panel holds; showApplyView sets one, and
     * hideApplyView clears it.
     */
    private boolean isApplyShow=false;
    private boolean isAuthorizationShow=false;
    
    /**
     * Validity code sent with an authorization, as mapped in setTypeView: 1 forever, 2 seven days,
     * 3 one day, 4 two hours, 5 one year. The default "4" matches the two-hour button selected in
     * prepareView.
     */
    private String usertype="4";
    
    /**
     * communityList is filled once by getCommunityList. communityResp stays null until that list
     * arrives, and authorize refuses to run while it is null.
     */
    private ArrayList<CommunityResp> communityList=new ArrayList<CommunityResp>();
    private CommunityResp communityResp;
    /**
     * Index of the chosen community, passed to the dialog adapter so the current choice is marked.
     */
    private int whichCommunitySel=0;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_control_activity);
		// Views must be bound before prepareData, because its callbacks write to the adapter, the
		// refresh list and tv_community.
		prepareView();
		prepareData();
		registerNotice();
	}

	private void prepareView() {
		rl_titlebar=(RelativeLayout) findViewById(R.id.relativeLayout);
		tv_title=(TextView)findViewById(R.id.tv_title);
		linearlayout_popup=(LinearLayout)findViewById(R.id.linearlayout_popup);
		linearlayout_view=(LinearLayout)findViewById(R.id.linearlayout_view);
		linearlayout_view.setOnClickListener(this);
		
		btn_contact=(Button)findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);
		
		et_content=(EditText)findViewById(R.id.et_content);
		et_memo=(EditText)findViewById(R.id.et_memo);
		btn_ensure=(Button)findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(this);
		
		linearlayout_space=(LinearLayout)findViewById(R.id.linearlayout_space);
		li_auth_type_view=(LinearLayout)findViewById(R.id.li_auth_type_view);
		tv_community=(TextView)findViewById(R.id.tv_community);
		tv_community.setOnClickListener(this);
		iv_left_arrow=(ImageView)findViewById(R.id.iv_left_arrow);
		iv_left_arrow.setOnClickListener(this);
		
		btn_forever=(Button)findViewById(R.id.btn_forever);
		btn_forever.setOnClickListener(this);
		btn_1_year=(Button)findViewById(R.id.btn_1_year);
		btn_1_year.setOnClickListener(this);
		btn_7_day=(Button)findViewById(R.id.btn_7_day);
		btn_7_day.setOnClickListener(this);
		btn_1_day=(Button)findViewById(R.id.btn_1_day);
		btn_1_day.setOnClickListener(this);
		btn_2_hour=(Button)findViewById(R.id.btn_2_hour);
		btn_2_hour.setOnClickListener(this);
		// Starts on two hours to match the usertype default of "4".
		btn_2_hour.setSelected(true);
		
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_help=(Button)findViewById(R.id.btn_help);
		btn_help.setOnClickListener(this);
		
		btn_apply_for=(Button)findViewById(R.id.btn_apply_for);
		btn_apply_for.setOnClickListener(this);
		btn_authorization=(Button)findViewById(R.id.btn_authorization);
		btn_authorization.setOnClickListener(this);
		// The authorization list button stays hidden until isGranted receives "1".
		btn_authorization.setSelected(false);
		btn_apply_lsit=(Button)findViewById(R.id.btn_apply_lsit);
		btn_apply_lsit.setOnClickListener(this);
		btn_apply_lsit.setSelected(true);
		
		btn_authorization_list=(Button)findViewById(R.id.btn_authorization_list);
		btn_authorization_list.setOnClickListener(this);
		btn_authorization_list.setVisibility(View.GONE);
		
		iv_masking=(ImageView)findViewById(R.id.iv_masking);
		iv_masking.setOnClickListener(this);
		// The mask appears only while the panel is open, and tapping it closes the panel.
		iv_masking.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView=mPullRefreshListView.getRefreshableView();
        // Both pull directions do the same full reload of the visible list, with no paging; the
        // widget's own indicator is closed in each loader's callbacks.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

    		public void onPullDownToRefresh(
    				PullToRefreshBase<ListView> refreshView) {
                if(isApplyListShow){
                	getApplyHistoryList();
                }else{
                	getAuthorizationList(false);
                }
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
                if(isApplyListShow){
                	getApplyHistoryList();
                }else{
                	getAuthorizationList(false);
                }
			}
		});
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getResources().getString(R.string.no_data));
		tv.setTextColor(getResources().getColor(R.color.no_data_txt_color));
		tv.setTextSize(20);
		// Shown by the refresh list whenever the adapter has no rows.
		mPullRefreshListView.setEmptyView(tv);
		
		adapter=new DoorControlListAdapter(this,datas);
		adapter.setApplyListShow(isApplyListShow);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "position = "+position);
				// In authorization mode, type "1" opens the approval screen with isApprove set and
				// type "2" opens the read-only detail screen. Any other type does nothing.
				// Application rows always open the apply-for detail screen.
				AuthorizationListResp authorizationListResp = (AuthorizationListResp) listView.getItemAtPosition(position);
				if(!isApplyListShow){
					if("1".equals(authorizationListResp.getType())){
						Intent authorizerIntent = new Intent(DoorControlActivity.this, DoorControlAuthorizationApproveActivity.class);
						authorizerIntent.putExtra("authorizationListResp", authorizationListResp);
						authorizerIntent.putExtra("isApprove", true);
						startActivityForResult(authorizerIntent,INTENT_ACTION_OPEN_AUTHORIZATION_DETAIL ); 
					}else if("2".equals(authorizationListResp.getType())){
							Intent authorizerIntent = new Intent(DoorControlActivity.this, DoorControlAuthorizationDetailActivity.class);
							authorizerIntent.putExtra("authorizationListResp", authorizationListResp);
							startActivityForResult(authorizerIntent,INTENT_ACTION_OPEN_AUTHORIZATION_DETAIL ); 
					}
				}else{
					Intent authorizerIntent = new Intent(DoorControlActivity.this, DoorControlApplyforDetailActivity.class);
					authorizerIntent.putExtra("applyListResp", authorizationListResp);
					startActivityForResult(authorizerIntent,INTENT_ACTION_APPLY_FOR_DETAIL); 
				}
			}
		});
		
	}
	
	private void prepareData() {
		// The account must be loaded before getCommunityList returns, because its callback stores
		// the list under account.getId().
		account = SharePreferenceHelper.getColourAccount(getApplicationContext());
        isGranted();
        // The three requests start without waiting on one another, so their callbacks may arrive
        // in any order.
        getApplyHistoryList();
        getCommunityList();
	}
	
	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		// W91 refreshes the grant flag and the application history, and W90 silently reloads the
		// authorization list; onDestroy unregisters the receiver.
		filter.addAction("com.lantebex.weitown.notice.ACTION_W90");
		filter.addAction("com.lantebex.weitown.notice.ACTION_W91");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.lantebex.weitown.notice.ACTION_W91")){
					isGranted();
					getApplyHistoryList();
				}else if(intent.getAction().equals("com.lantebex.weitown.notice.ACTION_W90")){
					getAuthorizationList(false);
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}
	
	private void isGranted() {
		if(doorControlService==null){
			doorControlService=new DoorControlService(getApplicationContext());
		}
		// The spinner is hidden in both callbacks.
		showLoading(getString(R.string.loading_data));
		doorControlService.isGranted(new GetOneRecordListener<String>() {
			public void onFinish(String isgranted) {
				hideLoading();
				// Only the exact string "1" grants the right; null, or any other reply, clears the
				// flag and hides the authorization list button.
				if(isgranted!=null && "1".equals(isgranted)){
					isGranted=true;
					btn_authorization.setSelected(true);
					btn_authorization_list.setVisibility(View.VISIBLE);
				}else{
					isGranted=false;
					btn_authorization.setSelected(false);
					btn_authorization_list.setVisibility(View.GONE);
				}
			}
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(DoorControlActivity.this, failString  , false);
			}
		});
	}
	
	private void getApplyHistoryList() {
		if(doorControlService==null){
			doorControlService=new DoorControlService(getApplicationContext());
		}
		// This loader never shows the spinner itself but hides it in both callbacks, so it also
		// ends any spinner still up from another request.
		doorControlService.getApplyHistoryList(new GetMutilResultListener<AuthorizationListResp>() {
			public void onFinish(List<AuthorizationListResp> data, String LastTime) {
				hideLoading();
				applyDatas.clear();
				applyDatas.addAll(data);
				// The cache is always replaced, but the visible rows change only while the
				// application tab is showing.
				if(isApplyListShow){
					datas.clear();
					datas.addAll(applyDatas);
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}
			
			public void onFailed(String failString) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(DoorControlActivity.this, failString  , false);
			}
		});
	}
	
	/**
	 * Pull and broadcast reloads pass false because the pull widget has its own indicator; user
	 * actions and returns from detail screens pass true.
	 */
	private void getAuthorizationList(boolean isShowLoading) {
		if(doorControlService==null){
			doorControlService=new DoorControlService(getApplicationContext());
		}
		if(isShowLoading){
			showLoading(getString(R.string.loading_data));
		}
		doorControlService.getAuthorizationList(new GetMutilResultListener<AuthorizationListResp>() {
			public void onFinish(List<AuthorizationListResp> data, String LastTime) {
				hideLoading();
				// The authorization cache is always replaced, even by an empty result; datas is
				// refilled only while the authorization tab is shown.
				authorizationDatas.clear();
				if(data!=null){
					authorizationDatas.addAll(data);
				}
				if(!isApplyListShow){
					datas.clear();
					datas.addAll(authorizationDatas);
					adapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}
			
			public void onFailed(String failString) {
				hideLoading();
				mPullRefreshListView.onRefreshComplete();
				ToastHelper.showMsg(DoorControlActivity.this, failString  , false);
			}
		});
	}
	
//	获取小区列表
	private void getCommunityList() {
		if(doorControlService==null){
			doorControlService=new DoorControlService(getApplicationContext());
		}
		// A successful result is cached in preferences under the account id, and the first entry
		// becomes the default selection. A null or empty result leaves communityResp null.
		doorControlService.getCommunityList(new GetOneRecordListener<List<CommunityResp>>() {
			public void onFinish(List<CommunityResp> data) {
				if(data!=null && data.size()>0){
					SharePreferenceHelper.saveCommunityList(getApplicationContext(), data, account.getId());
					communityList.addAll(data);
					communityResp=communityList.get(0);
					tv_community.setText(communityResp.getName());
					// The arrow shows only when there is a choice to make, matching the size check
					// in onClick.
					if(communityList.size()>1){
						iv_left_arrow.setVisibility(View.VISIBLE);
					}else{
						iv_left_arrow.setVisibility(View.INVISIBLE);
					}
				}
			}
			// Failure is silent; communityResp stays null, and authorize will ask the user to pick
			// a community.
			public void onFailed(String Message) {
			}
		});
	}

    
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ensure:
			String keyString = et_content.getText().toString();
			// The text must be non-empty and at least 11 characters. It goes to whichever form is
			// open, and if neither flag is set the tap does nothing.
			if(StringUtils.isNotEmpty(keyString) && keyString.length()>=11){
				if(isApplyShow){
					apply(keyString);
				}else if(isAuthorizationShow){
					authorize(keyString);
				}
			}else{
				ToastHelper.showMsg(DoorControlActivity.this, getString(R.string.apply_search_bite_remind), false);
			}
			break;
		case R.id.tv_community:
		case R.id.iv_left_arrow:
			// With one community or none the selector never opens.
			if(communityList.size()>1){
				selectCommunity();
			}
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_contact:
			Intent contactIntent = new Intent(DoorControlActivity.this, SelectFriendFromContactsActivity.class);
			startActivityForResult(contactIntent, INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS );
			break;
		case R.id.btn_apply_for:
			showApplyView(true);
			break;
		case R.id.btn_authorization:
			// Users without the grant right get a toast instead of the form.
			if(isGranted){
				showApplyView(false);
			}else {
				ToastHelper.showMsg(DoorControlActivity.this, "您不具有授权权限", false);
			}
			break;
		// Switching to applications copies the cache and sends no request.
		case R.id.btn_apply_lsit:
			isApplyListShow=true;
			adapter.setApplyListShow(isApplyListShow);
			btn_apply_lsit.setSelected(true);
			btn_authorization_list.setSelected(false);
			datas.clear();
			datas.addAll(applyDatas);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_authorization_list:
			isApplyListShow=false;
			adapter.setApplyListShow(isApplyListShow);
			btn_apply_lsit.setSelected(false);
			btn_authorization_list.setSelected(true);
			datas.clear();
			// An empty cache triggers a fetch; its callback fills datas, because isApplyListShow
			// is already false. Until then the notify below shows the empty view.
			if(authorizationDatas.size()>0){
				datas.addAll(authorizationDatas);
			}else{
				getAuthorizationList(true);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_masking:
			if(isApplyShow){
				hideApplyView(true);
			}else if(isAuthorizationShow){
				hideApplyView(false);
			}
			break;
		// Each period button passes its code to setTypeView: 2 hours is 4, 1 day is 3, 7 days is
		// 2, 1 year is 5, forever is 1.
		case R.id.btn_2_hour:
			setTypeView(4);
			break;
		case R.id.btn_1_day:
			setTypeView(3);
			break;
		case R.id.btn_7_day:
			setTypeView(2);
			break;
		case R.id.btn_1_year:
			setTypeView(5);
			break;
		case R.id.btn_forever:
			setTypeView(1);
			break;
		case R.id.btn_help:
			// Opens the bundled help page from the app's assets in the settings screen.
			Intent helpIntent = new Intent(DoorControlActivity.this, SettingPolicyActivity.class );
			helpIntent.putExtra("addr", "file:///android_asset/doorcontrol_help.html");
			helpIntent.putExtra("title", "帮助");
			helpIntent.putExtra("isloading", 1);
			startActivity(helpIntent);
			break;
		}
	}

	/**
	 * Stores the code and selects exactly one of the five buttons; any value outside 1 to 5
	 * changes nothing.
	 */
	public void setTypeView(int which){
		Log.i(TAG, "which = "+which);
		switch (which) {
		case 1:
			usertype="1";
			btn_forever.setSelected(true);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;
		case 2:
			usertype="2";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(true);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;
		case 3:
			usertype="3";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(true);
			btn_2_hour.setSelected(false);
			break;
		case 4:
			usertype="4";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(false);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(true);
			break;
		case 5:
			usertype="5";
			btn_forever.setSelected(false);
			btn_1_year.setSelected(true);
			btn_7_day.setSelected(false);
			btn_1_day.setSelected(false);
			btn_2_hour.setSelected(false);
			break;
		default:
			break;
		}
	}
	
	private void authorize(String tel) {
		if(communityResp!=null){
			String bid=communityResp.getBid();		//小区id
			String autype;
			String granttype;
			String starttime;	//有效期开始时间
			String stoptime;	// 有效期结束时间
			
			// The offsets below are second counts, 604800 = 7×86400 and 31536000 = 365×86400, so
			// currentTime is treated as seconds. For example, currentTime 1000 with usertype "3"
			// gives stop 87400.
			long currentTime = DateUtils.getCurrentDate();
			
			// Always sent empty, since the memo field is hidden in the authorization form.
			String memo="";	//留言
			
			long stop=0l;
			String start=currentTime+"";
			// "Forever" is sent as autype "2", granttype "1", with both times "0". Every timed
			// period uses autype "1", granttype "0", and formatted start and stop times.
			if("1".equals(usertype)){	//终身
				autype="2";
				granttype="1";
				starttime="0";
				stoptime="0";
			}else{
				autype="1";
				granttype="0";
				if("2".equals(usertype)){			//一周
					stop=currentTime+604800;
				}else if("3".equals(usertype)){		//1天
					stop=currentTime+86400;
				}else if("4".equals(usertype)){		//2小时
					stop=currentTime+7200;
				}else if("5".equals(usertype)){		//一年
					stop=currentTime+31536000;
				}
				starttime=DateUtils.phpToTimeString(start);
				stoptime=DateUtils.phpToTimeString(stop+"");
			}
			
			if(doorControlService==null){
				doorControlService=new DoorControlService(getApplicationContext());
			}
			showLoading(getString(R.string.processing));
			// On success the panel closes, which resets community and period, and the
			// authorization list reloads with the spinner.
			doorControlService.authorizeNew(tel,bid,usertype,granttype,autype,starttime,stoptime,memo,new GetOneRecordListener<String>() {
				public void onFinish(String data) {
					hideLoading();
					hideApplyView(false);
					getAuthorizationList(true);
				}
				public void onFailed(String Message) {
					hideLoading();
					ToastHelper.showMsg(DoorControlActivity.this, Message , false);
				}
			});
		}else{
			ToastHelper.showMsg(DoorControlActivity.this, "请选择小区" , false);
		}
	}
	
	private void apply(String tel) {
		String memo=et_memo.getText().toString();		//申请备注
		if(doorControlService==null){
			doorControlService=new DoorControlService(getApplicationContext());
		}
		showLoading(getString(R.string.processing));
		// On success the panel closes and the application history reloads; on failure the panel
		// stays open with its input kept.
		doorControlService.apply(tel,memo,new GetOneRecordListener<String>() {
			public void onFinish(String data) {
				hideLoading();
				hideApplyView(true);
				getApplyHistoryList();
			}
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(DoorControlActivity.this, Message , false);
			}
		});
	}
	
	
	private void hideApplyView(boolean isApply) {
		this.tv_title.setText(getString(R.string.doorcontrol));
		// The apply form clears both fields. The authorization form clears the phone field, resets
		// the community to the first entry when there are several, and resets the period to two
		// hours.
		if(isApply){
			et_content.setText("");
			et_memo.setText("");
			isApplyShow=false;
		}else{
			et_content.setText("");
			if(communityList.size()>1){
				communityResp=communityList.get(0);
				whichCommunitySel=0;
				tv_community.setText(communityResp.getName());
			}
			setTypeView(4);
			isAuthorizationShow=false;
		}
		// Called before the slide so that the on-screen keyboard does not cover the animation.
		new inputMethodHelper().inputMethod(this);
		iv_masking.setVisibility(View.GONE);
		// Heights are read now, so the panel must already be laid out.
		final int titleHeight = rl_titlebar.getHeight();
		final int viewHeight=linearlayout_popup.getHeight();
		// The panel slides up by its own height. The end handler then fixes the real top margin at
		// titleHeight minus viewHeight, leaving it tucked behind the title bar; for example, 120
		// and 400 give a margin of -280.
		TranslateAnimation anim=new TranslateAnimation(0.0f, 0.0f, 0.0f, -viewHeight);
		 anim.setAnimationListener(new Animation.AnimationListener() {
			 
		        public void onAnimationStart(Animation animation) {
		 
		        }
		 
		        public void onAnimationRepeat(Animation animation) {
		 
		        }
		 
		        public void onAnimationEnd(Animation animation) {
		            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
		                    LinearLayout.LayoutParams.MATCH_PARENT,
		                    LinearLayout.LayoutParams.WRAP_CONTENT);
		            ll.setMargins(0, titleHeight-viewHeight, 0, 0);

		            // The animation is cleared before the new layout params are set, so the
		            // laid-out position replaces the translated one.
		            linearlayout_popup.clearAnimation();
		            linearlayout_popup.setLayoutParams(ll);
		        }
		    });
		 anim.setDuration(500);
		 linearlayout_popup.startAnimation(anim);
	}

	private void showApplyView(boolean isApply) {
		// The apply form shows the memo field and spacer and hides the period buttons; the
		// authorization form does the reverse.
		if(isApply){
			et_content.setHint("请输入授权人手机号");
			this.tv_title.setText(getString(R.string.apply));
			et_memo.setVisibility(View.VISIBLE);
			linearlayout_space.setVisibility(View.VISIBLE);
			li_auth_type_view.setVisibility(View.GONE);
			isApplyShow=true;
		}else{
			et_content.setHint("请输入被授权人手机号");
			this.tv_title.setText(getString(R.string.authorization));
			et_memo.setVisibility(View.GONE);
			linearlayout_space.setVisibility(View.GONE);
			li_auth_type_view.setVisibility(View.VISIBLE);
			isAuthorizationShow=true;
		}
		iv_masking.setVisibility(View.VISIBLE);
		final int titleHeight = rl_titlebar.getHeight();
		final int viewHeight=linearlayout_popup.getHeight();
		// The panel slides down by its own height, then its top margin is set to titleHeight so it
		// rests just below the title bar; for example, a 120 px title gives a margin of 120.
		TranslateAnimation anim=new TranslateAnimation(0.0f, 0.0f, 0.0f, viewHeight);
		 anim.setAnimationListener(new Animation.AnimationListener() {
			 
		        public void onAnimationStart(Animation animation) {
		 
		        }
		 
		        public void onAnimationRepeat(Animation animation) {
		 
		        }
		 
		        public void onAnimationEnd(Animation animation) {
		            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
		                    LinearLayout.LayoutParams.MATCH_PARENT,
		                    LinearLayout.LayoutParams.WRAP_CONTENT);
		            ll.setMargins(0, titleHeight, 0, 0);

		            linearlayout_popup.clearAnimation();
		            linearlayout_popup.setLayoutParams(ll);
		        }
		    });
		 anim.setDuration(500);
		 linearlayout_popup.startAnimation(anim);
	}
	
	private void selectCommunity() {
		// Uses the shared communityList and whichCommunitySel so the dialog marks the current
		// choice.
		final SelectCommunityDialog dialog=new SelectCommunityDialog(this,R.style.selectorDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView tv_title=(TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText("选择小区");
		final ListView listView=(ListView) dialog.findViewById(R.id.listview);
		final SelectCommunityAdapter adapter=new SelectCommunityAdapter(this, communityList, whichCommunitySel);
		listView.setAdapter(adapter);
		// With more than three communities the list is capped at three rows and scrolls.
		if(communityList!=null && communityList.size()>3){
			setListViewHeightBasedOnChildren(listView);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap stores the pick, updates the label and marks the row; the dialog closes
				// after any tap.
				CommunityResp data = communityList.get(position);
				if(data!=null){
					communityResp=data;
					whichCommunitySel=position;
					adapter.setWhichCommunitySel(whichCommunitySel);
					tv_community.setText(communityResp.getName());
				}
				dialog.dismiss();
			}
		});
	}
	
   // Limits the list height to three rows, measured from the first item
   private  void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		if (listAdapter.getCount()>0) {
			// measure(0, 0) passes UNSPECIFIED for both sizes, so the row reports its natural
			// height. The cap is three times the first row's height, for example 3×60 = 180 px. An
			// empty adapter leaves the height unchanged.
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(0, 0);
			totalHeight = 3*listItem.getMeasuredHeight();
			Log.i(TAG, "totalHeight = "+totalHeight);
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
   }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch acts only on RESULT_OK, and any other result changes nothing.
		if (requestCode == INTENT_ACTION_OPEN_AUTHORIZATION_DETAIL) {		//授权或被授权跳转回来
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "authorization detail back");
				getAuthorizationList(true);
			}
		} else if (requestCode == INTENT_ACTION_TO_SELECT_FRIEND_FROM_CONTACTS) {	//从通讯录选择返回
			if (resultCode == RESULT_OK) {
				// The picked number is placed in the phone field, where it still has to pass the
				// length check in onClick.
				if (data != null) {
					String tel = data.getStringExtra("tel");
					et_content.setText(tel);
				}
			}
		}else if(requestCode == INTENT_ACTION_APPLY_FOR_DETAIL){	//申请详情返回
			if (resultCode == RESULT_OK) {
				getApplyHistoryList();
			}
		}
	}

    @Override
	public void backClicked() {
		// While loading, back does nothing here. Otherwise it first closes an open form, and only
		// with no form open does it set isBackAllowed.
		if (!isShowingLoading()) {
			if(isApplyShow){
				hideApplyView(true);
			}else if(isAuthorizationShow){
				hideApplyView(false);
			}else{
				isBackAllowed = true;
			}
		}
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops broadcasts from reaching callbacks that touch this activity's views
		// after it is destroyed.
		if(mLocalBroadcastManager!=null && mReceiver!=null){
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
	}

}
