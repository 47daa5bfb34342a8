/*
 * Checks where WelcomeActivity sends the user after its delay: nowhere once destroyed, to
 * LoginActivity without a stored user, and to MainActivity with one. Each screen gets 2000 ms of
 * looper time before its started intent is read.
 */
package com.zenvorio.dudu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvorio.dudu.TestSupport;
import com.zenvorio.dudu.activity.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void opensLoginWithoutUserAndMainWithOne() throws Exception {
		// Destroyed straight after setup; the test expects nothing to be started from it once the
		// delay has passed.
		WelcomeActivity left = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(left).getNextStartedActivity());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// Storing a logged-in user changes the next welcome screen's target.
		TestSupport.loggedInUser(TestSupport.newTel(), "secret1");
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
