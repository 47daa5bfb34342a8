/*
 * Checks AppManager's list of registered activities: the no-argument finishActivity, finishing by
 * class, and finishing all. Four activities of two classes are registered in order, so each call's
 * effect shows in which ones report isFinishing.
 */
package com.zenvorio.dudu.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	public static class OtherActivity extends Activity {
	}

	@Test
	public void finishesNewestClassAndAll() {
		AppManager manager = AppManager.getAppManager();
		// AppManager is a shared singleton, so it is first emptied of anything earlier tests
		// registered.
		manager.finishAllActivity();
		Activity first = Robolectric.buildActivity(OtherActivity.class).create().get();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		Activity second = Robolectric.buildActivity(OtherActivity.class).create().get();
		Activity newest = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		for (Activity activity : new Activity[] { first, welcome, second, newest }) {
			manager.addActivity(activity);
		}

		// With the newest already finishing itself, the expected target of finishActivity() is
		// second, the next newest.
		newest.finish();
		manager.finishActivity();
		assertTrue(second.isFinishing());
		assertFalse(welcome.isFinishing());

		manager.finishActivity(OtherActivity.class);
		assertTrue(first.isFinishing());
		assertFalse(welcome.isFinishing());

		manager.finishAllActivity();
		assertTrue(welcome.isFinishing());
	}
}
