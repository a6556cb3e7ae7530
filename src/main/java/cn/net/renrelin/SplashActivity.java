/*
 * Shows a splash screen for 1.5 seconds, then opens the next screen. If a splash image address is
 * saved in preferences, the image is loaded into the splash view. After the delay, the saved INTRO
 * flag decides whether the intro or the main screen comes next.
 */
package cn.net.renrelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 启动页：显示保存的开屏图，首次运行进入引导页，否则进入主页
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		String splash = SharePreferenceHelper.getStringValue(this, SharePreferenceHelper.CaldaVo_SPLASH);
		if (StringUtils.isNotEmpty(splash)) {
			ImageLoader.getInstance().displayImage(splash, (ImageView) findViewById(R.id.img_splash));
		}
		// The Runnable runs on the main thread 1500 ms after onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only a stored value of exactly 1 skips the intro; any other value opens
				// IntroActivity.
				boolean firstRun = SharePreferenceHelper.getIntValue(SplashActivity.this, SharePreferenceHelper.INTRO) != 1;
				startActivity(new Intent(SplashActivity.this, firstRun ? IntroActivity.class : MainActivity.class));
				// Finishing the splash keeps it off the back stack, so back from the next screen
				// does not return here.
				finish();
			}
		}, 1500);
	}
}
