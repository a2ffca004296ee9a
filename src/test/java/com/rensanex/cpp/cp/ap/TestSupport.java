package com.rensanex.cpp.cp.ap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that run the app's screens under AppTestRunner: the app's worker threads really run
 * (and talk to the local server) while the test's thread drives the main looper, whose clock follows real time.
 */
public final class TestSupport {
	private static final long TIMEOUT = 20000;

	private TestSupport() {
	}

	/** The device as the app expects it: external storage mounted (the picture and download caches live there). */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the app is quiet: no worker thread in the app's code and nothing due (at most 20 s). */
	public static void settle() {
		int quiet = 0;
		long end = System.currentTimeMillis() + TIMEOUT;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			step();
			quiet = busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
		}
	}

	/** Runs the main looper until the condition holds (at most timeoutMs); returns whether it does. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** Creates, starts, resumes and shows the activity for the intent as the system would, then settles. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The activity the intent names (by its component). */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The oldest activity start not yet taken, or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts on screen under the view, in layout order (views shown and inside the window). */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** A thread the app started (one of this thread's group) that runs the app's code, or has just started. */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread() || t.getKey().getThreadGroup() != Thread.currentThread().getThreadGroup()) {
				continue;
			}
			if (t.getValue().length == 0 && t.getKey().getState() == Thread.State.RUNNABLE) {
				return true;
			}
			for (StackTraceElement f : t.getValue()) {
				if (f.getClassName().startsWith("com.rensanex.cpp.cp.ap.")) {
					return true;
				}
			}
		}
		return false;
	}
}
