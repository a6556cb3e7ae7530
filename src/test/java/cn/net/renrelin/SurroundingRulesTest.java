/*
 * Tests rules of tab 4, the surroundings tab, built on the SurroundingTest helpers: the distance
 * filter changes the shop count, a location chooses a community for a user without one, and no
 * network shows a dialog that opens the wireless settings instead of loading shops.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules of the surroundings tab: distance filter, located community, no network. */
public class SurroundingRulesTest extends AppTestBase {

	@Test
	public void theDistanceFilterNarrowsTheList() {
		MainActivity main = SurroundingTest.surroundingTab(this);
		ListView list = SurroundingTest.shopList(main);
		// Row 0 of the distance filter is the 200 m choice, and row 5 further down is 10 km.
		SurroundingTest.filter(this, main, R.id.li_distance, 0);
		waitFor("200 m", () -> screenText(main).contains("周边商圈(4)"));
		assertEquals(4, rows(list));
		assertEquals("200米", ((TextView) main.findViewById(R.id.tv_distance)).getText().toString());

		SurroundingTest.filter(this, main, R.id.li_distance, 5);
		waitFor("10 km", () -> screenText(main).contains("周边商圈(8)"));
		assertEquals("快剪理发", SurroundingTest.title(list, 7));

		// all 8 are held: a pull-up asks for the ones after them and adds nothing
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pullToRefershListView1);
		// Refreshing from the end is the pull-up that asks for the next page; the wait ends when
		// refreshing stops.
		pull.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor("the next page", () -> !pull.isRefreshing());
		assertEquals(8, rows(list));
	}

	@Test
	public void withoutACommunityTheLocationPicksTheNearestOne() {
		// This user has no community, so the community label shows its placeholder.
		MainActivity main = loginThroughMain("13800000002", "654321");
		click(main, R.id.li_home_tab4);
		assertEquals("小区", ((TextView) main.findViewById(R.id.tv_community)).getText().toString());

		// The next location handed to the location proxy is near a community, which becomes the
		// shown one.
		LocationManagerProxy.setNextLocation(new AMapLocation(22.5441, 114.0259));
		waitFor("the community located", () -> screenText(main).contains("香蜜湖花园"));
		waitFor("its shops", () -> screenText(main).contains("周边商圈(1)"));
		assertEquals("快剪理发", SurroundingTest.title(SurroundingTest.shopList(main), 0));
	}

	@Test
	public void noNetworkShowsTheSettingsDialog() {
		MainActivity main = loginThroughMain("13800000001", "123456");
		// The login's community must be stored before the network is cut, so the tab has a
		// community to load for.
		waitFor("the community of the login", () -> com.lantebex.app.helper.SharePreferenceHelper.getCommunityResp(app(), "10001") != null);
		// The login opens the lucky draw page first, which is taken off the queue here.
		startedAfterAnswer(TrainActivity.class);

		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(main, R.id.li_home_tab4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("没有可用的网络", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		pass(1000);
		// After OK, the dialog is gone and no shops have loaded.
		assertTrue(!dialog.isShowing() && !screenText(main).contains("红包商城"));
	}
}
