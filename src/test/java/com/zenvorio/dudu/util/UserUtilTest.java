/*
 * Stores a user JSON through UserUtil with the application context, reads its id back as 7, then
 * clears it, after which checkUser is false and getUser returns null.
 */
package com.zenvorio.dudu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserUtilTest {

	@Test
	public void userIsStoredAndCleared() {
		UserUtil userUtil = new UserUtil();
		userUtil.setUser("{\"id\":7,\"tel\":\"13912345678\"}", RuntimeEnvironment.getApplication());
		assertEquals(7, userUtil.getUser(RuntimeEnvironment.getApplication()).optInt("id"));
		userUtil.clearUser(RuntimeEnvironment.getApplication());
		assertFalse(userUtil.checkUser(RuntimeEnvironment.getApplication()));
		assertNull(userUtil.getUser(RuntimeEnvironment.getApplication()));
	}
}
