package com.lorberex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorberex.android.ui.NavigationActivity;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;

/**
 * What the tests do as a user would: start the app, pick a drawer row, wait for work that runs off
 * the main thread.
 */
public final class Ui {

	private Ui() {
	}

	public static NavigationActivity start() {
		NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, as background tasks post to it, until the condition holds (20 s at most). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
				idle();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Holds the tasks that screens start from now on (they run in turn, after this one) until the
	 * latch is counted down, or for 15 s at most should the test stop before it.
	 */
	public static CountDownLatch hold() {
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return held;
	}

	/** Runs the steps as if the content server were down: connections go to a port nothing listens on. */
	public static void serverDown(Runnable steps) {
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			steps.run();
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/** Waits until the tasks the screen started have run and delivered their results. */
	public static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor("the screen's tasks", done::get);
		idle();
	}

	/**
	 * Calls a static method of the content server stand-in, stubs/server/ContentServer (in the
	 * default package, so reached by name): start(), lastSubscription() or isSubscribed(email).
	 */
	public static Object server(String method, Object... args) {
		try {
			for (Method candidate : Class.forName("ContentServer").getMethods()) {
				if (candidate.getName().equals(method)) {
					return candidate.invoke(null, args);
				}
			}
			throw new IllegalArgumentException(method);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends one touch event (ACTION_DOWN, ACTION_UP...) to the view, as a finger would. */
	public static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger down and up on the view, to the touch listener the code installs. */
	public static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
		idle();
	}

	/** Draws one frame of a window's views, which moves slides and scrolls, and lets 16 ms pass. */
	public static void frame(View root) {
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Taps a row of the navigation drawer. */
	public static void drawerRow(NavigationActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, position, position);
		idle();
	}

	/** The fragment shown in the activity's panel container. */
	public static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
	}
}
