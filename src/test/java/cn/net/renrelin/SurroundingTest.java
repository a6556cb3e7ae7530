/*
 * Tests of the surroundings tab, its keyword search and the shop map, plus static helpers shared
 * with SurroundingRulesTest. surroundingTab logs in, waits for the community, opens tab 4 and
 * waits for the six shops. filter opens a filter panel and picks a right-hand row. title reads a
 * shop name past any header rows. Map checks use the AMap marker list and info window, and route
 * checks read the intents the map screen fires.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.lantebex.app.entity.CardStoreResp;

import org.junit.Test;

/** Surroundings and the map: J40–J42. */
public class SurroundingTest extends AppTestBase {

	/** 张三 (桃源居) on tab 4 with the shops around his community. */
	static MainActivity surroundingTab(AppTestBase t) {
		MainActivity main = t.loginThroughMain("13800000001", "123456");
		// Tab 4 is opened only after the login's community has been stored.
		t.waitFor("the community of the login", () -> com.lantebex.app.helper.SharePreferenceHelper.getCommunityResp(t.app(), "10001") != null);
		t.click(main, R.id.li_home_tab4);
		// The count in the list heading shows how many shops loaded.
		t.waitFor("the shops around 桃源居", () -> screenText(main).contains("周边商圈(6)"));
		// 张三 has lucky draws left: the login opens the lucky draw page first
		t.startedAfterAnswer(TrainActivity.class);
		return main;
	}

	static ListView shopList(Activity a) {
		// The main screen and the search screen use the same pull list id.
		return pullList(a, R.id.pullToRefershListView1);
	}

	/** Opens a filter (li_distance, li_community, li_classify) and picks row i of its right-hand list. */
	static void filter(AppTestBase t, Activity a, int tab, int i) {
		t.click(a, tab);
		ListView right = (ListView) a.findViewById(R.id.listview_right);
		// The right-hand rows may load later, so the wait goes on until row i exists.
		t.waitFor("the filter's rows", () -> right.getCount() > i);
		right.performItemClick(null, i, 0);
		// Idling the main looper runs the work the click posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String title(ListView lv, int row) {
		// Adding the header count makes row 0 the first shop.
		return ((com.lantebex.app.entity.SurroundingListResp) lv.getItemAtPosition(row + lv.getHeaderViewsCount())).getName();
	}

	@Test
	public void j40_findShopsAroundMyCommunity() {
		MainActivity main = surroundingTab(this);
		ListView list = shopList(main);
		assertEquals(6, rows(list));
		assertEquals("红包商城", title(list, 0));
		assertTrue(screenText(main).contains("桃源居"));

		// a held card opens its card
		list.performItemClick(null, 1, 0);
		assertEquals("3001", nextStarted(CardNewDetailsActivity.class).getStringExtra("cardid"));

		// category 生活服务: the pharmacy and the laundry
		filter(this, main, R.id.li_classify, 3);
		waitFor("生活服务", () -> screenText(main).contains("周边商圈(2)"));
		assertEquals("小区药房", title(list, 0));
		assertEquals("洁净洗衣", title(list, 1));

		// back to all categories, around the other community of 南山区
		filter(this, main, R.id.li_classify, 0);
		// The left list holds the districts and the right list the communities of the chosen
		// district.
		ListView left = (ListView) main.findViewById(R.id.listview_left);
		click(main, R.id.li_community);
		assertEquals("南山区", ((com.lantebex.app.entity.DistrictEntity) left.getItemAtPosition(3)).getDistrictname());
		ListView right = (ListView) main.findViewById(R.id.listview_right);
		waitFor("the communities of 南山区", () -> right.getCount() == 2);
		// This click closes the panel again, because filter clicks the tab itself and would
		// otherwise close it instead of opening it.
		click(main, R.id.li_community);
		filter(this, main, R.id.li_community, 1);
		waitFor("around 海月花园", () -> screenText(main).contains("周边商圈(1)") && screenText(main).contains("海月花园"));
		assertEquals("康乐健身", title(list, 0));

		// the map: the community and its shop; the shop's popup opens the shop to join
		click(main, R.id.btn_tag);
		// Map mode hides the shop list.
		assertEquals(View.GONE, main.findViewById(R.id.pullToRefershListView1).getVisibility());
		assertEquals("第1家商户", ((TextView) main.findViewById(R.id.tv_page)).getText().toString());
		AMap map = ((MapView) main.findViewById(R.id.bmapsView)).getMap();
		// There are two markers: the community at index 0 and its one shop at index 1.
		assertEquals(2, map.getMapScreenMarkers().size());
		Marker shop = map.getMapScreenMarkers().get(1);
		map.performMarkerClick(shop);
		View popup = map.getInfoWindowView();
		assertEquals("康乐健身", ((TextView) popup.findViewById(R.id.popview_title)).getText().toString());
		popup.findViewById(R.id.li_detail).performClick();
		// The shop popup's detail opens the non-member shop screen with shop 2005's CardStoreResp.
		assertEquals("2005", ((CardStoreResp) startedAfterAnswer(NotCardDetailsActivity.class).getSerializableExtra("CardStoreResp")).getBid());
	}

	@Test
	public void j41_searchShopsNearbyByKeyword() {
		MainActivity main = surroundingTab(this);
		click(main, R.id.btnSearch);
		Intent it = nextStarted(SurroundingSearchActivity.class);
		// The search screen gets the current community, 10601, as its search centre.
		assertEquals("10601", ((com.lantebex.app.entity.SurroundingCommunityResp) it.getSerializableExtra("currentCommunity")).getBid());
		SurroundingSearchActivity search = start(SurroundingSearchActivity.class, it);
		ListView list = shopList(search);

		// Tapping the field before typing matches a user's tap on it.
		click(search, R.id.edit_search);
		type(search, R.id.edit_search, "米线");
		click(search, R.id.btn_contact);
		waitFor("the noodle shop", () -> rows(list) == 1);
		assertEquals("阿香米线", title(list, 0));
		// Position 1 is the first result after the header.
		list.performItemClick(null, 1, 0);
		assertEquals("3003", nextStarted(CardNewDetailsActivity.class).getStringExtra("cardid"));

		// the map shows the community and the shop
		click(search, R.id.btn_tag);
		AMap map = ((MapView) search.findViewById(R.id.bmapsView)).getMap();
		assertEquals(2, map.getMapScreenMarkers().size());
		assertEquals("第1家商户", ((TextView) search.findViewById(R.id.tv_page)).getText().toString());
		// The second tap on the tag button switches back to the list.
		click(search, R.id.btn_tag);

		// the keyword is kept in the history, which searches again when tapped
		click(search, R.id.edit_search);
		type(search, R.id.edit_search, "药房");
		click(search, R.id.btn_contact);
		waitFor("the pharmacy", () -> "小区药房".equals(title(list, 0)));
		click(search, R.id.edit_search);
		ListView history = (ListView) search.findViewById(R.id.search_keyword_list);
		assertEquals(View.VISIBLE, history.getVisibility());
		// The history shows the newest keyword first and ends with the clear-history row.
		assertEquals(java.util.Arrays.asList("药房", "米线", "清空搜索历史"), items(history));
		// Row 1 is the older keyword, and tapping it fills the field and searches again.
		history.performItemClick(null, 1, 0);
		waitFor("the noodle shop again", () -> "阿香米线".equals(title(list, 0)));
		assertEquals("米线", ((TextView) search.findViewById(R.id.edit_search)).getText().toString());
	}

	static java.util.List<Object> items(ListView lv) {
		java.util.List<Object> out = new java.util.ArrayList<Object>();
		// Counts and positions include header and footer rows.
		for (int i = 0; i < lv.getCount(); i++) out.add(lv.getItemAtPosition(i));
		return out;
	}

	@Test
	public void j42_showAShopOnTheMapAndRouteToIt() {
		MainActivity main = surroundingTab(this);
		// Row 3 is a shop without a held card, so it opens the non-member screen.
		shopList(main).performItemClick(null, 3, 0);
		NotCardDetailsActivity shop = start(NotCardDetailsActivity.class, startedAfterAnswer(NotCardDetailsActivity.class));
		((android.support.v4.view.ViewPager) shop.findViewById(R.id.viewpager)).setCurrentItem(1);
		click(shop, R.id.btnMap);
		Intent it = nextStarted(ChooseLoactionActivity.class);
		// The map screen gets the shop's latitude, 22.5428.
		assertEquals(22.5428, it.getDoubleExtra("Lat", 0), 0.0001);
		ChooseLoactionActivity mapScreen = start(ChooseLoactionActivity.class, it);

		AMap map = ((MapView) mapScreen.findViewById(R.id.bmapsView)).getMap();
		assertEquals(1, map.getMapScreenMarkers().size());
		map.performMarkerClick(map.getMapScreenMarkers().get(0));
		// The popup title holds the shop name and its address on two lines.
		assertEquals("小区药房\n南山区前进路6号", ((TextView) map.getInfoWindowView().findViewById(R.id.popview_title)).getText().toString());

		// my location arrives; the route opens in Baidu Map
		LocationManagerProxy.setNextLocation(new AMapLocation(22.5430, 113.9340));
		// Idling delivers the location set just above to the map screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(mapScreen, R.id.btnLocation);
		Intent baidu = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		// The origin comes from the delivered location: 22.5430 and 113.9340 print as double
		// values without trailing zeros, so the URI has 22.543,113.934.
		assertTrue(baidu.getDataString(), baidu.getDataString().contains("origin=latlng:22.543,113.934"));

		// without Baidu Map, the web map shows the route in the browser
		shadowOf(app()).checkActivities(true);
		android.content.ComponentName browser = new android.content.ComponentName("com.android.browser", "com.android.browser.Browser");
		android.content.IntentFilter http = new android.content.IntentFilter(Intent.ACTION_VIEW);
		http.addCategory(Intent.CATEGORY_DEFAULT);
		http.addDataScheme("http");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, http);
		click(mapScreen, R.id.btnLocation);
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().startsWith("http://maps.google.com/maps?saddr="));
	}
}
