/*
 * Base class for the screens here. Subclasses implement backClicked, and onBackPressed runs the
 * default back only after that hook sets isBackAllowed. It registers each instance with
 * ScreenManager on create and removes it in finish, and picks the enter and exit transitions by
 * concrete class. It owns a single loading dialog and forwards resume and pause to the analytics
 * and push libraries. It also tracks trips to the background: onStop sets isBackIntoTheFrontDesk
 * when the main activity reports the app is not in the foreground, and the next onResume hands
 * that flag to the main activity and calls backendBecomeActive for a logged-in user.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.helper.DialogHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明：所有Activity的父类
 */
public abstract class BaseActivity extends Activity {
    /**
     * Created on the first showLoading, then dismissed and set to null by hideLoading.
     */
    private Dialog loading ;
    /**
     * Read by onBackPressed right after backClicked; nothing in this class resets it.
     */
    public Boolean isBackAllowed = false ;
    /**
     * Set in onStop, then forwarded and cleared in the next onResume.
     */
    public boolean isBackIntoTheFrontDesk = false ;
    abstract void backClicked();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ScreenManager.getScreenManager().pushActivity(this);
        // The comparison is on the exact class, so subclasses of these screens get the default
        // animation.
        if(getClass() == ImageViewZoomActivity.class){//图片浏览页面进入退出动画
            overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        } else if( getClass() == AccountLoginActivity.class ||
                getClass() == SelectFriendFromContactsActivity.class ) {//登录页动画
            overridePendingTransition(R.anim.activity_pushtotop, R.anim.activity_noanim);
        } else //其他动画
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        if(CaldaVoApplication.getInstance().mainActivity != null)
            isBackIntoTheFrontDesk = false ;
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计
        JPushInterface.onResume(this);//极光推送
        if(CaldaVoApplication.getInstance().mainActivity != null){
            if(SharePreferenceHelper.IsLogin(getApplicationContext())) {
                // The flag is handed over before backendBecomeActive runs, so the main activity
                // can read it during that call.
                CaldaVoApplication.getInstance().mainActivity.isBackIntoTheFrontDesk = isBackIntoTheFrontDesk;
                CaldaVoApplication.getInstance().mainActivity.backendBecomeActive();
            }
        }
        // Cleared after each resume, so one trip to the background is reported once.
        isBackIntoTheFrontDesk = false ;
    }

    public void showLoading(String msg) {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            // msg is used only when a new dialog is built; a second call before hideLoading reuses
            // the existing dialog and ignores the new text.
            if (loading == null) {
                loading = DialogHelper.createLoadingDialog(this, msg);
                loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // A single back key-down goes to onBackPressed, so the subclass's
                        // backClicked decides what happens; returning false leaves the key
                        // unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getRepeatCount() == 0) {
                            onBackPressed();
                        }
                        return false;
                    }
                });
            }
            loading.show();
        }
    }

    public void hideLoading() {
        // The dismissed dialog is dropped, so the next showLoading builds a new one with its own
        // message.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //检测APP在前台还是在后台
        if(CaldaVoApplication.getInstance().mainActivity != null)
            if( !CaldaVoApplication.getInstance().mainActivity.isAppOnForeground() )
                isBackIntoTheFrontDesk = true ;
    }

    public Boolean isShowingLoading(){
        // Returns false when no dialog exists.
        if(loading != null) return loading.isShowing() ;
        return false ;
    }

    @Override
	public void finish() {
        // The activity is removed from ScreenManager before finishing, and the transition is
        // overridden after super.finish so that it applies to this exit.
        ScreenManager.getScreenManager().removeActivity(this);
		super.finish();
        if(getClass() == ImageViewZoomActivity.class){//图片浏览页面进入退出动画
            overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        } else if(getClass() == AccountLoginActivity.class ||
                getClass() == SelectFriendFromContactsActivity.class ) {//登录页动画
            // 0 gives the screen underneath no enter animation while this one slides down.
            overridePendingTransition(0, R.anim.activity_pushtobottom);
        } else//其他动画
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed when the activity is destroyed.
        hideLoading();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//统计
        JPushInterface.onPause(this);//极光推送
    }

    /** 返回按键触发的方法 */
    @Override
    public void onBackPressed() {
        backClicked();
        // When backClicked leaves the flag false, the press is swallowed.
        if(isBackAllowed)
            super.onBackPressed();
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Does nothing when no view has focus.
        if (imm.isActive() && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
