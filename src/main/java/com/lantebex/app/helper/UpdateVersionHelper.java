/*
 * Asks the server for newer app versions, turns the reply into release-note groups and shows an
 * update dialog; confirming starts UpdateService with the newest version. checkUpdate sends an
 * async GET, and onSuccess fills finalVersion, finalSize, list and groupMap, then maps the result
 * code to a Handler message. The handler builds an UpdateAppDialog, either forced (install button
 * only, not cancelable) or optional (a later button plus install). The dialog's onCreate reads
 * those same outer fields, so parsing must finish before show, and dismissing the dialog clears
 * list and groupMap so the next check starts empty.
 */
package com.lantebex.app.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lantebex.app.adapter.MyExpandableListDialogAdapter;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.caldavo.UpdateService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateVersionHelper {

	private Context context;
	private UpdateAppDialog updateDialog;
	/**
	 * Set to true when the handler shows a dialog, and back to false only in the two button
	 * handlers.
	 */
	public Boolean isShowing = false;
	/**
	 * list holds group titles in display order and groupMap maps each title to its lines; each
	 * successful check appends to both, and the dismiss listener clears them.
	 */
	List<String> list = new ArrayList<String>();
	HashMap<String, List<String>> groupMap = new HashMap<String, List<String>>();
	String finalVersion = "";
	String finalSize;
	/**
	 * Sent to the server as the minType query parameter.
	 */
	String minType="1";
	
	/**
	 * A non-static inner class, so onCreate can read the outer finalVersion, finalSize, list and
	 * groupMap and set isShowing.
	 */
	public class UpdateAppDialog extends Dialog {

		private Integer from_id;

		TextView titleTextView;

		Button cancelButton;

		Button submitButton;

		private ExpandableListView content_listView;

		private String submitString, cancelString;

		private TextView name_text, size_text;

		MyExpandableListDialogAdapter feeAdapter;

		private String title_Str;

		int listViewHeight;

		private Context mContext;

		public UpdateAppDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}

		public UpdateAppDialog(Context context) {
			super(context);
		}

		public UpdateAppDialog(Context context, int theme, String title) {
			super(context, theme);
			mContext = context;
			this.title_Str = title;
		}

		/**
		 * Stores the first label as the title and the second as the submit text, leaving
		 * cancelString null so onCreate hides the cancel button; the forced-update path uses this
		 * form.
		 */
		public UpdateAppDialog(Context context, int theme,
				String leftButtonTitle, String rightButtontitle) {
			super(context, theme);
			mContext = context;
			this.title_Str = leftButtonTitle;
			this.submitString = rightButtontitle;
		}

		public UpdateAppDialog(Context context, int theme, String title,
				String leftButtonTitle, String rightButtontitle) {
			super(context, theme);
			mContext = context;
			this.title_Str = title;
			this.cancelString = leftButtonTitle;
			this.submitString = rightButtontitle;
		}

		/**
		 * Sets the list height from the measured heights of group views 0 and 1, so the adapter
		 * needs at least two groups; it changes nothing when the adapter is missing or empty.
		 */
		public void setListViewHeightBasedOnChildren(
				ExpandableListView listView) {
			if (feeAdapter != null && feeAdapter.getGroupCount() != 0) {
				View listItem1 = feeAdapter.getGroupView(1, false, null, null);
				listItem1.measure(0, 0); // 计算子项View 的宽高
				// Example with group 0 at 60px, group 1 at 50px, 4 groups and 2px dividers: 50*4/2
				// = 100, minus 50/5 = 10 gives 90; 60*4/2 = 120; the sum 210, plus 3 dividers of 2
				// and 2 more, gives 218.
				int totalHeight1 = listItem1.getMeasuredHeight() * feeAdapter.getGroupCount() / 2;// 统计所有子项的总高度
				totalHeight1 = totalHeight1 - listItem1.getMeasuredHeight() / 5;
				View listItem = feeAdapter.getGroupView(0, false, null, null);
				listItem.measure(0, 0); // 计算子项View 的宽高
				int totalHeight = listItem.getMeasuredHeight()
						* feeAdapter.getGroupCount() / 2;// 统计所有子项的总高度
				totalHeight = totalHeight1 + totalHeight;
				totalHeight = totalHeight
						+ (listView.getDividerHeight() * (feeAdapter
								.getGroupCount() - 1))
						+ 2;// 统计所有子项之间的分割线总高度

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				listViewHeight = totalHeight;
				params.height = listViewHeight;
				// 设置ListView的布局参数
				listView.setLayoutParams(params);
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			/* 指定布局 */
			this.setContentView(R.layout.my_dialog_layout);

			name_text = (TextView) this.findViewById(R.id.name_text);
			size_text = (TextView) this.findViewById(R.id.size_text);
			// Filled from fields parsed by checkUpdate; the size gets an "M" suffix.
			name_text.setText(VersionHelper.showVersionName(finalVersion));
			size_text.setText(finalSize + "M");
			/* 获取标题与按钮等对象 */
			titleTextView = (TextView) this.findViewById(R.id.title_textview);
			cancelButton = (Button) this.findViewById(R.id.cancel_button);
			submitButton = (Button) this.findViewById(R.id.submit_button);

			titleTextView.setText(title_Str);
			content_listView = (ExpandableListView) this
					.findViewById(R.id.content_listView);
			// A null indicator hides the expand arrow on each group.
			content_listView.setGroupIndicator(null);

			setCanceledOnTouchOutside(false);

			content_listView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

						@Override
						public void onGroupExpand(int groupPosition) {

						}
					});
			// Returning true consumes group clicks, so groups cannot be collapsed; together with
			// the expandGroup loop below, every note line stays visible.
			content_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(final ExpandableListView parent,
						final View v, int groupPosition, final long id) {
					return true;
				}
			});

			content_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					return true;
				}
			});

			// The adapter is given the outer list and groupMap themselves, so it shows whatever
			// checkUpdate put there.
			feeAdapter = new MyExpandableListDialogAdapter(mContext, list,
					groupMap);
			content_listView.setAdapter(feeAdapter);
			for (int i = 0; i < feeAdapter.getGroupCount(); i++) {
				content_listView.expandGroup(i);
			}

			// The forced-update dialog has no cancelString and therefore shows only the install
			// button.
			if (cancelString != null) {
				cancelButton.setText(cancelString);
			} else {
				cancelButton.setVisibility(View.GONE);
			}

			// With no submitString the button keeps the text from the layout.
			if (submitString != null) {
				submitButton.setText(submitString);
			}

			/* 为按钮绑定点击事件监听 */

			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isShowing = false;
					// cancel() also dismisses, which runs the dismiss listener and clears the
					// groups.
					cancel();
				}
			});

			submitButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Dismissing clears list and groupMap first, but updateApp uses only
					// finalVersion, so that order is harmless.
					dismiss();
					isShowing = false;
					updateApp();

				}
			});
			/* 设置dialog size */
			Window dialogWindow = this.getWindow();
			DisplayMetrics d = new DisplayMetrics();
			dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d);
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.gravity = Gravity.CENTER;
			// The window takes 80% of the display width and 70% of its height: a 1080x1920 display
			// gives 864x1344.
			p.width = (int) (d.widthPixels * 0.8);
			p.height = (int) (d.heightPixels * 0.7);
			dialogWindow.setAttributes(p);

		}
	}

	/**
	 * Message 0 shows a forced dialog that cannot be cancelled; message 1 shows an optional one
	 * with a later button; any other value, including 2 for an up-to-date reply, returns without a
	 * dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {
				isShowing = true;
				updateDialog = new UpdateAppDialog(context, R.style.qr_dialog,
						"发现新版本", "立即安装");
				updateDialog.setCanceledOnTouchOutside(false);
				updateDialog.setCancelable(false);
				updateDialog.show();

			} else if (msg.what == 1) {
				isShowing = true;
				updateDialog = new UpdateAppDialog(context, R.style.qr_dialog,
						"发现新版本", "以后再说", "立即安装");
				updateDialog.show();

			} else {
				return;
			}

			// Attached after show(); clearing here keeps notes from one check out of the next.
			updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					list.clear();
					groupMap.clear();
				}
			});

		};
	};

	public UpdateVersionHelper(Context context,String minType) {
		this.context = context;
		this.minType = minType;
	}

	public void checkUpdate(final PostRecordResponseListener listener) {
		String urlString = "http://api.example";
		// The URL is the base address plus what CaldaVoTokenHelper.FetchToken builds from the path
		// and getSign, with minType then appended using "&".
		urlString += CaldaVoTokenHelper.FetchToken(context, "/1.0/version",
				getSign());
		urlString +="&minType="+minType;

		Log.i("checkUpdate", urlString);

		AsyncHttpServiceHelper.get(urlString, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.e("Update", response.toString());
					// result selects the outcome: "0" is an optional update (message 1), "-1" a
					// forced one (message 0), and "1" means up to date (message 2, with a fixed
					// notice passed to the listener); any other value calls neither the listener
					// nor the handler.
					String result = response.get("result").toString();
					JSONArray jsonArray = new JSONArray(response
							.getString("info"));
					// With exactly one entry, that entry yields two groups, from its func and bug
					// arrays. Otherwise each entry yields one group from func alone, titled by its
					// version, and entry 0 is taken as the newest.
					if (jsonArray.length() == 1) {
						JSONObject jsonmenu = jsonArray.optJSONObject(0);

						finalVersion = jsonmenu.getString("version");
						finalSize = jsonmenu.getString("size");
						JSONArray func = new JSONArray(
								jsonmenu.getString("func"));
						JSONArray bug = new JSONArray(jsonmenu.getString("bug"));

						List<String> sublist = new ArrayList<String>();
						for (int j = 0; j < func.length(); j++) {
							String sString = func.getString(j);
							sublist.add(sString);
						}

						list.add("主要功能：");
						groupMap.put("主要功能：", sublist);

						List<String> sublistBug = new ArrayList<String>();
						for (int j = 0; j < bug.length(); j++) {
							String sString = bug.getString(j);
							sublistBug.add(sString);
						}
						list.add("修复Bug：");
						groupMap.put("修复Bug：", sublistBug);
					} else {
						// An empty info array makes optJSONObject(0) return null, so the next call
						// throws and the catch reports a parse failure.
						JSONObject latest = jsonArray.optJSONObject(0);
						finalVersion = latest.getString("version");
						finalSize = latest.getString("size");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonmenu = jsonArray.optJSONObject(i);
							String version = jsonmenu.getString("version");
							JSONArray func = new JSONArray(
									jsonmenu.getString("func"));

							List<String> sublist = new ArrayList<String>();
							for (int j = 0; j < func.length(); j++) {
								String sString = func.getString(j);
								sublist.add(sString);
							}

							list.add(version + "版本主要功能：");
							groupMap.put(version + "版本主要功能：", sublist);
						}
					}

					// The listener is told before the message is posted, so the dialog appears
					// after the caller's own handling.
					Message mes = new Message();
					if (result.equals("0")) {
						// 普通更新
						mes.what = 1;
						listener.onFinish("");
						handler.sendMessage(mes);

					} else if (result.equals("-1")) {
						// 强制更新
						mes.what = 0;
						listener.onFinish("");
						handler.sendMessage(mes);
					} else if (result.equals("1")) {
						mes.what = 2;
                        listener.onFinish("您的彩之云已是最新版本");
						handler.sendMessage(mes);
					}

				} catch (Exception ex) {
					// Any missing key or malformed array ends up here and is reported with the
					// json_analysis_wrong string.
					listener.onFailed(context.getResources().getString(
							R.string.json_analysis_wrong));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				try {
					Log.e("Update", errorResponse.toString());
					// The result is unused, but get throws when "code" is missing, so such a reply
					// falls through to the generic message.
					errorResponse.get("code").toString();
					String message = errorResponse.get("message").toString();

					if (listener != null) {
						listener.onFailed(message);
					}

				} catch (Exception ex) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(
								R.string.json_analysis_wrong));
					}
				}
			}
		});

	}

	/**
	 * Builds the sign text from the installed version name, falling back to "1.0.0" on any
	 * exception: for example "version=2.3.1&type=android".
	 */
	private String getSign() {
		String sign = "";
		String version = "1.0.0";
		try {
			version = VersionHelper.getVersionName(context);
		} catch (Exception e){

		}
		sign = "version=" + version + "&" + "type=android";
		return sign;
	}

	/**
	 * Hands the parsed newest version to UpdateService; it is called from the dialog's install
	 * button.
	 */
	public void updateApp() {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("finalVersion", finalVersion);
		context.startService(intent);
	}
}
