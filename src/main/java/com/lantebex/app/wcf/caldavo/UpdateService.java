/*
 * Downloads a new APK in a background service and shows its progress in a custom notification that
 * has a cancel button. When the download succeeds and the package passes a signature check, it
 * opens the system installer. onStartCommand reads the target version, then createDownLoad clears
 * old files, posts the notification and starts the download into a temp file. The download
 * callback updates the notification and, on success, renames the temp file to a versioned name.
 * Cancelling works through a broadcast that shuts the HTTP client and stops the service; failures
 * broadcast DOWNLOAD_STOP with DOWNLOAD_FAIL.
 */
package com.lantebex.app.wcf.caldavo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.net.renrelin.R;

import com.lantebex.app.helper.MyImageUtils;

import java.io.File;
import java.util.Arrays;

import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	private static final String APP_URL = "http://mapp.download.example/czy.apk";
	/**
	 * Last percent written to the notification, used to limit refreshes to steps of at least two
	 * percent.
	 */
	private int oldPercent = 0;
	private static final int NOTIFICATION_ID = 0;
	public static final String CANCEL_UPDATE = "com.caldavo.cancelupdate";
	private NotificationManager notificationManager;
	private Notification notification;
	private CancelUpdateReceiver receiver;
	private static final int REQUEST_CODE = 0;
	private static final int TIMEOUT = 30000;

	public FinalHttp finalHttp;
	public static final String DOWNLOAD_STOP = "com.caldavo.downloadstop";
	public static final String DOWNLOAD_RESULT = "downloadResult";
	public static final int DOWNLOAD_SUCCESS = 1000;
	public static final int DOWNLOAD_FAIL = 1001;
	private File appFile;
	private File tempApp;
	RemoteViews contentView;
	/**
	 * Version taken from the "finalVersion" extra and built into the saved file name, so "2.1"
	 * gives czy2.1.apk; it stays empty when the intent has no extras.
	 */
	private String finalVersion = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Set by the cancel receiver so that the failure callback caused by shutting the connection
	 * shows no error and sends no broadcast.
	 */
	private boolean isCancel = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				finalVersion = intent.getExtras().getString("finalVersion");
			}
		}

		// This must be set before createDownLoad, because createNotification posts through it.
		this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// 下载app
		createDownLoad();
		// 监听取消更新事件
		registerCancelUpdateReceiver();
		return super.onStartCommand(intent, flags, startId);
	}

	private void createDownLoad() {
		// Shuts any earlier client, so a repeated start command replaces the running download
		// instead of running two.
		closeHttp();
		finalHttp = new FinalHttp();
		// Holds this download's client, so callbacks can compare it with finalHttp and ignore
		// themselves once the client has been closed or replaced.
		final FinalHttp http = finalHttp;

		File cacheDir = new File(MyImageUtils.getCacheDir().getPath() + "/app/czy");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		appFile = new File(cacheDir.getPath() + "/czy" + finalVersion + ".apk");
		tempApp = new File(cacheDir.getPath() + "/tempApp.apk");
		// Both files are removed so each download starts from an empty target.
		if (appFile.exists()) {
			appFile.delete();
		}
		if (tempApp.exists()) {
			tempApp.delete();
		}
		createNotification();
		finalHttp.configTimeout(TIMEOUT);
		finalHttp.download(AsyncHttpServiceHelper.rewrite(APP_URL), tempApp.getAbsolutePath(), new AjaxCallBack<File>() {
			private boolean success = false;
			double countSize = 0;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				Log.i("testhwb", "file download loading!");
				// Keeps the reported total so onSuccess can compare it with the saved file's
				// length.
				countSize = count;

				double x_double = current * 1.0;
				// For example, 3,500,000 of 10,000,000 bytes gives 0.35, which becomes 35 percent.
				double tempresult = x_double / count;

				int percent = (int) (tempresult * 100);

				// With oldPercent at 34, a value of 35 is skipped and 36 is shown; 100 is always
				// shown so the bar ends full.
				if (percent >= oldPercent + 2 || percent == 100) { // 更新状态栏上的下载进度信息
					contentView.setTextViewText(R.id.notificationPercent, percent + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
					notificationManager.notify(NOTIFICATION_ID, notification);
					oldPercent = percent;
					Log.i(TAG, oldPercent + "");

				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);

				// Reports only when success was not already set, the user did not cancel, and this
				// callback's client is still the current one.
				if (!success && !isCancel && finalHttp == http) {
					Log.i(TAG, "file download fail!");
					notificationManager.cancel(NOTIFICATION_ID);
					Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
					closeHttp();
					Intent intent = new Intent(DOWNLOAD_STOP);
					intent.putExtra(DOWNLOAD_RESULT, DOWNLOAD_FAIL);
					sendBroadcast(intent);

					stopSelf();
				}
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);

				// Only a file whose length equals the last total from onLoading is renamed and
				// installed. Otherwise it is reported as a failed download.
				if (t.length() == countSize) {
					Log.i(TAG, "file download succesful!");
					success = true;
					File parent = t.getParentFile();

					// Every other file in the cache folder, including older versioned APKs, is
					// deleted before the rename.
					File[] files = parent.listFiles();

					for (File f : files) {
						if (!f.equals(t)) {
							f.delete();
						}
					}

					// The signature check and the installer both read the renamed appFile, not the
					// temp file.
					t.renameTo(appFile);
					notificationManager.cancel(NOTIFICATION_ID);
					// The installer opens only for an archive with this app's package name and the
					// same signatures; any other file is deleted and reported as failed.
					if (isSignedLikeThisApp(appFile)) {
						installNewApk();
					} else {
						Log.i(TAG, "file download fail!");
						appFile.delete();
						Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(DOWNLOAD_STOP);
						intent.putExtra(DOWNLOAD_RESULT, DOWNLOAD_FAIL);
						sendBroadcast(intent);
					}
					closeHttp();
					stopSelf();
				} else {
					// Passing the mismatch to onFailure applies the same guards as a network
					// failure.
					onFailure(null, "file length differs from the total");
				}
			}
		});
	}

	/**
	 * 创建通知栏
	 */
	private void createNotification() {
		// Builds the notification; the cancel button and the notification body both send the
		// CANCEL_UPDATE broadcast, so a tap anywhere on it cancels the download.
		notification = new Notification();
		// 自定义状态栏布局
		contentView = new RemoteViews(getPackageName(), R.layout.notification_update_view);
		// 默认下载刚开始是0%
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		// 取消按钮
		Intent intent = new Intent(CANCEL_UPDATE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, 0);
		// 监听取消下载事件
		contentView.setOnClickPendingIntent(R.id.cancel, pendingIntent);
		notification.contentView = contentView;
		notification.icon = R.drawable.app_icon;
		notification.tickerText = "正在下载彩之云更新....";
		notification.contentIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver, stops any transfer and removes the notification; closeHttp
		// checks for null, so this also works after a callback has already closed the client.
		unRegisterCancelUpdateReceiver(receiver);
		closeHttp();
		notificationManager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	private void closeHttp() {
		if (finalHttp != null) {
			// Shutting the connection manager stops the transfer, and the null lets old callbacks
			// fail the finalHttp == http check.
			finalHttp.getHttpClient().getConnectionManager().shutdown();
			finalHttp = null;
		}
	}

	/**
	 * 注册广播监听
	 */
	private void registerCancelUpdateReceiver() {
		// Removes any receiver from an earlier start first, so repeated starts leave only one
		// registered.
		unRegisterCancelUpdateReceiver(receiver);
		receiver = new CancelUpdateReceiver();
		IntentFilter intent = new IntentFilter(CANCEL_UPDATE);
		registerReceiver(receiver, intent);
	}

	/**
	 * 反注册
	 */
	private void unRegisterCancelUpdateReceiver(CancelUpdateReceiver receiver) {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 取消更新广播
	 * 
	 */
	class CancelUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (notificationManager != null) {
				notificationManager.cancel(NOTIFICATION_ID);
			}
			closeHttp();
			stopSelf();
			// The flag keeps the failure callback from the stopped transfer silent.
			isCancel = true;
		}

	}

	/**
	 * Returns false if the archive can't be read, has no signatures or names another package;
	 * otherwise Arrays.equals needs the same signatures, in the same count and order, as the
	 * installed app.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void installNewApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}
}
