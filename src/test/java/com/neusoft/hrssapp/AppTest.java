package com.neusoft.hrssapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.hrssapp.login.SplashScreenActivity;
import com.neusoft.hrssapp.setting.LoginActivity;

import framework.utilBase.uiBase.BaseNavigationController;
import hrssstub.HrssServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user would: the real screens against the server stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowChildActivity.class, ShadowChildActivityGroup.class})
public abstract class AppTest {
	protected static HrssServer server;
	protected BaseNavigationController nav;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new HrssServer(0);
			server.start();
			System.setProperty("hrss.server", "http://127.0.0.1:" + server.getPort());
		}
		server.reset();
		allowLocalActivities();
		settle(true);
	}

	/**
	 * Screens start work in AsyncTasks (a delay, then a request) that may outlive a test: the home page asks for its
	 * banner a second after it opens. Let that work end while its screens still stand, and before a test let what
	 * earlier tests left finish (their screens are gone, so what it does to them may fail).
	 */
	private static void settle(boolean leftovers) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()) {
			try {
				idle();
			} catch (RuntimeException e) {
				if (!leftovers) throw e;
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("background work did not end");
			sleep();
		}
	}

	/**
	 * ActivityGroup's LocalActivityManager starts screens through ActivityThread, which on SDK 35 asks the SDK
	 * sandbox flags (absent under Robolectric); turn that flag off as a device without the sandbox has it.
	 */
	static void allowLocalActivities() {
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Launches SplashScreenActivity and follows it to the navigation controller. */
	protected BaseNavigationController startApp() {
		Activity splash = launch(Robolectric.buildActivity(SplashScreenActivity.class));
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		nav = launch(Robolectric.buildActivity(BaseNavigationController.class, next));
		// as a user would, wait until the home page shows its banner (it asks for it a second after it opens)
		Activity home = ((ActivityGroup) top()).getLocalActivityManager().getActivity("mainpageActivity");
		waitUntil(() -> ((ViewGroup) home.findViewById(R.id.viewPager)).getChildCount() > 0);
		return nav;
	}

	/** Starts the app and logs in through the drawer's 登录 and the real LoginActivity; back on the main screen. */
	protected void startAndLogIn(String loginId, String password) {
		startApp();
		click(top(), R.id.login_btn);
		LoginActivity login = waitForScreen(LoginActivity.class);
		type(login, R.id.login_id, loginId);
		type(login, R.id.login_pwd, password);
		click(login, R.id.bt_login);
		waitUntil(() -> "1".equals(app().getSharedPreferences("lock", 0).getString("loginSuccess", "")) && !(top() instanceof LoginActivity));
	}

	protected <T extends Activity> T launch(ActivityController<T> controller) {
		started.add(controller);
		return controller.setup().get();
	}

	/** Ends every screen a test started, so that none of them still listens on the app's message bus. */
	@After
	public void endScreens() {
		settle(false);
		for (ActivityController<?> c : started) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
	}

	/** Runs the main looper, advancing its clock a little, while background work goes on. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static void waitUntil(BooleanSupplier condition) {
		waitFor(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	protected static <T> T waitFor(java.util.function.Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			T v = value.get();
			if (v != null) return v;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The activity on top of the navigation stack. */
	protected Activity top() {
		return (Activity) nav.peekActivity();
	}

	/** Waits until the top of the navigation stack is a screen of this class. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T waitForScreen(Class<T> type) {
		return (T) waitFor(() -> type.isInstance(nav.peekActivity()) ? nav.peekActivity() : null);
	}

	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The visible view showing exactly this text on the activity's window. */
	protected static View withText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no view with text " + text + " in " + texts(a.getWindow().getDecorView()));
		return v;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The text of the TextView with this id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
