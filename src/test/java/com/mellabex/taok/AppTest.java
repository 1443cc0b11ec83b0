package com.mellabex.taok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.protocols.login.LoginProtocol;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: the backend replacement runs for each test, and the helpers act as a user would
 * (start a screen, click, wait for the answer on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer mServer;
	protected BaseApplication mApp;

	@Before
	public void startServer() {
		mServer = StubServer.start();
		mApp = (BaseApplication) RuntimeEnvironment.getApplication();
		// static state lives on between tests of one class
		BaseApplication.isNetworkConnected = true;
		BaseApplication.hasLogined = false;
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/** Pumps the paused main looper until done, at most 10 s; returns whether it got there. */
	protected static boolean await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
		return done.getAsBoolean();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the member in the way LoginActivity does after a successful answer. */
	protected void loginAs(String member) throws Exception {
		new LoginProtocol().parseLogin(mApp, mServer.login(member).toString());
		BaseApplication.hasLogined = true;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** The next activity the app starts (waited for), which must be of the given class, started with its intent. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent intent = awaitNextIntent();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
		}
		return start(cls, intent);
	}

	/** Waits, as await does, for the app to start an activity and returns its intent (null if none came). */
	protected static Intent awaitNextIntent() {
		Intent[] next = new Intent[1];
		await(() -> next[0] != null || (next[0] = nextIntent()) != null);
		return next[0];
	}

	protected static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Swipes a list up to its last row and lets it stop there, as a user asking for more does. */
	protected static void swipeToEnd(PullToRefreshListView pull) {
		ListView list = pull.getListView();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		// the list's own scroll listener hears the scroll stop
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}
}
