package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.download.DownThread;
import com.lorvelia.weishengjianzhuangxiu.download.MyDownService;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** The app under Robolectric with real tabs, against the server stand-in with its seed data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class,
		RealTabShadows.RealTabActivity.class, RealTabShadows.RealParentActivity.class, RealTabShadows.NoSdkSandbox.class })
public abstract class AppTest {

	// Runs before every test: the server is started, then reset so every test begins from the same
	// data.
	@Before
	public void startApp() {
		StubServer.start();
		StubServer.reset();
		// These statics would otherwise keep the previous test's login.
		To8toApplication.uid = "";
		To8toApplication.username = "";
		To8toApplication.headurl = "";
		To8toApplication.user = null;
		// the app's statics were set from the previous test's storage
		String sd = Environment.getExternalStorageDirectory().getPath();
		Confing.to8to_cach = sd + "/to8to";
		Confing.savepic = sd + "/to8to/savepic";
		// Cleared so it does not keep pointing into the previous test's storage.
		To8toApplication.file = null;
		// native graphics looks up its NIO classes once: let the main thread do it, not a picture loader
		android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
				.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		// Two seconds of looper time so work posted during start-up has run before the test
		// begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A download thread outlives its test and would report into the next one: stop it. */
	@After
	public void stopDownloads() throws InterruptedException {
		// Each thread gets the flag, an interrupt and a join capped at five seconds; one still
		// running after that is left alive.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DownThread) {
				((DownThread) t).setIsdown(false);
				t.interrupt();
				t.join(5000);
			}
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (answers arrive from background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// The 20-second deadline is wall time, not looper time. The looper is idled before every
		// check, so answers posted from background threads are delivered first.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The app's requests not yet answered. */
	protected static List<Thread> asking() {
		List<Thread> out = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A prefix match also catches nested and anonymous classes declared inside the request
			// class, whose names continue with '$'.
			if (t.getClass().getName().startsWith(To8toRequestInterfaceImp.class.getName())) {
				out.add(t);
			}
		}
		return out;
	}

	/** Waits until the app's requests are answered; the answers wait on the main looper. */
	protected static void answered() throws InterruptedException {
		// Each join is capped at 20 seconds. A thread still running after that is passed over
		// without any error.
		for (Thread t : asking()) {
			t.join(20000);
		}
	}

	/** A finger held on the row, then lifted: a long press. */
	protected static void longPress(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// Five pixels inside the row's left edge, at its vertical middle, in the list's
		// coordinates.
		float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second between down and up is longer than the platform's long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Starts the activity that the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openNext(Activity from) {
		// Intents started through the application context are recorded on the application, not on
		// the activity. If neither has one, getComponent throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(app()).getNextStartedActivity();
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume until it is visible.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the download service from the intent the app started (MainActivity.startservice). */
	protected static MyDownService startDownService() {
		Intent service = shadowOf(app()).getNextStartedService();
		// Flags 0, start id 1. If no service was started, service is null.
		return Robolectric.buildService(MyDownService.class, service).create().startCommand(0, 1).get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view that shows this text (the rows wired by android:onClick have no ids). */
	protected static void tapText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The match is case-insensitive and also finds longer texts that contain this one; the
		// first view found is tapped. No match throws IndexOutOfBoundsException.
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The 我的 tab of the main window. */
	protected static MeCentreActivity meTab(MainActivity main) {
		click(main, R.id.usercenter_layout);
		// The tab's content is a child activity; the cast fails if the click did not switch tabs.
		return (MeCentreActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
