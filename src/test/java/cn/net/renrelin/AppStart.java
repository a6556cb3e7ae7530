package cn.net.renrelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;

import com.lantebex.app.helper.SharePreferenceHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): starts the backend replacement, lets
 * Robolectric create the Application from the manifest and launch the LAUNCHER intent, follows
 * the activity that each screen starts, prints each screen's texts and writes a PNG of it to
 * target/start/. With -Dstart.user=mobile:password the user logs in first (a later run).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
	private int shot;

	@Test
	public void run() throws Exception {
		String user = System.getProperty("start.user");
		if (user != null && user.contains(":")) {
			loginAs(user.split(":")[0], user.split(":")[1]);
			SharePreferenceHelper.setIntValue(app(), SharePreferenceHelper.INTRO, 1);
			shadowOf(app()).clearNextStartedActivities();
		}
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		for (int i = 0; launch != null && i < 6; i++) {
			Activity a = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
			pass(2000);
			waitFor("the screen's data", () -> true);
			Thread.sleep(1500);
			pass(100);
			if (a instanceof IntroActivity) {
				ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
				for (int p = 0; p < pager.getAdapter().getCount(); p++) {
					pager.setCurrentItem(p);
					pass(500);
					show(a, "page " + (p + 1));
				}
				click(a, R.id.btn_skip);
			} else {
				show(a, "");
			}
			launch = shadowOf(app()).getNextStartedActivity();
		}
	}

	private void show(Activity a, String note) throws Exception {
		String name = a.getClass().getSimpleName();
		System.out.println("==== " + name + " " + note);
		System.out.print(screenText(a));
		View root = a.getWindow().getDecorView();
		root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File(String.format("target/start/%02d-%s.png", ++shot, name));
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("(" + out + ")");
	}
}
