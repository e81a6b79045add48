/*
 * Supplies the host side Robolectric lacks: a local back end wired into the `server` property,
 * loops that run the main looper until AsyncTask work drains, launch and tab helpers, window
 * teardown and screenshots. launch() calls backend() before any app code reads `server`, and
 * settle() is built on until().
 */
package com.DalraNia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/** The host's part that Robolectric leaves out: the back end, waiting for work, tabs and screenshots. */
public final class Host {

	/** This sandbox's back end stand-in, or null when -Dserver names another one. */
	public static BackendServer server;

	/**
	 * Points the `server` setting at this sandbox's stand-in, started on a free port the first time.
	 * Each Robolectric sandbox loads its own copy of this class, so each has its own stand-in.
	 */
	public static synchronized BackendServer backend() {
		// A `server` value that differs from server.started was set from outside, so no local back
		// end is started and server is returned as it is, null unless already started here.
		String url = System.getProperty("server");
		if (url != null && !url.equals(System.getProperty("server.started")))
			return server;
		// Port 0 lets the server bind any free port; the port it got is read back just below.
		if (server == null)
			server = BackendServer.start(0);
		url = "http://127.0.0.1:" + server.getPort();
		System.setProperty("server", url);
		// server.started marks the property as set by this method, so later calls get past the
		// early return and reuse the same server.
		System.setProperty("server.started", url);
		return server;
	}

	/** Starts the app as a device would: LaunchActivity gets the session, then opens MainActivity. */
	public static MainActivity launch() throws Exception {
		backend();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		settle();
		// Moves the looper's clock 2 s ahead so messages posted with a delay in that window run
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// MainActivity is built from the exact intent LaunchActivity started, extras included.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
	}

	/** Runs the main looper until the condition holds (background work included), 20 s at most. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Waits until no AsyncTask runs or waits and the main looper has nothing left to do now. */
	public static void settle() throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		final int[] quiet = { 0 };
		until(new Callable<Boolean>() {
			public Boolean call() {
				boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
				// Quiet means four idle polls in a row, 20 ms apart, with the looper idled before
				// each, so a task queued as another completes is not missed; any busy poll resets
				// the count to 0.
				quiet[0] = idle ? quiet[0] + 1 : 0;
				return quiet[0] > 3;
			}
		});
	}

	/**
	 * Ends a test: its background work done and its windows closed. A window left open can be sent
	 * a frame in the next test, before that test's application is set up.
	 */
	public static void finish() throws Exception {
		settle();
		// A null token makes closeAll remove every window still registered, not just one
		// activity's.
		WindowManagerGlobal.getInstance().closeAll(null, null, null);
		settle();
	}

	/** Builds a tab activity with MainActivity as its parent, as the device's TabHost would. */
	public static <T extends Activity> T tab(MainActivity main, Class<T> cls) throws Exception {
		ActivityController<T> tab = Robolectric.buildActivity(cls);
		// The parent is set before setup so the tab's lifecycle callbacks already see MainActivity
		// as getParent().
		shadowOf(tab.get()).setParent(main);
		tab.setup();
		settle();
		return tab.get();
	}

	/** Writes the activity's screen as target/screens/NAME.png. */
	public static File shot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// A fixed 480×800 measure and layout give every screenshot the same size, whatever layout
		// the window had.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
