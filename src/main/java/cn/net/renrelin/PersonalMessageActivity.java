/*
 * Shows and edits the signed-in user's profile. It fills the form from the account and user data
 * cached in shared preferences, and lets the user replace the portrait, change name and nickname,
 * change the address through a dialog, and open the mobile and password screens. A portrait change
 * is a chain of activity results: the picker result arrives under request code 2, the image goes
 * to cropping under CROP_PICTURE, and the cropped bitmap is saved to _path and uploaded through
 * AccountService. Successful server updates are written back into the cached userDataResp, and
 * isupdateIcon decides whether the caller gets RESULT_OK when this screen closes.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.UserDataResp;
import com.lantebex.app.helper.FileUtil;
import com.lantebex.app.helper.ImageDialogHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.ModifySuccessListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.ModifyInformationDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalMessageActivity extends BaseActivity implements View.OnClickListener{

	private Button btnBack,btn_update;
	private ImageView iv_icon;
	private RelativeLayout rl_icon;
	private EditText edit_name, edit_nickname;
	private TextView edit_address, txt_mobile, txt_community;
	private DisplayImageOptions options;
	private ColourAccount account;
	private UserDataResp userDataResp;
	private ImageDialogHelper imageDialogHelper;

	private RelativeLayout rl_form_psw;
	private TextView btn_form_psw;
	
	private AccountService accountService;

	/**
	 * Path returned by FileUtil.saveBitmap2file for the cropped portrait; it stays empty until
	 * submitLogo has a bitmap, and it is the path that updateAccountIcon uploads.
	 */
	private String savePath = "" ;
	/**
	 * Request code passed to cropImage and matched in onActivityResult; it must differ from 2 (the
	 * picker branch) and from INTENT_CHANGEMOBILE (1), or a result would be routed to the wrong
	 * branch.
	 */
	protected int  CROP_PICTURE = 3;
	private static final int INTENT_CHANGEMOBILE=1;
	
	/**
	 * Set once in prepareData and shared with ImageDialogHelper; the same file is read back after
	 * a camera capture and later overwritten with the cropped bitmap, so one screen instance
	 * reuses a single file name for every photo.
	 */
	protected String _path;
	/**
	 * Set after a portrait upload or a mobile change; backClicked and the back button return
	 * RESULT_OK only when it is true, so the caller can tell whether to refresh.
	 */
	private boolean isupdateIcon = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_message_activity);
		
		// prepareView must run first, because prepareData writes into the views it finds and
		// passes the options it builds to the image loader.
		prepareView();
		prepareData();
	}
	
	private void prepareView() {
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btn_update = (Button)findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		iv_icon =(ImageView)findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);
		rl_icon =(RelativeLayout)findViewById(R.id.rl_icon);
		rl_icon.setOnClickListener(this);
		edit_name =(EditText)findViewById(R.id.edit_name);
		edit_address =(TextView)findViewById(R.id.edit_address);
		edit_address.setOnClickListener(this);
		edit_nickname =(EditText)findViewById(R.id.edit_nickname);
		txt_mobile =(TextView)findViewById(R.id.txt_mobile);
		txt_mobile.setOnClickListener(this);
		txt_community = (TextView)findViewById(R.id.txt_community);
		btn_form_psw =(TextView)findViewById(R.id.btn_form_psw);
		btn_form_psw.setOnClickListener(this);
		rl_form_psw =(RelativeLayout)findViewById(R.id.rl_form_psw);
		rl_form_psw.setOnClickListener(this);
		// Loading, empty-URI and failure states all fall back to the default portrait, and memory
		// plus disk caching lets a cached portrait URL reappear without a new download.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_header)
				.showImageForEmptyUri(R.drawable.default_header)
				.showImageOnFail(R.drawable.default_header).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.build();
		
	}

	private void prepareData() {
		account = SharePreferenceHelper.getColourAccount(getApplicationContext());
		// The name comes from getPhotoFileName at creation time, so it stays fixed for the life of
		// the screen even if several photos are taken.
		_path = Environment.getExternalStorageDirectory()+ 
				"/DCIM/Camera/"+getPhotoFileName();
		imageDialogHelper =new ImageDialogHelper(this, _path);
		// With no cached account, or no cached user data for its id, the form stays blank and
		// userDataResp stays null; the success callbacks below then skip writing back to the
		// cache.
		if (account!= null) {
			userDataResp=SharePreferenceHelper.getUserDate(getApplicationContext(), account.getId());
			if (userDataResp!= null) {
				// Only a value that StringUtils accepts as an image URL is loaded; anything else
				// shows the default portrait directly.
				if(StringUtils.isImageUrl(userDataResp.getPortraitUrl())){
					imageLoader.displayImage(userDataResp.getPortraitUrl(), iv_icon,options);
				}else{
					iv_icon.setImageResource(R.drawable.default_header);
				}
				String realname = userDataResp.getName();
				String mobile = userDataResp.getMobile();
				String community_name = account.getCommunity_name();
				String nickname = userDataResp.getNickname();
				if(StringUtils.isEmpty(realname)){
					realname = "";
				}
				if(StringUtils.isEmpty(nickname)){
					nickname = "";
				}
				if(StringUtils.isEmpty(community_name)){
					community_name = "";
				}
				if(StringUtils.isEmpty(mobile)){
					mobile = "";
				}
				edit_name.setText(realname);
				edit_nickname.setText(nickname);
				txt_mobile.setText(mobile);
				txt_community.setText(community_name);
				// The address is community, building and room joined with no separator, read from
				// the account rather than from the user data.
				edit_address.setText(account.getCommunity_name()+account.getBuild_name()+account.getRoom());
			}
		}
	}

	/**
	 * Formats the current time after the literal prefix IMG, so two calls within the same second
	 * produce the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	void backClicked() {
		// Same exit rule as the back button in onClick: RESULT_OK only after an update, otherwise
		// the default result.
		if(isupdateIcon){
			setResult(RESULT_OK);
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 handles the result of picking or capturing a photo; only RESULT_OK continues, and
		// any other result code is dropped without action.
		if (requestCode == 2){
			switch (resultCode){
			case RESULT_OK:
				Uri uri = null;
				boolean isAlbum = imageDialogHelper.isAlbum();
				// An album pick normally returns the image URI in the result intent, and falls
				// back to the camera file at _path when the intent is null; a camera capture
				// always reads _path. Either way the image is sent to cropping at 200 by 200.
				if(isAlbum){
					if(data != null){
						uri = data.getData();
					}else{
						File file = new File(_path);
						uri = Uri.fromFile(file);
					}
					if(uri != null){
						imageDialogHelper.cropImage(uri, 200, 200, CROP_PICTURE);
					}
				}else{
					File file = new File(_path);
					uri = Uri.fromFile(file);
					if(uri != null){
						imageDialogHelper.cropImage(uri, 200, 200, CROP_PICTURE);
					}
				}
				break;
			}
		} else if (requestCode == CROP_PICTURE){
			// A cancelled crop, or one with no result intent, leaves the portrait unchanged.
			if(resultCode == RESULT_OK && data != null){
				submitLogo(data);
			}
		}else if (requestCode == INTENT_CHANGEMOBILE){
			if(resultCode == RESULT_OK){
				isupdateIcon = true;
				String mobile =  data.getStringExtra("mobile");
				// Masks the middle of the number: it keeps the first three characters and
				// everything from index 7, so 12345678901 is shown as 123****8901.
				String isprivaty_Phone=mobile.substring(0, 3)+"****"+mobile.substring(7, mobile.length());
				txt_mobile.setText(isprivaty_Phone);
			}
		}
	}
	
	/**
	 * Takes the cropped bitmap by decoding the file at the returned URI's path or, if that yields
	 * nothing, from the data extra of the result bundle; the bitmap is then written over _path and
	 * that file is uploaded.
	 */
	private void submitLogo(Intent data) {
		Bitmap bitmap = null;
		Uri photo = data.getData();
		if(photo != null){
			bitmap = BitmapFactory.decodeFile(photo.getPath());
		}
		if(bitmap == null){
			Bundle mBundle = data.getExtras();
			if(mBundle != null){
				bitmap = (Bitmap) mBundle.get("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				if(bitmap != null){
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
			}
		}
		final Bitmap finalBitmap = bitmap;
		if(finalBitmap != null){
			// Without a bitmap, nothing is uploaded.
			savePath = FileUtil.saveBitmap2file(finalBitmap,_path);
		}else{
			return;
		}
		// Created lazily and shared with submitData, so whichever submit runs first builds it.
		if(accountService == null){
			accountService = new AccountService(getApplicationContext());
		}
		showLoading("提交中");
		accountService.updateAccountIcon(savePath, new GetOneRecordListener<String>() {
			@Override
			public void onFinish(String iconurl) {
				hideLoading();
				// The local bitmap is shown at once instead of reloading from the returned URL;
				// the URL goes into the cached user data so the next load of this screen displays
				// it.
				if(finalBitmap != null){
					iv_icon.setImageBitmap(finalBitmap);
				}
				if(userDataResp != null){
					userDataResp.setPortraitUrl(iconurl);
					SharePreferenceHelper.saveUserDate(getApplicationContext(),userDataResp, account.getId());
				}
				isupdateIcon = true;
				ToastHelper.showMsg(PersonalMessageActivity.this, "更新头像成功", false);
			}
			
			@Override
			public void onFailed(String Message) {
				hideLoading();
				ToastHelper.showMsg(PersonalMessageActivity.this, Message, false);
			}
		});
		
	}

	/**
	 * 提交个人信息
	 */
	private void submitData() {
		if(accountService == null){
			accountService = new AccountService(getApplicationContext());
		}
		final String name=edit_name.getText().toString();
		final String nickname=edit_nickname.getText().toString();
		// The name is required; the nickname may be empty and is sent as typed.
		if(StringUtils.isEmpty(name)){
			ToastHelper.showMsg(PersonalMessageActivity.this, "请填写姓名", false);
			return;
		}
		
		showLoading("提交中...");
		accountService.update(name, nickname, new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(PersonalMessageActivity.this, succString, false);
				if(userDataResp != null){
					userDataResp.setName(name);
					userDataResp.setNickname(nickname);
					SharePreferenceHelper.saveUserDate(getApplicationContext(), userDataResp, account.getId());
				}
				// On success the screen always closes with RESULT_OK, whatever isupdateIcon holds.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(PersonalMessageActivity.this, failString, false);
			}
		});
		
	}

	/**
	 *  按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			if(isupdateIcon){
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.iv_icon:
		case R.id.rl_icon:
			imageDialogHelper.popupSectionDialog();
			// Cleared when the picker opens; onResume clears it again after the helper reports a
			// pick or crop, so both leaving for and returning from the photo flow carry the same
			// flag value.
			isBackIntoTheFrontDesk = false;
			break;
		case R.id.btn_update:// 确定按钮
			submitData();
			break;
			
		case R.id.edit_address://个人地址
			showModifyInformationDialog();
			break;
		case R.id.txt_mobile://修改手机号
			// The result comes back under INTENT_CHANGEMOBILE with the new number in the mobile
			// extra.
			startActivityForResult(new Intent(this, ChangeMobileActivity.class), INTENT_CHANGEMOBILE);
			break;
		case R.id.rl_form_psw://修改密码
		case R.id.btn_form_psw:
			Intent updatePswIntent = new Intent(getApplicationContext(),AccountChangePasswordActivity.class);
			startActivity(updatePswIntent);
			
			break;
		default:
			break;
		}
	}

	/**
	 * 显示修改个人信息对话框
	 */
	public void showModifyInformationDialog() {
		// The success callback rereads the account from shared preferences, so it relies on the
		// dialog having stored the new community, building and room there. Those values are copied
		// into the cached user data and shown in the address and community fields before the
		// dialog closes.
		final ModifyInformationDialog dialog = new ModifyInformationDialog(this,
				R.style.qr_dialog);
		dialog.setModifySuccessListener(new ModifySuccessListener() {
			@Override
			public void onSuccess() {
				ColourAccount colourAccount = SharePreferenceHelper
						.getColourAccount(getApplicationContext());
				if (colourAccount != null) {
					if (userDataResp != null) {
						userDataResp.setCommunity_name(colourAccount
								.getCommunity_name());
						userDataResp.setBuild_id(colourAccount.getBuild_id());
						userDataResp
								.setBuild_name(colourAccount.getBuild_name());
						userDataResp.setCommunity_id(colourAccount
								.getCommunity_id());
						userDataResp.setRoom(colourAccount.getRoom());
						SharePreferenceHelper.saveUserDate(
								getApplicationContext(), userDataResp,
								account.getId());
					}
					edit_address.setText(colourAccount.getCommunity_name()
							+ colourAccount.getBuild_name()
							+ colourAccount.getRoom());
					txt_community.setText(colourAccount.getCommunity_name());
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so any check there sees the cleared flag; a single resume
		// consumes at most one of the two helper flags, the pick flag first.
		if(imageDialogHelper.isSelectPhoto()){
			imageDialogHelper.setSelectPhoto(false);
			isBackIntoTheFrontDesk = false;
		}else if (imageDialogHelper.isCropPhoto()) {
			imageDialogHelper.setCropPhoto(false);
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
