/*
 * Renders the signed-in user's "my" page: profile portrait, name and phone, wallet and coupon
 * counters, and links to the related screens. Profile display always reads the cached user record
 * for the stored account from SharePreferenceHelper. It runs once when the view is built and again
 * after a network refresh or a successful profile edit. getMyCenterDate drives both remote calls
 * through one lazily created PersonlService, and their callbacks write straight into the views. A
 * notification-sound checkbox keeps a per-account integer preference in step with its state.
 * Logout clears the stored account and token, then asks MainActivity to show the login screen.
 */
package com.lantebex.weitown.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.renrelin.AboutWeiTownActivity;
import cn.net.renrelin.ComplainRecordActivity;
import cn.net.renrelin.CustomerServiceActivity;
import cn.net.renrelin.DiscountCouponNewActivity;
import cn.net.renrelin.ImageViewZoomActivity;
import cn.net.renrelin.InviteFriendsActivity;
import cn.net.renrelin.MainActivity;
import cn.net.renrelin.OrderRecordListMenuActivity;
import cn.net.renrelin.PersonalMessageActivity;
import cn.net.renrelin.R;
import cn.net.renrelin.RedPacketRecordActivity;
import cn.net.renrelin.SettingContact;
import cn.net.renrelin.SettingPolicyActivity;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.UserDataResp;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.UpdateVersionHelper;
import com.lantebex.app.wcf.DeviceService;
import com.lantebex.app.wcf.caldavo.PersonlService;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetThreeRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Every clickable row and the portrait share this fragment as their click listener, so onClick
 * tells them apart by view id.
 */
public class HomeMyFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "HomeMyFragment";
	private PersonlService service;
	private DeviceService deviceService;
	/**
	 * iv_coupon_tag_new is a badge on the coupon row, shown or hidden only through
	 * showCouponNewTag.
	 */
	private ImageView iv_icon,iv_coupon_tag_new;
	private TextView tv_name,tv_phone;
	private RelativeLayout rl_personal_message;

	private TextView txt_redpacktes_total, txt_coupon_total, txt_order_total, txt_complain_total;

	private RelativeLayout rl_redpacktes, rl_my_coupon, rl_order, rl_complain, rl_check, rl_about, rl_server, 
	rl_feedback, rl_police, rl_police_private, rl_invitate_friends;
	private RelativeLayout rl_logout;
	private CheckBox cb_notice_voice;

	/**
	 * Signed-in account read from preferences; null means no one is logged in, and prepareData and
	 * the sound checkbox then do nothing.
	 */
	private ColourAccount account;
	/**
	 * Last user record shown; onClick reads it to decide whether the portrait can be opened
	 * full-size.
	 */
	private UserDataResp userDataResp;

	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Set by the share listener and exposed through the getter and setter at the end of the class,
	 * so the host can check whether a share left the app.
	 */
	private boolean isJumpOutOfAppSharing = false;

	private DisplayImageOptions options;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * only need to differ from each other.
	 */
	private static final int MESSAGE_INTENT = 1;
	private static final int INTENT_DISCOUNTCOUPON = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home_my_fragment, container, false);
		prepareView(view);
		return view;
	}

	private void prepareView(View view) {
		iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);
		tv_name = (TextView)view.findViewById(R.id.tv_name);
		tv_phone = (TextView)view.findViewById(R.id.tv_phone);
		rl_personal_message = (RelativeLayout)view.findViewById(R.id.rl_personal_message);
		rl_personal_message.setOnClickListener(this);

		txt_redpacktes_total = (TextView) view.findViewById(R.id.txt_redpacktes_total);
		txt_coupon_total = (TextView) view.findViewById(R.id.txt_coupon_total);
		txt_order_total = (TextView) view.findViewById(R.id.txt_order_total);
		txt_complain_total = (TextView) view.findViewById(R.id.txt_complain_total);

		rl_logout = (RelativeLayout)view.findViewById(R.id.rl_logout);
		rl_logout.setOnClickListener(this);

		rl_redpacktes = (RelativeLayout)view.findViewById(R.id.rl_redpacktes);
		rl_redpacktes.setOnClickListener(this);
		rl_my_coupon = (RelativeLayout)view.findViewById(R.id.rl_my_coupon);
		rl_my_coupon.setOnClickListener(this);
		iv_coupon_tag_new = (ImageView) view.findViewById(R.id.iv_coupon_tag_new);

		// Every loading state (in progress, empty URI, failure) falls back to the default header
		// image, and results are cached in memory and on disc so repeated visits skip the
		// download.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_header) 
		.showImageForEmptyUri(R.drawable.default_header) 
		.showImageOnFail(R.drawable.default_header) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.considerExifParams(true) 
		.build();

		cb_notice_voice = (CheckBox) view.findViewById(R.id.cb_notice_voice);
		// Stored value is inverted relative to the check state: checked writes 0, unchecked writes
		// 1, keyed by the account id. prepareData reads it back with the same mapping.
		cb_notice_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Toggles made before an account is known are ignored and not persisted.
				if(account != null){
					if(isChecked){
						SharePreferenceHelper.setIntValue(getActivity(), account.getId(), 0);
					}
					else{
						SharePreferenceHelper.setIntValue(getActivity(), account.getId(), 1);
					} 
				}
			}
		});

		rl_invitate_friends = (RelativeLayout)view.findViewById(R.id.rl_invitate_friends);
		rl_invitate_friends.setOnClickListener(this);
		rl_order = (RelativeLayout)view.findViewById(R.id.rl_order);
		rl_order.setOnClickListener(this);

		rl_complain = (RelativeLayout)view.findViewById(R.id.rl_complain);
		rl_complain.setOnClickListener(this);
		rl_check = (RelativeLayout)view.findViewById(R.id.rl_check);
		rl_check.setOnClickListener(this);
		rl_about = (RelativeLayout)view.findViewById(R.id.rl_about);
		rl_about.setOnClickListener(this);
		rl_server = (RelativeLayout)view.findViewById(R.id.rl_server);
		rl_server.setOnClickListener(this);
		rl_feedback = (RelativeLayout)view.findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);
		rl_police = (RelativeLayout)view.findViewById(R.id.rl_police);
		rl_police.setOnClickListener(this);
		rl_police_private = (RelativeLayout)view.findViewById(R.id.rl_police_private);
		rl_police_private.setOnClickListener(this);

		// The account must be loaded before prepareData, which returns without touching any view
		// while it is null.
		account = SharePreferenceHelper.getColourAccount(getActivity());

		prepareData();
	}

	/**
	 * Public entry point for a full refresh; starts two independent asynchronous requests whose
	 * callbacks may arrive in either order.
	 */
	public void getMyCenterDate(){
		getPersonalData();
		getCountAvailable();
	}

	/**
	 * The service is created on first use and shared with getCountAvailable, so whichever runs
	 * first builds it.
	 */
	public void getPersonalData(){
		if(service == null){
			service =new PersonlService(getActivity());
		}
		service.getPersonalDate(new GetOneRecordListener<UserDataResp>() {

			@Override
			public void onFinish(UserDataResp data) {
				userDataResp = data;
				// On success the account is reloaded before prepareData runs. prepareData then
				// takes userDataResp from the preferences cache, not from the callback's data
				// object. Failures are ignored and leave the current display unchanged.
				account = SharePreferenceHelper.getColourAccount(getActivity());
				prepareData();
			}

			@Override
			public void onFailed(String Message) {
			}
		});
	}

	/**
	 * Fills the header from the cached record. With no account or no cached record, the views keep
	 * whatever they showed before.
	 */
	private void prepareData() {
		if(account != null){
			userDataResp = SharePreferenceHelper.getUserDate(getActivity(), account.getId());
			if(userDataResp!=null){
				Log.e(TAG, "userDataResp = " + userDataResp.toString());
				// Only a value that StringUtils accepts as an image URL goes to the loader;
				// anything else, including an empty or null value, shows the default header.
				if(StringUtils.isImageUrl(userDataResp.getPortraitUrl()))
					imageLoader.displayImage(userDataResp.getPortraitUrl(),iv_icon,options);
				else
					iv_icon.setImageResource(R.drawable.default_header);
				// Without a stored name a fixed placeholder prompt is shown; a missing mobile
				// number becomes an empty string rather than null text.
				String realname = "请设置姓名";
				if(StringUtils.isNotEmpty(userDataResp.getName()))
					realname = userDataResp.getName();
				String isprivaty_Phone = "";
				if(StringUtils.isNotEmpty(userDataResp.getMobile()))
					isprivaty_Phone = userDataResp.getMobile();
				tv_name.setText(realname);
				tv_phone.setText(isprivaty_Phone);

				// Defaults to 0, meaning checked, when the fragment is detached. Calling
				// setChecked here also fires the checkbox listener, which writes the same value
				// straight back.
				int notifysound = 0;
				if(getActivity()!=null)
					notifysound = SharePreferenceHelper.getIntValue(getActivity(), account.getId());
				if(notifysound == 0)
					cb_notice_voice.setChecked(true);
				else
					cb_notice_voice.setChecked(false);
			}
		}
	}

	/**
	 * Fills three counters from one response: balance gets a currency prefix, and coupon and
	 * complaint counts get unit suffixes, e.g. balance "12.50" shows as "￥12.50". Failures are
	 * ignored, so the counters keep their previous text.
	 */
	public void getCountAvailable() {
		if(service == null){
			service =new PersonlService(getActivity());
		}
		service.getCountAvailable(new GetThreeRecordListener<String, String, String>() {

			@Override
			public void onFailed(String failString) {
			}

			@Override
			public void onFinish(String balance, String coupon, String complain) {
				txt_redpacktes_total.setText("￥" + balance);
				txt_coupon_total.setText(coupon + "张");
				txt_complain_total.setText(complain + "条");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Most rows just open an activity. The profile and coupon rows use startActivityForResult
		// so onActivityResult can refresh afterwards.
		switch(v.getId()){
		case R.id.iv_icon:
			// Zoom only opens when a record exists and its portrait passes the image-URL check,
			// matching the condition prepareData uses to load the portrait.
			if(userDataResp!=null && StringUtils.isImageUrl(userDataResp.getPortraitUrl())){
				Intent imageIntent = new Intent(getActivity(), ImageViewZoomActivity.class);
				imageIntent.putExtra("imageurl", userDataResp.getPortraitUrl());
				startActivity(imageIntent);
			} 
			break;
		case R.id.rl_personal_message:
			Intent messageIntent = new Intent(getActivity(), PersonalMessageActivity.class);	
			// Opened for a result so an edited profile can be redisplayed, and an unauthorised
			// result can trigger login.
			startActivityForResult(messageIntent,MESSAGE_INTENT);
			break;
		case R.id.rl_redpacktes: 
			Intent redpacktesIntent = new Intent(getActivity(), RedPacketRecordActivity.class);
			startActivity(redpacktesIntent);
			break;
		case R.id.rl_my_coupon: 
			Intent intent = new Intent(getActivity(), DiscountCouponNewActivity.class);
			startActivityForResult(intent, INTENT_DISCOUNTCOUPON);
			break;
		case R.id.rl_order:
			Intent orderIntent = new Intent(getActivity(), OrderRecordListMenuActivity.class); 
			startActivity(orderIntent); 
			break;
		case R.id.rl_complain: 
			Intent complainIntent = new Intent(getActivity(), ComplainRecordActivity.class);
			startActivity(complainIntent);
			break;
		case R.id.rl_invitate_friends:
			Intent inviteIntent = new Intent(getActivity(), InviteFriendsActivity.class);
			startActivity(inviteIntent);
			break;
		case R.id.rl_police:
			// Only the user-agreement row checks connectivity first; without a network it shows a
			// toast and returns before opening the page.
			if (!NetworkUtil.isConnect(getActivity())) {
				ToastHelper.showMsg(getActivity(), getActivity().getString(R.string.network_anomaly), false);
				return;
			}
			Intent policeIntent = new Intent(getActivity(), SettingPolicyActivity.class);
			policeIntent.putExtra("addr", "http://www.agreement-host.example:6888/xieyiApp");
			policeIntent.putExtra("title", "用户协议");
			policeIntent.putExtra("isloading", 0);
			startActivity(policeIntent);
			break;
		case R.id.rl_police_private:
			Intent privateIntent = new Intent(getActivity(), SettingPolicyActivity.class);
			privateIntent.putExtra("addr", "http://www.agreement-host.example:6888/xieyiApp/protocol");
			privateIntent.putExtra("title", "隐私条款");
			privateIntent.putExtra("isloading", 0);
			startActivity(privateIntent);
			break;
		case R.id.rl_check:
			checkNewVersion();	
			break;
		case R.id.rl_feedback:
			Intent feedbackIntent = new Intent(getActivity(), SettingContact.class);
			startActivity(feedbackIntent);
			break;
		case R.id.rl_server:
			Intent serverIntent = new Intent(getActivity(), CustomerServiceActivity.class);
			startActivity(serverIntent);
			break;
		case R.id.rl_about:
			Intent aboutWeiTowenIntent = new Intent(getActivity(), AboutWeiTownActivity.class);
			startActivity(aboutWeiTowenIntent);
			break;
		case R.id.rl_logout:
			logout();
			break;
		}
	}
	  
	/**
	 * Builds a confirm dialog whose close icon and cancel button only dismiss it; the content text
	 * is hidden, leaving just the title.
	 */
	private void logout(){
		final CustomDialog dialog = new CustomDialog(getActivity(), R.style.qr_dialog);
		dialog.show();
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		tv_title.setText("确定退出"); 
		TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
		tv_content.setVisibility(View.INVISIBLE);
		tv_content.setText("");
		ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
		imag_cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();

			}
		});

		Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Device-token unregistration is asynchronous and its result is only logged. The
				// local account and token are cleared right away, without waiting for it.
				dialog.cancel(); 
				if(deviceService==null)
					deviceService = new DeviceService(getActivity());
				deviceService.unregisterDeviceToken(new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						Log.i("Logout","un register device suc");
					}

					@Override
					public void onFailed(String failString) {
						Log.e("Logout","un register device failed");
					}
				});

				// Passing null for both account and token marks the user as signed out; the cast
				// assumes the host activity is MainActivity.
				SharePreferenceHelper.saveColourAccount(getActivity(), null);
				// 删除token
				SharePreferenceHelper.updateToken(null, getActivity());
				((MainActivity)getActivity()).popupLogin();
			}
		});

		Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel(); 
			}
		});
	}
	  
	//检查新版本
	public void checkNewVersion() {
		// The loading indicator is hidden on both success and failure, so every path through the
		// callback ends it.
		showLoading(getResources().getString(R.string.check_new_version));
		new UpdateVersionHelper(getActivity(), "2").checkUpdate(new PostRecordResponseListener() {
			@Override
			public void onFinish(String message) { 
				hideLoading();
				// On success, a toast appears only when the helper returns a non-empty message. On
				// failure, a fixed string resource is shown instead.
				if(StringUtils.isNotEmpty(message)){
					ToastHelper.showMsg(getActivity(), message, false);
				}
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getActivity(), getResources().getString(R.string.present_new_version), true);
			}
		});
	}

	/**
	 * Called by the host activity; true shows the coupon badge, false removes it from layout with
	 * GONE rather than INVISIBLE.
	 */
	public void showCouponNewTag(boolean flag){
		if(flag){
			iv_coupon_tag_new.setVisibility(View.VISIBLE);
		}
		else{
			iv_coupon_tag_new.setVisibility(View.GONE);
		}
	}

	private void showShare(boolean silent, String platform) {
		final OnekeyShare oks = new OnekeyShare(); 
		oks.setShareListener(new BtnOnClickListener<Boolean>(){

			@Override
			public void onClick(Boolean t) {
				isJumpOutOfAppSharing = t;
				Log.i("HomeMyFragment","isJumpOutOfAppSharing = " + isJumpOutOfAppSharing);
			}
		});

		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setAddress("");
		oks.setTitle(account.getName() + "邀请您立刻加入");
		oks.setTitleUrl("http://share.example/wtshare/" + account.getId());
		oks.setText(account.getName() + "邀请您立刻加入！悦邻里，把社区服务做到家。http://share.example/wtshare/" + account.getId());
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl("http://share.example/wtshare/" + account.getId());
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 启动分享GUI
		oks.show(getActivity()); 
		
	} 
	

	@Override
	public void onDestroy() {
		super.onDestroy(); 
	}


	/**
	 * The broadcast manager is created on first use. The action string sent here must match the
	 * one the receiving component registers for.
	 */
	private void sendNotification() { 
		if(mLocalBroadcastManager==null)
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		Intent data = new Intent();
		data.setAction("ACTION_LOCAL_REFRESH_HOME_CARD");
		mLocalBroadcastManager.sendBroadcast(data);
	}


	/**
	 * Profile edit returning OK redisplays cached data. Coupon screen returning OK updates the
	 * main activity's badge and broadcasts a refresh.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == MESSAGE_INTENT){
			if(resultCode == Activity.RESULT_OK){
				prepareData();
			}
			else if(resultCode == 99){//未授权
				((MainActivity)getActivity()).popupLogin();		
			}
		}else if (requestCode == INTENT_DISCOUNTCOUPON) {
			if(resultCode == Activity.RESULT_OK){
				MainActivity mainActivity = (MainActivity) getActivity();
				if(mainActivity!=null) {
					mainActivity.showCouponNewTag();
				}
				// Sent even when the fragment is detached and mainActivity is null, so listeners
				// still get the refresh action.
				sendNotification();
			}
		}
	}

	/**
	 * Read by the host after sharing; it stays true until the setter resets it.
	 */
	public boolean isJumpOutOfAppSharing() {
		return isJumpOutOfAppSharing;
	}

	public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing) {
		this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
	}
}
