/*
 * Lets the user invite friends to the app by phone number or through a share panel. On creation it
 * loads the stored account, wires the buttons and starts a background fetch of the invite message
 * that the share panel later uses as its text. The invite button strips spaces from the phone
 * field, checks that the number is a cellphone and that the network is up, then hands it to
 * InviteTask. The contacts button opens ContactsActivity, and a result code of 1002 fills the
 * phone field back in. WeChat share responses arrive through onResp and are shown as a toast.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.Formats;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.NumericCheckHelper;
import com.lantebex.app.wcf.caldavo.InviteTask;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.constant.CaldaVoConstant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	private EditText mPhoneEdt;
	private ColourAccount account;
	/**
	 * Re-entry flag for the phone watcher. It is true only while the watcher itself rewrites the
	 * text, so the nested afterTextChanged call caused by that setText skips formatting and cannot
	 * recurse.
	 */
	private boolean wantToChange = false;
	private WebApi webApi;
	/**
	 * Set only by GetInvitationcodeTask on a 200 response with a parsable body. Until then, or if
	 * parsing fails, showShare passes null as the share text.
	 */
	private String inviteMsg;
	private static String TARGET_URL = "http://short.example/invite";
	private static String OTHER_URL = "http://mapp.example/m.html";
	private String invitationCode;
	private boolean isJumpOutOfAppSharing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		initView();
		setShareBase();
		
	}

	private void initView() {
		account = SharePreferenceHelper.getColourAccount(this);
		findViewById(R.id.invite_share).setOnClickListener(this);
		findViewById(R.id.invite_go_contacts_btn).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.invite_doing).setOnClickListener(this);
		findViewById(R.id.invite_record).setOnClickListener(this);
		findViewById(R.id.invite_results).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.invite_title);
		
		mPhoneEdt = (EditText) findViewById(R.id.invite_phone);
		mPhoneEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs in both the outer call and the nested one. After the formatted text is
				// written, the nested call moves the cursor to the end of the new text.
				mPhoneEdt.setSelection(s.toString().length());
				// guard against re-entry caused by the setText below
				if (!wantToChange) {
					wantToChange = true;
					// Writing the text fires afterTextChanged again. Because the flag is now true,
					// that nested call only moves the cursor and returns.
					mPhoneEdt.setText(Formats.setPhoneNumberFormat(s.toString()));
					wantToChange = false;
				}
			}
		});
		webApi = new WebApi(this);
 	}
	
	private void setShareContent() {
		setQQAndZone();
	}
	
	private void setShareBase() {
		// The fetch runs once per onCreate. Pressing share before it completes uses whatever
		// inviteMsg holds at that moment.
		new GetInvitationcodeTask().execute();
		String appId = CaldaVoConstant.WEIXIN_APP_ID;
	}

	private void setQQAndZone() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_go_contacts_btn:
			Intent goIntent = new Intent(getBaseContext(),ContactsActivity.class);
			// The request code is 1001, but onActivityResult switches on resultCode, so only the
			// 1002 result code matters when the contacts screen returns.
			startActivityForResult(goIntent,1001);
			break;
			
		case R.id.invite_doing:
			// Spaces are removed before the empty and cellphone checks, so spaces in the field,
			// such as those left by the watcher's formatting, are not counted.
			String mobile = mPhoneEdt.getText().toString().replaceAll(" ", "").trim();
			if (mobile.length() > 0) {
				if (NumericCheckHelper.isCellphone(mobile)) {
					// When offline, nothing is sent and no message is shown.
					if (NetworkUtil.isConnect(this)) {
						new InviteTask(this,webApi).execute(mobile);
					}
				}else {
					ToastHelper.showMsg(this, R.string.invite_phone_error, false);
					mPhoneEdt.requestFocus();
				}
			}else {
				ToastHelper.showMsg(this, R.string.invite_phone_empty, false);
				mPhoneEdt.requestFocus();
			}
			break;
			
		case R.id.invite_record:
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), InviteResultsAcivity.class);
			// Both list buttons open the same activity. The title extra is display text only; the
			// isFromSuccessRecord boolean decides which endpoint that screen queries.
			intent.putExtra("title","邀请记录");
			intent.putExtra("isFromSuccessRecord",false);
			startActivity(intent);
			break;
			
		case R.id.invite_results:
			Intent reIntent = new Intent();
			reIntent.setClass(getBaseContext(), InviteResultsAcivity.class);
			reIntent.putExtra("title","邀请战绩");
			reIntent.putExtra("isFromSuccessRecord",true);
			startActivity(reIntent);
			break;
		
			
		case R.id.invite_share:
				setShareContent();
				//打开分享面板 
				showShare(false, null);
			break;

		case R.id.btn_back:
			finish();
			break;

		default:
			break;  
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1002 with a "phone" extra fills the field. Setting the text then runs
		// the watcher, which reformats it.
		switch (resultCode) {
		case 1002:
			if (data != null) {
				String phoneNum = data.getStringExtra("phone");
				mPhoneEdt.setText(phoneNum);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the invite message off the main thread. webApi.get returns an array with the status
	 * string at index 0 and the body at index 1. The loading indicator is shown in onPreExecute
	 * and hidden in onPostExecute, whatever the outcome.
	 */
	class GetInvitationcodeTask extends AsyncTask<String, Integer, String[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getString(R.string.loading_data));
		}

		@Override
		protected String[] doInBackground(String... params) {
			String method = "/1.0/invitationCode";
			return webApi.get(method);
		}

		@Override
		protected void onPostExecute(java.lang.String[] result) {
			hideLoading();
			if (result != null && result.length > 0 ) {
				// Only status "200" with a non-null body is parsed. A body that is not JSON or
				// lacks "msg" leaves inviteMsg unchanged and shows a failure toast.
				if ("200".equals(result[0])) {
					if (result[1] != null) {
						Log.i("", result[1]+"");
						try {
							JSONObject o = new JSONObject(result[1]);
							inviteMsg = o.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
							ToastHelper.showMsg(InviteFriendsActivity.this, "获取邀请信息失败", false);
						}
					}
				}else if ("400".equals(result[0])) {
				}
			}
		};
	}

	@Override
	public void onReq(BaseReq arg0) {}

	@Override
	public void onResp(BaseResp resp) {
		// The message defaults to failure, and only ERR_OK replaces it, so cancelled and all other
		// error codes also toast failure.
		java.lang.String result = "分享失败";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:

			result = "分享成功";
			break;

		}

		ToastHelper.showMsg(this, result,false);


	}
	
	private void showShare(boolean silent, String platform) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setShareListener(new BtnOnClickListener<Boolean>() {

			@Override
			public void onClick(Boolean t) {
				isJumpOutOfAppSharing = t;
			}
		});

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setAddress("");
		// The account loaded in initView supplies the title name and the id that ends both the
		// title URL and the site URL.
		oks.setTitle(account.getName() + "邀请您立刻加入");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://share.example/wtshare"+"/"+account.getId());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(inviteMsg);
		oks.setComment(getResources().getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://share.example/wtshare"+"/"+account.getId());

		// 进入界面隐藏掉编辑框
		oks.setSilent(silent);
		// With a null platform, no platform is fixed and the choice is left to the panel.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

	@Override
	void backClicked() {
		isBackAllowed = true;
	}
}
