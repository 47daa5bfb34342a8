/*
 * Checks how NoHttpUtil.add reports results. A GET to a pic path fails, so its listener gets no
 * answer and the network-failure toast appears. A request added for an activity that then
 * finishes, followed by cancelAll, must give neither an answer nor a toast. A later request added
 * for a second activity must still get its answer.
 */
package com.zenvorio.dudu.nohttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yolanda.nohttp.RequestMethod;
import com.zenvorio.dudu.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoHttpUtilTest {

	@Test
	public void failureIsToldAndFinishingScreenIsCancelled() {
		TestSupport.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> answers = new ArrayList<>();
		NoHttpUtil.getNewInstance().add(activity, new FastJsonRequest(TestSupport.baseUrl() + "pic/none", RequestMethod.GET),
				(what, response) -> answers.add(response.get()), 1, true, true, true);
		TestSupport.waitForToast("网络请求失败，请稍后重试");
		// The failure must reach only the toast, never the listener.
		assertTrue(answers.isEmpty());

		// The toast record is reset so the final null check covers only the cancelled request.
		ShadowToast.reset();
		NoHttpUtil.getNewInstance().add(activity, new FastJsonRequest(TestSupport.baseUrl() + "Index/version", RequestMethod.GET),
				(what, response) -> answers.add(response.get()), 1, false, true, true);
		activity.finish();
		// The first version request is issued and then cancelled along with everything else before
		// its answer can arrive.
		NoHttpUtil.getNewInstance().cancelAll();
		NoHttpUtil.getNewInstance().add(Robolectric.buildActivity(Activity.class).setup().get(),
				new FastJsonRequest(TestSupport.baseUrl() + "Index/version", RequestMethod.GET),
				(what, response) -> answers.add("other " + response.get()), 1, false, true, true);
		TestSupport.waitFor(() -> !answers.isEmpty());
		// Only the second activity's request may answer, and its body must start with "{", a JSON
		// object.
		assertEquals(1, answers.size());
		assertTrue(answers.get(0).startsWith("other {"));
		// A cancelled request shows no toast either.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
