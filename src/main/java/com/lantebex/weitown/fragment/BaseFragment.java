/*
 * Base fragment that owns at most one loading dialog at a time, plus the shared ImageLoader
 * instance that subclasses use. The dialog is built lazily on the first showLoading call and
 * reused while it exists. hideLoading dismisses it and drops the reference, so the next show
 * builds a fresh dialog with the new message. onDestroy hides any showing dialog.
 */
package com.lantebex.weitown.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lantebex.app.helper.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment {

	private Dialog loading;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示Loading动画
	 */
	public void showLoading(String message) {
		// The message is used only when the dialog is built; if a dialog already exists, the
		// argument is ignored.
		if (loading == null) {
			loading = DialogHelper.createLoadingDialog(getActivity(), message);
			loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the first ACTION_DOWN of BACK reaches the activity; key repeats and
					// key-up events are skipped.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getRepeatCount() == 0) {
						getActivity().onBackPressed();
					}
					// Returning false leaves the key unconsumed, so the dialog's own back handling
					// still runs.
					return false;
				}
			});
		}
		loading.show();
	}

	/**
	 * 隐藏Loading动画
	 */
	public void hideLoading() {
		// A dialog that was created but is not showing keeps its reference and is reused by
		// showLoading.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			loading = null;
		}
	}

	/**
	 * 判断是否显示
	 */
	public Boolean isShowingLoading() {
		if (loading != null) {
			return loading.isShowing();
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Dismisses a showing dialog during destroy, before the superclass teardown.
		hideLoading();
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

}
