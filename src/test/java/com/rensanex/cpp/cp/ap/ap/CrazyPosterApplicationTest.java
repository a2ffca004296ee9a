/*
 * Checks the application's list of open activities. Three plain activities are added; one is
 * destroyed and one finished, so the list must hold only the third. exit must then finish that one
 * and leave the list empty.
 */
package com.rensanex.cpp.cp.ap.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.rensanex.cpp.cp.ap.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screen list that BaseActivity's exit prompt counts. */
@RunWith(AppTestRunner.class)
public class CrazyPosterApplicationTest {

	@Test
	public void screenListDropsClosedScreensAndExitClosesTheRest() {
		CrazyPosterApplication app = CrazyPosterApplication.getInstance();
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		Activity third = Robolectric.buildActivity(Activity.class).setup().get();
		app.addActivity(first.get());
		app.addActivity(second);
		app.addActivity(third);

		// One activity goes through destroy and another only calls finish; both must leave the
		// list, so only screens still open are counted.
		first.pause().stop().destroy();
		second.finish();
		assertEquals(1, app.getActivities().size());

		app.exit();
		assertTrue(third.isFinishing());
		assertEquals(0, app.getActivities().size());
	}
}
