/*
 * Dialog for editing a user's address through a chain of pickers (province, city, region,
 * community, building), plus room and name fields. Each level's TextView tag holds its chosen
 * RegionEntity, and that tag is what the finish step reads. Tapping a level clears every level
 * below it, then loads that level's options from ColourCommunityService using the parent level's
 * id. The options are shown in a RegionPopupWindow that drops down under the row. Finishing checks
 * all five tags and the name, then posts the update. On success it sends a local broadcast,
 * refreshes the locally saved user data if any exists, and notifies the listener.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.RegionEntity;
import com.lantebex.app.entity.caldavo.UserDataResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.ColourCommunityService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.ModifySuccessListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

public class ModifyInformationDialog extends Dialog implements View.OnClickListener {
	/**
	 * Used for toasts, inflating popups, creating the service and reading saved preferences.
	 */
	Context context;

	private LinearLayout layoutProvince;
	private TextView textProvince;
	private ImageView imageProvince;

	private LinearLayout layoutCity;
	private TextView textCity;
	private ImageView imageCity;

	private LinearLayout layoutRegion;
	private TextView textRegion;
	private ImageView imageRegion;

	private LinearLayout layoutCommunity;
	private TextView textCommunity;
	private ImageView imageCommunity;

	private LinearLayout layoutBuilding;
	private TextView textBuilding;
	private ImageView imageBuilding;

	private EditText editRoom;
	private EditText editName;

	private Button buttonFinish;
	/**
	 * Created on first use by whichever request method runs first, then shared by all four of
	 * them.
	 */
	private ColourCommunityService colourCommunityService;

	/**
	 * Single success callback, replaced by each call to setModifySuccessListener.
	 */
	private ModifySuccessListener listener;

	public ModifyInformationDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.modify_information_dialog);

		layoutProvince = (LinearLayout) findViewById(R.id.layoutProvince);
		textProvince = (TextView) findViewById(R.id.textProvince);
		imageProvince = (ImageView) findViewById(R.id.imageProvince);

		layoutCity = (LinearLayout) findViewById(R.id.layoutCity);
		textCity = (TextView) findViewById(R.id.textCity);
		imageCity = (ImageView) findViewById(R.id.imageCity);

		layoutRegion = (LinearLayout) findViewById(R.id.layoutRegion);
		textRegion = (TextView) findViewById(R.id.textRegion);
		imageRegion = (ImageView) findViewById(R.id.imageRegion);

		layoutCommunity = (LinearLayout) findViewById(R.id.layoutCommunity);
		textCommunity = (TextView) findViewById(R.id.textCommunity);
		imageCommunity = (ImageView) findViewById(R.id.imageCommunity);

		layoutBuilding = (LinearLayout) findViewById(R.id.layoutBuilding);
		textBuilding = (TextView) findViewById(R.id.textBuilding);
		imageBuilding = (ImageView) findViewById(R.id.imageBuilding);

		editRoom = (EditText) findViewById(R.id.editRoom);
		editName = (EditText) findViewById(R.id.editName);
		buttonFinish = (Button) findViewById(R.id.buttonFinish);

		// Only the five picker rows and the finish button react to clicks; the room and name
		// fields are typed directly.
		layoutProvince.setOnClickListener(this);
		layoutCity.setOnClickListener(this);
		layoutRegion.setOnClickListener(this);
		layoutCommunity.setOnClickListener(this);
		layoutBuilding.setOnClickListener(this);
		buttonFinish.setOnClickListener(this);

		ColourAccount colourAccount = SharePreferenceHelper
				.getColourAccount(context);
		// User data is looked up only when an account is saved, keyed by that account's id. With
		// no account, the defaults below stay in place.
		UserDataResp userDataResp = null;
		if (colourAccount != null) {
			userDataResp = SharePreferenceHelper.getUserDate(context,
					colourAccount.getId());
		}
		// Default guest address used when the user has none saved
		RegionEntity provinceEntity = new RegionEntity();
		provinceEntity.setId("3292");
		provinceEntity.setName("1778体验区");

		RegionEntity cityEntity = new RegionEntity();
		cityEntity.setId("3293");
		cityEntity.setName("访客体验区");
		RegionEntity regionEntity = new RegionEntity();
		regionEntity.setId("3294");
		regionEntity.setName("访客体验区");
		RegionEntity communityEntity = new RegionEntity();
		communityEntity.setId("585");
		communityEntity.setName("体验小区");
		RegionEntity buildingEntity = new RegionEntity();
		buildingEntity.setId("10421");
		buildingEntity.setName("A栋");
		String room = "1";
		String name = "访客";
		// Saved data replaces the defaults only when it holds exactly three regions. With any
		// other count, every default is kept, including room and name.
		if (userDataResp != null) {
			List<RegionEntity> regions = userDataResp.getRegions();
			if (regions != null && regions.size() == 3) {
				provinceEntity = regions.get(0);
				cityEntity = regions.get(1);
				regionEntity = regions.get(2);
				// Community and building are stored as flat id/name fields, so they are copied
				// into the default entity objects, overwriting their default values.
				communityEntity.setId(userDataResp.getCommunity_id());
				communityEntity.setName(userDataResp.getCommunity_name());
				buildingEntity.setId(userDataResp.getBuild_id());
				buildingEntity.setName(userDataResp.getBuild_name());
				room = userDataResp.getRoom();
				name = userDataResp.getName();
			}
		}
		// Each tag carries the full entity; later clicks use its id as the parent for the next
		// level.
		textProvince.setText(provinceEntity.getName());
		textProvince.setTag(provinceEntity);
		textCity.setText(cityEntity.getName());
		textCity.setTag(cityEntity);
		textRegion.setText(regionEntity.getName());
		textRegion.setTag(regionEntity);
		textCommunity.setText(communityEntity.getName());
		textCommunity.setTag(communityEntity);
		textBuilding.setText(buildingEntity.getName());
		textBuilding.setTag(buildingEntity);
		editRoom.setText(room);
		editName.setText(name);
	}

	/**
	 * Returns the screen width in pixels from the context's display metrics.
	 */
	private int getWidthPixels(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.widthPixels;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Each picker row first clears the tags and text of all levels below it. This stops a
		// child chosen under an old parent from being submitted with a new one.
		switch (v.getId()) {
		case R.id.layoutProvince:
			textCity.setTag(null);
			textRegion.setTag(null);
			textCommunity.setTag(null);
			textBuilding.setTag(null);
			textCity.setText(null);
			textRegion.setText(null);
			textCommunity.setText(null);
			textBuilding.setText(null);
			// The province list is requested with no parent id, unlike the lower levels.
			getRegionList("", layoutProvince, textProvince, imageProvince);
			break;
		case R.id.layoutCity:
			// The parent tag is read before the lower levels are cleared; the city's own tag is
			// kept until a new choice is made.
			RegionEntity regionEntity = (RegionEntity) textProvince.getTag();
			textRegion.setTag(null);
			textCommunity.setTag(null);
			textBuilding.setTag(null);
			textRegion.setText(null);
			textCommunity.setText(null);
			textBuilding.setText(null);
			// A missing parent or a parent with an empty id shows a prompt toast instead of
			// sending a request.
			if (regionEntity != null && StringUtils.isNotEmpty(regionEntity.getId())) {
				getRegionList(regionEntity.getId(), layoutCity, textCity,
						imageCity);
			} else {
				ToastHelper.showMsg(context, "请选择省", false);
			}
			break;
		case R.id.layoutRegion:
			regionEntity = (RegionEntity) textCity.getTag();
			textCommunity.setTag(null);
			textBuilding.setTag(null);
			textCommunity.setText(null);
			textBuilding.setText(null);
			if (regionEntity != null && StringUtils.isNotEmpty(regionEntity.getId())) {
				getRegionList(regionEntity.getId(), layoutRegion, textRegion,
						imageRegion);
			} else {
				ToastHelper.showMsg(context, "请选择市", false);
			}

			break;
		case R.id.layoutCommunity:
			regionEntity = (RegionEntity) textRegion.getTag();
			textBuilding.setTag(null);
			textBuilding.setText(null);
			if (regionEntity != null && StringUtils.isNotEmpty(regionEntity.getId())) {
				getCommunityList(regionEntity.getId(), layoutCommunity,
						textCommunity, imageCommunity);
			} else {
				ToastHelper.showMsg(context, "请选择区", false);
			}

			break;
		// Building is the last level, so no lower tags need clearing.
		case R.id.layoutBuilding:
			regionEntity = (RegionEntity) textCommunity.getTag();
			if (regionEntity != null && StringUtils.isNotEmpty(regionEntity.getId())) {
				getBuildList(regionEntity.getId(), layoutBuilding, textBuilding,
						imageBuilding);
			} else {
				ToastHelper.showMsg(context, "请选择小区", false);
			}
			break;
		case R.id.buttonFinish:
			updateCommunityInfo();
			break;
		}
	}

	/**
	 * Asynchronous: the service reports back through the listener. On success it inflates a list
	 * layout and builds a popup as wide as the tapped row. The arrow flips up while the popup is
	 * open and back down when it closes, and the popup opens under the row. On failure the
	 * server's message is shown as a toast.
	 */
	private void getRegionList(String parentid, final LinearLayout linearLayout,
			final TextView textView, final ImageView imageView) {
		if (colourCommunityService == null) {
			colourCommunityService = new ColourCommunityService(context);
		}
		colourCommunityService.getRegionList(parentid,
				new GetOneRecordListener<List<RegionEntity>>() {

					@Override
					public void onFinish(List<RegionEntity> data) {
						View outerView = LayoutInflater.from(context).inflate(
								R.layout.listview, null);
						final RegionPopupWindow regionPopupWindow = new RegionPopupWindow(
								context, outerView, linearLayout.getWidth(),
								textView, imageView, data);
						imageView.setImageResource(R.drawable.icon_arrow_up);
						regionPopupWindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
										imageView
												.setImageResource(R.drawable.icon_arrow_down);
									}

								});
						regionPopupWindow.showAsDropDown(linearLayout);

					}

					@Override
					public void onFailed(String Message) {
						ToastHelper.showMsg(context, Message, false);
					}
				});
	}

	/**
	 * Same popup flow as getRegionList, but the options come from the service's community list for
	 * the given region id.
	 */
	private void getCommunityList(String region_id,
			final LinearLayout linearLayout, final TextView textView,
			final ImageView imageView) {
		if (colourCommunityService == null) {
			colourCommunityService = new ColourCommunityService(context);
		}
		colourCommunityService.getCommunityList(region_id,
				new GetOneRecordListener<List<RegionEntity>>() {

					@Override
					public void onFinish(List<RegionEntity> data) {
						View outerView = LayoutInflater.from(context).inflate(
								R.layout.listview, null);
						final RegionPopupWindow regionPopupWindow = new RegionPopupWindow(
								context, outerView, linearLayout.getWidth(),
								textView, imageView, data);
						imageView.setImageResource(R.drawable.icon_arrow_up);
						regionPopupWindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
										imageView
												.setImageResource(R.drawable.icon_arrow_down);
									}

								});
						regionPopupWindow.showAsDropDown(linearLayout);

					}

					@Override
					public void onFailed(String Message) {
						ToastHelper.showMsg(context, Message, false);
					}
				});
	}

	/**
	 * Same popup flow again, with the building list for the given community id.
	 */
	private void getBuildList(String community_id,
			final LinearLayout linearLayout, final TextView textView,
			final ImageView imageView) {
		if (colourCommunityService == null) {
			colourCommunityService = new ColourCommunityService(context);
		}
		colourCommunityService.getBuildList(community_id,
				new GetOneRecordListener<List<RegionEntity>>() {

					@Override
					public void onFinish(List<RegionEntity> data) {
						View outerView = LayoutInflater.from(context).inflate(
								R.layout.listview, null);
						final RegionPopupWindow regionPopupWindow = new RegionPopupWindow(
								context, outerView, linearLayout.getWidth(),
								textView, imageView, data);
						imageView.setImageResource(R.drawable.icon_arrow_up);
						regionPopupWindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() {

									@Override
									public void onDismiss() {
										imageView
												.setImageResource(R.drawable.icon_arrow_down);
									}

								});
						regionPopupWindow.showAsDropDown(linearLayout);
					}

					@Override
					public void onFailed(String Message) {
						ToastHelper.showMsg(context, Message, false);
					}
				});
	}

	/**
	 * Reads the current selection from the five tags and the two text fields. The checks run from
	 * top to bottom: the first missing level shows its toast and stops. The name must be
	 * non-empty; the room is not checked. Only the community id, building id, room and name go to
	 * the service.
	 */
	private void updateCommunityInfo() {
		final RegionEntity provinceEntity = (RegionEntity) textProvince.getTag();
		final RegionEntity cityEntity = (RegionEntity) textCity.getTag();
		final RegionEntity regionEntity = (RegionEntity) textRegion.getTag();
		final RegionEntity communityEntity = (RegionEntity) textCommunity
				.getTag();
		final RegionEntity buildingEntity = (RegionEntity) textBuilding.getTag();
		final String room = editRoom.getText().toString();
		final String name = editName.getText().toString();
		if (provinceEntity == null) {
			ToastHelper.showMsg(context, "请选择省", false);
			return;
		}
		if (cityEntity == null) {
			ToastHelper.showMsg(context, "请选择市", false);
			return;

		}
		if (regionEntity == null) {
			ToastHelper.showMsg(context, "请选择区", false);
			return;

		}
		if (communityEntity == null) {
			ToastHelper.showMsg(context, "请选择小区", false);
			return;

		}
		if (buildingEntity == null) {
			ToastHelper.showMsg(context, "请选择楼栋", false);
			return;
		}
		if (StringUtils.isEmpty(name)) {
			ToastHelper.showMsg(context, "请填写姓名", false);
			return;
		}
		if (colourCommunityService == null) {
			colourCommunityService = new ColourCommunityService(context);
		}
		colourCommunityService.updateCommunityInfo("0", communityEntity.getId(),
				buildingEntity.getId(), room, name,
				new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						// The broadcast goes out before the local copy is refreshed.
						sendNotification();
						ColourAccount colourAccount = SharePreferenceHelper
								.getColourAccount(context);
						// The account is read again here. With no account or no saved user data,
						// the local update is skipped, but the listener is still notified.
						UserDataResp user = colourAccount == null ? null
								: SharePreferenceHelper.getUserDate(context,
										colourAccount.getId());
						// When user is non-null, colourAccount is also non-null, because user is
						// only fetched when an account exists.
						if (user != null) {
							List<RegionEntity> list = new ArrayList<RegionEntity>();
							list.add(provinceEntity);
							list.add(cityEntity);
							list.add(regionEntity);
							user.setRegions(list);
							user.setCommunity_id(communityEntity.getId());
							user.setCommunity_name(communityEntity.getName());
							user.setBuild_id(buildingEntity.getId());
							user.setBuild_name(buildingEntity.getName());
							// The three names are joined with no separator, e.g. "A" + "B" + "C"
							// gives "ABC".
							user.setRegion(provinceEntity.getName()
									+ cityEntity.getName()
									+ regionEntity.getName());
							user.setRoom(room);
							user.setName(name);
							SharePreferenceHelper.saveUserDate(context, user,
									colourAccount.getId());
						}
						// The listener is told only after the local copy, if one is kept, has been saved.
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void onFailed(String failString) {
						// On failure the dialog stays open and the success listener is not called.
						ToastHelper.showMsg(context, failString, false);
					}
				});
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app's process for
	 * this action receive it.
	 */
	private void sendNotification() {
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(context);
		Intent intent = new Intent();
		intent.setAction("ACTION_LOCAL_CAHECOMMUITY");
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Called after a successful update and any local save; only one listener is kept.
	 */
	public void setModifySuccessListener(ModifySuccessListener l) {
		listener = l;
	}

}
