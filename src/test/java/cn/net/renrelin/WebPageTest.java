/*
 * Tests three app screens under Robolectric: a service web page and its JavaScript bridge (picking
 * and uploading a photo, paying only from the page's own site, dialing tel: links), the lucky-draw
 * page that the home screen opens on start, and pinch-zooming an image. Each test starts an
 * activity from an Intent, calls the bridge object the activity registered on its WebView, and
 * answers the activity's requests with receiveResult. What the app told the page is read back as
 * the WebView's last loaded URL. fetch then checks with the server that a URL the app produced
 * really serves content.
 */
package cn.net.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.lantebex.app.helper.Contexts;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs J89–J91: web pages and services in the app, activity pages, zooming an image. */
public class WebPageTest extends AppTestBase {

	/** What the server shows at a URL of the app (rewritten by the setting). */
	static String fetch(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(AsyncHttpServiceHelper.rewrite(url)).openConnection();
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any failure becomes an AssertionError carrying the URL, so the test fails at the bad
			// fetch; this includes an HTTP status of 400 or more, which makes getInputStream
			// throw.
			throw new AssertionError(url, e);
		}
	}

	/** A photo in the phone's album, as the album hands it back. */
	private Intent photoFromAlbum() throws Exception {
		// A real 40x30 PNG in a temporary file; the returned Intent has only that file Uri as its
		// data, with no action or extras.
		File f = File.createTempFile("photo", ".png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().setData(Uri.fromFile(f));
	}

	/**
	 * Robolectric records the last string given to the WebView's loadUrl, so this shows both page
	 * loads and the javascript: callbacks the activity sends to the page.
	 */
	private static String loaded(Activity a, int webId) {
		return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
	}

	@Test
	public void j89_webServiceWithItsBridge() throws Exception {
		// Set before any activity starts, so code that reads the storage state sees external
		// storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loginZhangSan();
		// as GridAdapter opens a menu item whose act is "url"
		Intent intent = new Intent(app(), SettingPolicyActivity.class);
		intent.putExtra("addr", server.base() + "/page/housekeeping");
		intent.putExtra("title", "家政服务");
		intent.putExtra("isloading", 1);
		SettingPolicyActivity page = start(SettingPolicyActivity.class, intent);
		assertTrue(screenText(page).contains("家政服务"));
		assertEquals(server.base() + "/page/housekeeping", loaded(page, R.id.webview));
		assertTrue(fetch(loaded(page, R.id.webview)).contains("保洁、月嫂、搬家预约"));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The object the activity registered under the name jsObject; calling its methods here
		// stands in for the page's script calling them.
		SettingPolicyActivity.JSObject js = (SettingPolicyActivity.JSObject) shadowOf(web).getJavascriptInterface("jsObject");

		// the page asks for a photo: the album, then the upload
		fromBridge(() -> js.fileChooser("pic1", "repair"));
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Position 1 is the second entry of the dialog's list.
		choices.performItemClick(null, 1, 1);
		// Popping the chooser Intent also empties the queue of activities started for a result,
		// which the null check after the foreign page relies on.
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, album.getAction());
		// Delivers the photo as a successful result for the request that started the chooser.
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, photoFromAlbum());
		// The upload finishes asynchronously, so the test polls until a javascript:callBackJS call
		// has been loaded.
		waitFor("the upload", () -> loaded(page, R.id.webview).startsWith("javascript:callBackJS"));
		String back = loaded(page, R.id.webview);
		assertTrue(back, back.startsWith("javascript:callBackJS({\"id\":\"pic1\",\"url\":\"" + server.base() + "/img/upload_"));
		// Cuts the image URL out of the callback, from where server.base() first appears to just
		// past ".png". For example,
		// javascript:callBackJS({"id":"pic1","url":"<base>/img/upload_x.png"...}) gives
		// <base>/img/upload_x.png.
		String img = back.substring(back.indexOf(server.base()), back.indexOf(".png") + 4);
		assertTrue(fetch(img).length() > 0); // the server now serves the photo

		// a page on another site that a link led to can't start a payment
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Calling onPageStarted directly makes the client see the WebView on a foreign URL, as if
		// a link had led there.
		client.onPageStarted(web, "http://elsewhere.example/offer", null);
		js.payFromHtml("SN2024020307", "http://elsewhere.example/receipt");
		assertNull(shadowOf(page).getNextStartedActivityForResult());

		// pay from the page: the checkout, then the result page
		client.onPageStarted(web, server.base() + "/page/housekeeping", null);
		js.payFromHtml("SN2024020307", server.base() + "/page/receipt");
		Intent checkout = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals("SN2024020307", checkout.getStringExtra("sn"));
		// When the checkout answers SUCCESS_BACK, the page is expected to load the result address
		// with ?sn= and the order number appended.
		shadowOf(page).receiveResult(checkout, SettingPolicyActivity.SUCCESS_BACK, null);
		assertEquals(server.base() + "/page/receipt?sn=SN2024020307", loaded(page, R.id.webview));

		// a tel: link dials
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:075526110001");
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:075526110001", dial.getDataString());
	}

	@Test
	public void j90_activityPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loginZhangSan();
		Contexts.mainCheckLucky = true; // as on a fresh start of the app
		MainActivity main = start(MainActivity.class);
		// the lucky draw that the start opens for 张三, who has draws left
		waitFor("the lucky draw check", () -> com.lantebex.app.helper.SharePreferenceHelper.loadLuckyCustCan(app()) != null);
		Intent lucky = null;
		// Pops started Intents until a TrainActivity one is found or the queue runs out; because
		// the pop comes before the lucky == null test, one more Intent is consumed after the
		// match.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null && lucky == null;) {
			if (TrainActivity.class.getName().equals(i.getComponent().getClassName())) lucky = i;
		}
		TrainActivity page = start(TrainActivity.class, lucky);
		assertTrue(screenText(page).contains("天天好运"));
		assertEquals(server.base() + "/page/lucky?cid=10001", loaded(page, R.id.train_webview));

		WebView web = (WebView) page.findViewById(R.id.train_webview);
		TrainActivity.JSObject js = (TrainActivity.JSObject) shadowOf(web).getJavascriptInterface("jsObject");
		fromBridge(() -> js.fileChooser("avatar"));
		// Here the choice comes from an AlertDialog item, not from a ListView inside a custom
		// dialog as in j89.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, photoFromAlbum());
		waitFor("the upload", () -> loaded(page, R.id.train_webview).startsWith("javascript:callBackJS"));
		// Turning \/ into / lets the prefix match whether or not the callback JSON escapes
		// slashes.
		assertTrue(loaded(page, R.id.train_webview).replace("\\/", "/").startsWith("javascript:callBackJS({\"id\":\"avatar\",\"url\":\"" + server.base() + "/img/upload_"));

		// only the page's own site is given the location; the volume keys still work
		assertEquals(Boolean.TRUE, geolocationAllowed(web, server.base() + "/"));
		assertEquals(Boolean.FALSE, geolocationAllowed(web, "http://elsewhere.example/"));
		// False means the activity does not consume the volume key, so the key is left to the
		// default handling.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		click(page, R.id.btn_function);
		assertTrue(page.isFinishing());

		// a page opened to return home goes back to the home screen
		lucky.putExtra("toPage", "mainActivity");
		TrainActivity toHome = start(TrainActivity.class, lucky);
		click(toHome, R.id.btn_back);
		nextStarted(MainActivity.class);
		assertTrue(toHome.isFinishing());
	}

	/**
	 * Answers the page's location prompt for the given origin and returns what the activity's
	 * WebChromeClient granted. The one-element array lets the callback lambda store the flag, and
	 * null means the callback was never called.
	 */
	private static Boolean geolocationAllowed(WebView web, String origin) {
		Boolean[] allowed = new Boolean[1];
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> allowed[0] = allow);
		return allowed[0];
	}

	@Test
	public void j91_zoomAnImage() {
		MainActivity main = MyTabTest.myTab(this);
		MyTabTest.tap(main, R.id.iv_icon);
		ImageViewZoomActivity zoom = start(ImageViewZoomActivity.class, nextStarted(ImageViewZoomActivity.class));
		com.lantebex.weitown.ui.DragImageView image = (com.lantebex.weitown.ui.DragImageView) zoom.findViewById(R.id.div_main);
		// Waits until the layout has sized the image to the screen width before measuring it.
		waitFor("the portrait", () -> image.getLayoutParams().width == zoom.getWindowManager().getDefaultDisplay().getWidth());
		pass(100);
		int before = image.getWidth();

		// two fingers move apart: the image grows
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
		// The shifted 1 marks pointer index 1 as the finger that went down.
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100));
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 50, 100, 200, 100));
		// The up event carries only one pointer.
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 50, 100));
		assertEquals(before * 3, image.getWidth());

		click(zoom, R.id.linearlayout);
		assertTrue(zoom.isFinishing());
	}

	/**
	 * Builds one MotionEvent from x,y pairs, one pair per pointer, with ids 0, 1, and so on; an
	 * odd trailing value is dropped by the division.
	 */
	private static MotionEvent touch(long t, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both t; meta state, button state, device, edge flags,
		// source and flags are 0, and both precisions are 1.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
