/*
 * Drives the friend profile screen against a fake contacts provider holding three phone rows, two
 * of which belong to Alice (contact 7). It checks that the list shows only Alice's numbers, that
 * every contacts cursor was closed, that the invite button gives a toast, and that tapping a row
 * and confirming the call writes a digits-only number to the call log and records a call at the
 * server. It ends by waiting for the hang-up dialog to close and for every "Timer-" thread to end.
 */
package com.zenvorio.dudu.activity.other;

import static com.zenvorio.dudu.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.MainScreenTest.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsProfileActivityTest {

	@Test
	public void listsContactNumbersInvitesAndCallsOne() throws Exception {
		String me = Host.richUser(), mobile = newTel();
		// Bob (contact 8) must stay out of the list, and Alice's landline and the fresh mobile
		// must both be in it, which is why the list is expected to reach exactly two rows.
		Host contacts = Host.at("com.android.contacts").row(Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "010-62345678", Phone.CONTACT_ID, 8)
				.row(Phone.DISPLAY_NAME, "Alice", Phone.NUMBER, "0755-8123 4567", Phone.CONTACT_ID, 7)
				.row(Phone.DISPLAY_NAME, "Alice", Phone.NUMBER, mobile, Phone.CONTACT_ID, 7);
		Host log = Host.at("call_log");
		FriendsProfileActivity a = start(FriendsProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FriendsProfileActivity.class).putExtra("name", "Alice").putExtra("number", mobile));
		ListView list = a.findViewById(R.id.friend_phone_list);
		// The list fills asynchronously, so the test waits until an adapter exists and holds
		// exactly two rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Each cursor the fake provider handed out must already be closed once the list is built.
		assertTrue(contacts.cursors.stream().allMatch(Cursor::isClosed));
		assertEquals("Alice", Host.text(a.findViewById(android.R.id.content), R.id.friend_name));
		// The rows keep the provider's order for Alice: landline first, then mobile.
		assertEquals("0755-8123 4567", Host.text(Host.row(list, 0), R.id.friend_phone));
		assertEquals(mobile, Host.text(Host.row(list, 1), R.id.friend_phone));
		Host.row(list, 0).findViewById(R.id.invitation).performClick();
		waitForToast("已邀请");
		list.performItemClick(Host.row(list, 0), 0, 0);
		Host.confirm("使用嘟嘟，拨打电话");
		waitFor(() -> log.inserted.size() == 1);
		// "0755-8123 4567" is logged as "075581234567", so the dash and the space are removed
		// before the call is made.
		assertEquals("075581234567", log.inserted.get(0).getAsString(Calls.NUMBER));
		// The server keeps each call as "from->to": the logged-in user's number, then the reduced
		// number.
		assertTrue(server().calls().contains(me + "->075581234567"));
		Dialog hangUp = ShadowDialog.getLatestDialog();
		assertEquals("Alice", Host.text(hangUp.findViewById(R.id.common), R.id.user_name));
		// The hang-up dialog is expected to close by itself, so the test pauses five seconds
		// before polling for that.
		Thread.sleep(5000);
		waitFor(() -> !hangUp.isShowing());
		// java.util.Timer names its threads "Timer-" plus a serial number, so a remaining thread
		// of that name means a timer started for the call was never cancelled.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
	}
}
