package com.rensanex.cpp.cp.ap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rensanex.cpp.cp.ap.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (mvn -q -Pstart test): Robolectric is the app's host. The local server stands in for the
 * app's servers; the host starts the app from its launcher activity, twice (a first run, then a later
 * run), follows every screen the app opens by itself, and prints each with its texts and a picture in
 * target/screens/. It taps nothing: where a screen waits for the user, that start ends.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	private final File screens = new File("target/screens");
	private int shown;

	@Test
	public void start() throws Exception {
		System.out.println("local server: " + LocalServer.start().url());
		TestSupport.device();
		screens.mkdirs();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("== first start (first run)");
		run(launch);
		System.out.println("== second start (a later run)");
		run(launch);
	}

	private void run(Intent intent) throws Exception {
		List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();
		while (intent != null) {
			if (intent.getComponent() == null) {
				System.out.println("handed to the system: " + intent);
			} else {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				int toasts = ShadowToast.shownToastCount();
				ActivityController<? extends Activity> c = org.robolectric.Robolectric.buildActivity(type, intent).setup();
				opened.add(c);
				TestSupport.settle();
				print(c.get(), ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null);
			}
			intent = TestSupport.next();
		}
		for (ActivityController<? extends Activity> c : opened) {
			c.pause().stop().destroy();
		}
	}

	private void print(Activity activity, String toast) throws Exception {
		View decor = activity.getWindow().getDecorView();
		String name = ++shown + "-" + activity.getClass().getSimpleName();
		System.out.println("[" + name + "]" + (activity.isFinishing() ? " (finished, went on)" : ""));
		for (String text : TestSupport.texts(decor)) {
			System.out.println("    " + text);
		}
		if (toast != null) {
			System.out.println("    toast: " + toast);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("    dialog: " + TestSupport.texts(dialog.getWindow().getDecorView()));
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(screens, name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    picture: " + png.getPath());
	}
}
