package cn.net.renrelin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.Contexts;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.constant.CaldaVoConstant;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tenpay.android.service.TenpayServiceHelper;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * Base of the app's tests: the backend replacement runs in this JVM on a free port, the app is
 * pointed at it through the renrelin.server setting, and its data is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = StubServer.start(0);
		}
		server.reset();
		System.setProperty("renrelin.server", server.base());
	}

	/**
	 * The sandbox keeps static state between tests: let the work still on its way end (see
	 * settle), forget the broadcast manager (which holds the receivers of earlier tests'
	 * activities), the activity stack and the cards' badges, and set the app's flags and the
	 * stand-ins' hooks back to the values of a fresh start.
	 */
	@After
	public void forgetStaticState() throws Exception {
		settle();
		Contexts.isFromHtml = false;
		Contexts.payResultUrl = "";
		Contexts.payResultTitle = "";
		Contexts.mainCheckLucky = true;
		CaldaVoConstant.sn = "";
		CaldaVoConstant.GETJPUSH = false;
		CaldaVoConstant.MORE_MENU_SAVED = false;
		CaldaVoConstant.wx_pay_result_activity = 0;
		MainActivity.isHomeCurrentCommunityChange = true;
		CheckMsgService.isNotMainActivityDownload = false;
		PropertyPredictPayActivity.isChanged = false;
		LocationManagerProxy.reset();
		PayTask.setNextResult(PayTask.RESULT_CANCELED);
		PayTask.lastOrderInfo = null;
		WXAPIFactory.supportAPI = 0;
		WXAPIFactory.sentRequests.clear();
		TenpayServiceHelper.installed = false;
		TenpayServiceHelper.nextReply = TenpayServiceHelper.REPLY_FAILED;
		CaptureActivity.nextScan = null;
		OnekeyShare.lastShown = null;
		OnekeyShare.shareResult = Boolean.FALSE;
		JPushInterface.lastAlias = null;
		JPushInterface.lastTags = null;
		for (Class<?> c : new Class<?>[] { LocalBroadcastManager.class, ScreenManager.class, BadgeHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * Lets the work of a test that is still on its way end, so that no answer of it reaches the
	 * next test (the sandbox empties the main looper after each test, and the answers posted by
	 * then are dropped with it; later ones would land in the next test): the HTTP client's
	 * requests (made without a Context, cancelAllRequests does not reach them), the JSON parsing
	 * threads that they start, and the AsyncTasks.
	 */
	private static void settle() throws InterruptedException {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncHttpServiceHelper.client.getThreadPool();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		while ((busy(requests) || busy(tasks) || parsing()) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	private static boolean busy(ThreadPoolExecutor pool) {
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	private static boolean parsing() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith("com.loopj.android.http.")) return true;
			}
		}
		return false;
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and lets the server and background tasks answer) until cond holds. */
	protected void waitFor(String what, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 30000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(what, e);
			}
		}
		throw new AssertionError("timed out waiting for: " + what, last);
	}

	/** Calls a page's JS bridge as the WebView does, on a thread of its own; a throw there fails. */
	protected static void fromBridge(Runnable call) throws InterruptedException {
		Throwable[] thrown = new Throwable[1];
		Thread bridge = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		if (thrown[0] != null) {
			throw new AssertionError("the bridge call threw", thrown[0]);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets delayed posts of the main looper run, as if ms of time had passed. */
	protected void pass(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Logs in on the app's own login screen, as J1 does, and waits until it has closed. */
	protected void loginAs(String mobile, String password) {
		logIn(start(AccountLoginActivity.class), mobile, password);
	}

	/** Types a user's mobile and password into a login screen, logs in and waits until it has closed. */
	protected void logIn(AccountLoginActivity login, String mobile, String password) {
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		waitFor("login of " + mobile, () -> login.isFinishing());
	}

	/** The user of most tests: 张三, who lives in 桃源居 and has data in every area. */
	protected void loginZhangSan() {
		loginAs("13800000001", "123456");
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The next activity that the app started, checked against the expected class. */
	protected Intent nextStarted(Class<? extends Activity> expected) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + expected.getSimpleName(), next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return next;
	}

	/** The activity that the app starts once its request has been answered, checked against the expected class. */
	protected Intent startedAfterAnswer(Class<? extends Activity> expected) {
		waitFor(expected.getSimpleName() + " started", () -> shadowOf(app()).peekNextStartedActivity() != null);
		return nextStarted(expected);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All texts that are shown on the screen of an activity. */
	protected static String screenText(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	protected static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/** The list inside a pull-to-refresh view of an activity. */
	protected static ListView pullList(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Rows of a list without its header and footer (the pull-to-refresh loading rows). */
	protected static int rows(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Clicks row pos of a list as the user's tap would. */
	protected static void clickRow(ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of row pos of a list, as its adapter draws it. */
	protected static String rowText(ListView lv, int pos) {
		StringBuilder sb = new StringBuilder();
		collect(lv.getAdapter().getView(pos, null, lv), sb);
		return sb.toString();
	}

	/** The order with this serial number that the server now holds. */
	protected static JsonObject order(String sn) {
		for (JsonElement e : server.snapshot().getAsJsonArray("orders")) {
			if (sn.equals(e.getAsJsonObject().get("sn").getAsString())) return e.getAsJsonObject();
		}
		throw new AssertionError("no order " + sn);
	}

	/**
	 * The app's start for a user as a user goes through it: MainActivity's login gate, the login,
	 * and its result handed back to MainActivity (which then completes the login: community, badges).
	 */
	protected MainActivity loginThroughMain(String mobile, String password) {
		MainActivity main = start(MainActivity.class);
		Intent gate = nextStarted(AccountLoginActivity.class);
		AccountLoginActivity login = start(AccountLoginActivity.class, gate);
		logIn(login, mobile, password);
		shadowOf(main).receiveResult(gate, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return main;
	}

	/**
	 * The lucky-draw check of MainActivity's first load after a fresh start: waits for its answer
	 * and takes the draw page that it opens for a user with draws left (张三) off the started
	 * activities.
	 */
	protected void passLuckyDraw() {
		waitFor("the lucky draw check", () -> SharePreferenceHelper.loadLuckyCustCan(app()) != null);
		Intent next = shadowOf(app()).peekNextStartedActivity();
		if (next != null && TrainActivity.class.getName().equals(next.getComponent().getClassName())) {
			shadowOf(app()).getNextStartedActivity();
		}
	}
}
