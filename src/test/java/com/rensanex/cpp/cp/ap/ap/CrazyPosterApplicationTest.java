package com.rensanex.cpp.cp.ap.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rensanex.cpp.cp.ap.http.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.rensanex.cpp.cp.ap.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the application sets up at start and the screen list that BaseActivity's exit prompt counts. */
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

		first.pause().stop().destroy();
		second.finish();
		assertEquals(1, app.getActivities().size());

		app.exit();
		assertTrue(third.isFinishing());
		assertEquals(0, app.getActivities().size());
	}

	@Test
	public void startOpensTheDatabaseAndBuildsTheTicketApi() {
		assertTrue(CrazyPosterApplication.db.isOpen());
		assertEquals(Configuration.resolve("http://api.komovie.cn/movie/service"), CrazyPosterApplication._api.server());
		assertTrue(CrazyPosterApplication._api.channelId() != 0);
	}
}
