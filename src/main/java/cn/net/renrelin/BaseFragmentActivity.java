/*
 * Base screen for fragment-hosting activities. It registers each screen with the shared
 * ScreenManager stack on create and removes it on finish, plays slide transitions both ways, and
 * forwards resume and pause to the Umeng and JPush SDKs. It also tracks whether the app went to
 * the background: onStop sets isBackIntoTheFrontDesk, and the next onResume of a non-main screen
 * hands that flag to the main activity. The back key always passes through the subclass hook
 * backClicked, and the default back action runs only when isBackAllowed is true. A single loading
 * dialog is kept per screen and shown and hidden on demand.
 */
package cn.net.renrelin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.helper.DialogHelper;
import com.lantebex.app.helper.ScreenManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {
    private Dialog loading;
    /**
     * Gates onBackPressed: while false, a back press only runs backClicked, so a subclass must set
     * this to true for the screen to actually go back.
     */
    public Boolean isBackAllowed = false;
    /**
     * Set to true by onStop when no foreground process of this package remains, then handed to the
     * main activity and reset on the next onResume of a screen other than MainActivity.
     */
    public boolean isBackIntoTheFrontDesk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        ScreenManager.getScreenManager().pushActivity(
                this);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        if(CaldaVoApplication.getInstance().mainActivity!=null){ 
        	isBackIntoTheFrontDesk = false;
			} 
    }

 
 
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // MainActivity is skipped so that it is only notified by the other screens; after the flag
        // is handed over it is cleared so one trip to the background is reported once.
        if(getClass()!=MainActivity.class){ 
	    	if(CaldaVoApplication.getInstance().mainActivity!=null){
	    		CaldaVoApplication.getInstance().mainActivity.isBackIntoTheFrontDesk = isBackIntoTheFrontDesk;
	    		CaldaVoApplication.getInstance().mainActivity.backendBecomeActive();
	    		isBackIntoTheFrontDesk = false;
			} 
		}
    }

    /**
     * 显示正在载入
     *
     * @param message
     */
    public void showLoading(String message) {
    	//检测当前activity是否存在。
    	if(!isFinishing()){ 
    		// An existing dialog is reused, so the message only takes effect when the dialog is
    		// first created after a hideLoading.
    		if (loading == null) {
                loading = DialogHelper.createLoadingDialog(this, message);
            }
            // A back press on the dialog is routed to onBackPressed so the subclass's backClicked
            // sees it. Returning false leaves the dialog's own key handling in place.
            loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    return false;
                }
            });
            loading.show();
    	}
        
    }

    /**
     * 隐藏正在载入
     */
    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            // Dropping the reference makes the next showLoading build a fresh dialog carrying its
            // new message.
            loading = null;
        }
    }

    public Boolean isShowingLoading() {
        if (loading != null)
            return loading.isShowing();

        return false;
    }

    
    		@Override
    		protected void onStop() {
    			super.onStop();
    			// At onStop the check is whether any process of this package is still in the
    			// foreground; if none is, the return is recorded for the next onResume.
    			if(!isAppOnForeground()){
        			isBackIntoTheFrontDesk = true;
        		} 
    		}
    		public boolean isAppOnForeground() {
    	        // Returns a list of application processes that are running on the device
    	        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    	        String packageName = getApplicationContext().getPackageName();
    	 
    	        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    	        
    	        // No process list means the app is treated as not in the foreground.
    	        if (appProcesses == null)
    	            return false;
    	 
    	        for (RunningAppProcessInfo appProcess : appProcesses) {

    	            // Matching is by process name equal to the package name, so only the main
    	            // process of the app counts.
    	            if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
    	                return true;
    	            }
    	        }
    	        return false;
    	    }
    @Override
	public void finish() { 
    	// The screen leaves the ScreenManager stack before finishing, so currentActivity no longer
    	// returns it.
    	ScreenManager.getScreenManager().removeActivity(
    			this);
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the window is torn down.
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onBackPressed() {
    	// backClicked always runs first, even when the default back action is then suppressed.
    	backClicked();
    	if(isBackAllowed){
    		super.onBackPressed();
    	}
    }

    abstract void backClicked();
}
