/*
 * Tests the two start-up paths. A first run goes from the splash to the intro pager, then to the
 * main screen, which sends an unlogged user to the login. A stored login with the Wei_Town
 * preference set goes from the splash straight to the main screen, which loads the community home
 * page.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

/** The start: the launcher, the intro on the first run, the login gate, and a stored login. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunGoesThroughTheIntroToTheLoginGate() {
		SplashActivity splash = start(SplashActivity.class);
		// The clock is advanced past the splash's delay, so it moves on.
		pass(2000);
		IntroActivity intro = start(IntroActivity.class, nextStarted(IntroActivity.class));
		assertTrue(splash.isFinishing());

		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		View skip = intro.findViewById(R.id.btn_skip);
		// The skip button stays hidden until the pager has reached its last page and the clock has
		// moved on.
		assertTrue(skip.getVisibility() != View.VISIBLE);
		for (int i = 1; i < 5; i++) {
			pager.setCurrentItem(i);
		}
		pass(1000);
		assertEquals(View.VISIBLE, skip.getVisibility());
		click(intro, R.id.btn_skip);

		Intent main = nextStarted(MainActivity.class);
		start(MainActivity.class, main);
		// With no login stored, the main screen starts the account login.
		nextStarted(AccountLoginActivity.class);
	}

	@Test
	public void storedLoginGoesStraightToTheHomeTab() {
		loginZhangSan();
		com.lantebex.app.helper.SharePreferenceHelper.setIntValue(app(), "Wei_Town", 1);
		start(SplashActivity.class);
		pass(2000);
		MainActivity main = start(MainActivity.class, nextStarted(MainActivity.class));
		waitFor("the community's home page", () -> screenText(main).contains("桃源居"));
	}
}
