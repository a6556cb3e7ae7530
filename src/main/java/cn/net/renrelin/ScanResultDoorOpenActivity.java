/*
 * Opens a door from a scanned QR code by picking one door-control service address at random and
 * sending two requests to it at once: one for door info and one to open the door. Before the pick,
 * the first two addresses go into a usable list only if their stored OPEN_DOOR_SERVICE value is
 * more than 1800 below DateUtils.getCurrentDate(); if neither qualifies, the full list is used. A
 * 15-second CountDownTimer runs alongside the open request. It supplies the elapsed time for the
 * success toast, or shows a network error when it runs out. Both requests share one lazily created
 * DoorControlService, and the door animation runs until the activity is destroyed.
 */
package cn.net.renrelin;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.DoorInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.weitown.ui.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ScanResultDoorOpenActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ScanResultDoorOpenActivity";

	private Button btnBack;

	private TextView tv_name;
	private ImageView img_door;
	private DoorControlService service;
	private AnimationDrawable _animaition;
	/**
	 * Every address from the open_door_service_list string array, in resource order.
	 */
	private ArrayList<String> openDoorServiceListAll = new ArrayList<String>();
	/**
	 * Holds those of the first two entries that passed the age check in initData; when it is
	 * empty, getRandom falls back to the full list.
	 */
	private List<String> openDoorServiceListUse = new ArrayList<String>();
	private DoorInfoResp doorInfoResp;
	private CountDownTimer countDownTimer;
	private String qrcode;
	/**
	 * Milliseconds left on countDownTimer at its most recent tick; openDoor subtracts this from
	 * 15000 to report the elapsed time.
	 */
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult_opendoor_activity);
		prepareView();
		initData();
	}

	/**
	 * 
	 * 功能描述 : 初始化数据
	 * 
	 */
	private void initData() {
		// The scanned code is sent with both the info request and the open request.
		this.qrcode = this.getIntent().getStringExtra("qrcode");

		List<String> datas = Arrays.asList(getResources().getStringArray(R.array.open_door_service_list));
		if (datas != null) {
			openDoorServiceListAll.addAll(datas);
			// Only indexes 0 and 1 are checked, so entries past the second never reach the usable
			// list. Example: with a current date value of 10000, a stored 9500 (difference 500)
			// keeps that entry out, while a stored 0 lets it in.
			for (int i = 0; i < 2; i++) {
				long value = SharePreferenceHelper.getLongValue(
						ScanResultDoorOpenActivity.this, "OPEN_DOOR_SERVICE"
								+ i);
				long currenttime = DateUtils.getCurrentDate();
				if (currenttime - value > 30 * 60) {
					openDoorServiceListUse.add(openDoorServiceListAll.get(i));
				}
			}
		}
		// The flag tells getRandom and getServiceUrl which list the random index points into.
		if (openDoorServiceListUse.size() > 0) {
			getRandom(true);
		} else {
			getRandom(false);
		}
	}

	/**
	 * 
	 * 功能描述 : 准备界面
	 * 
	 */
	private void prepareView() {
		img_door = (ImageView) findViewById(R.id.img_door);
		// The animation resource must be set as the background first, so that getBackground() can
		// be cast to AnimationDrawable.
		img_door.setBackgroundResource(R.anim.open_door_ainm);
		_animaition = (AnimationDrawable) img_door.getBackground();

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		tv_name = (TextView)findViewById(R.id.tv_name);

		// The animation starts at once and keeps running until onDestroy stops it, whatever the
		// request outcome.
		_animaition.start();

		// 15秒超时
		countDownTimer = new CountDownTimer(15 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				time = millisUntilFinished;
			}

			// Fires only if no openDoor callback cancelled the timer within 15 seconds; it shows
			// an error but neither aborts the request nor closes the screen.
			public void onFinish() {
				ToastHelper.showMsg(
						ScanResultDoorOpenActivity.this,
						getResources().getString(
								R.string.network_connections_wrong), false);
			}
		};
	}

	/**
	 * 
	 * 功能描述 : 随机获取开门服务
	 * 
	 * @param flag
	 *            ：是否使用的集合中获取
	 * 
	 */
	private void getRandom(boolean flag) {
		Random random = new Random();
		int position;
		// nextInt(size) returns 0 to size-1, so the position lies inside the chosen list whenever
		// that list is non-empty.
		if (flag)
			position = random.nextInt(openDoorServiceListUse.size());
		else
			position = random.nextInt(openDoorServiceListAll.size());
		getServiceUrl(position, flag);
	}

	/**
	 * 
	 * 功能描述 : 按位置获取开门服务地址并开门
	 * 
	 * @param position
	 *            ：取服务集合的第几个
	 * @param flag
	 *            ：集合判断方式
	 * 
	 */
	private void getServiceUrl(int position, boolean flag) {

		String URL = "";

		// The size checks leave URL empty rather than throwing if position falls outside the
		// chosen list.
		if (flag == true) {
			if (openDoorServiceListUse.size() > position) {
				URL = openDoorServiceListUse.get(position);
			}
		} else {
			if (openDoorServiceListAll.size() > position) {
				URL = openDoorServiceListAll.get(position);
			}
		}
		Log.e(TAG, URL);
		// The info and open requests are sent back to back without waiting, and their callbacks
		// arrive independently.
		getDoorInfo(URL);
		openDoor(position, URL, flag);
	}

	private void getDoorInfo(final String URL) {

		if (service == null) {
			service = new DoorControlService(getApplicationContext());
		}

		service.getDoorInfo(URL, qrcode, new GetOneRecordListener<DoorInfoResp>() {

			@Override
			public void onFinish(DoorInfoResp data) {
				// A null result leaves tv_name unchanged; otherwise the label shows the address
				// and name joined with no separator.
				if (null != data) {
					doorInfoResp = data;
					tv_name.setText(doorInfoResp.getAddress() + doorInfoResp.getName());
				}
			}
			
			@Override
			public void onFailed(String Message) {
				Log.e(TAG, Message);
			}
		});
	}
	
	/**
	 * 
	 * 功能描述 : 开门
	 * 
	 * @param URL
	 *            ：开门服务地址
	 * @param position
	 *            ：取服务集合的第几个
	 * @param flag
	 *            ：集合判断方式
	 */
	private void openDoor(final int position, final String URL, boolean flag) {
		if (service == null) {
			service = new DoorControlService(getApplicationContext());
		}
		// The timer starts just before the request, so the elapsed figure covers only the open
		// call.
		countDownTimer.start();
		service.openDoor(URL, qrcode,
				new GetTwoRecordListener<String, String>() {

					@Override
					public void onFinish(String data1, String data2) {
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						// Code 2306 shows data1 in the failure dialog. Code 0 reports the timing
						// and closes the screen. Any other code only stops the timer and leaves
						// the screen open.
						if ("2306".equals(data2)) {
							showOnFailedDialog(data1);
						} else if("0".equals(data2)){
							ToastHelper
									.showMsg(ScanResultDoorOpenActivity.this,
											"本次開門執行耗時"	+ ((15*1000) - time)/1000.0 + "秒", false);
							finish();
						}
						// Runs for every finished response, including 2306 and unknown codes. It
						// resets the stored value for this position to 0, which passes the age
						// check on the next initData. A failed call leaves the value untouched.
						SharePreferenceHelper
								.setLongValue(ScanResultDoorOpenActivity.this,
										"OPEN_DOOR_SERVICE" + position, 0l);
					}

					@Override
					public void onFailed(String Message) {
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						// Transport failures show their message in the dialog, and the screen
						// stays open.
						showOnFailedDialog(Message);
					}
				});
	}

	/**
	 * 
	 * 功能描述 : 开门失败回调函数
	 * 
	 * @param Message
	 *            : 错误信息
	 */
	private void showOnFailedDialog(String Message) {
		final CustomDialog dialog = new CustomDialog(
				ScanResultDoorOpenActivity.this, R.style.qr_dialog);
		// The child views are looked up only after show() has been called.
		dialog.show();
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		tv_title.setText(getString(R.string.attention));
		TextView tv_content = (TextView) dialog
				.findViewById(R.id.dialog_content);
		tv_content.setText(Message);
		ImageView imag_cancel = (ImageView) dialog
				.findViewById(R.id.dialog_img_cancel);
		imag_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button btn_ok = ((Button) dialog.findViewById(R.id.dialog_button_ok));
		// With OK hidden, the user can leave by the close icon or by the cancel button relabelled
		// as confirm; each only cancels the dialog.
		btn_ok.setVisibility(View.GONE);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button btn_cancel = ((Button) dialog
				.findViewById(R.id.dialog_button_cancel));
		btn_cancel.setText(getString(R.string.btn_Ensure));
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the timeout toast from firing after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if(_animaition.isRunning()){
			_animaition.stop();
		}
	}

	@Override
	void backClicked() {
		// A back press while the loading indicator is showing only hides it, and returns without
		// setting isBackAllowed.
		if (isShowingLoading()) {
			hideLoading();
			return;
		}
		isBackAllowed = true;
	}
}
