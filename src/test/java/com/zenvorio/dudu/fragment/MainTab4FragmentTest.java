/*
 * Exercises the fourth tab of the main screen with a user already stored through UserUtil. moreTab
 * stores that user before MainActivity starts, then switches to the settings tab and waits for its
 * log-out row. The first test checks the user rows and the version text, the screen each row
 * opens, the version check first with a failing server and then with a newer version, and finally
 * log-out. The second test feeds the fragment's onActivityResult with request codes 2 and 1 and
 * then a crop result, and checks the picture shown and the smaller file saved.
 */
package com.zenvorio.dudu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.TestSupport;
import com.zenvorio.dudu.activity.MainActivity;
import com.zenvorio.dudu.activity.account.LoginActivity;
import com.zenvorio.dudu.activity.more.IdeaFeedbackActivity;
import com.zenvorio.dudu.activity.more.UserInformationChangeActivity;
import com.zenvorio.dudu.activity.more.WalletActivity;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.view.CustomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTab4FragmentTest {

	/**
	 * The user must be stored before start so the main screen finds someone logged in; "demo"
	 * supplies the talk line the first test reads back.
	 */
	private MainActivity moreTab(String tel) throws Exception {
		JSONObject user = TestSupport.loggedInUser(tel, "secret1").put("demo", "hello there");
		new UserUtil().setUser(user.toString(), RuntimeEnvironment.getApplication());
		MainActivity main = TestSupport.start(MainActivity.class, null);
		main.findViewById(R.id.id_tab_bottom_setting).performClick();
		// Tab content appears after the click is processed, so the test waits until the log-out
		// row is in the view hierarchy.
		TestSupport.waitFor(() -> main.findViewById(R.id.more_log_out) != null);
		return main;
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call reports the
	 * activity started by this click only if no earlier started intent is still unread.
	 */
	private static String opened(Activity from, int row) {
		from.findViewById(row).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsUserRowsVersionAndLogsOut() throws Exception {
		String tel = TestSupport.newTel();
		MainActivity main = moreTab(tel);
		assertEquals(tel, ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("hello there", ((TextView) main.findViewById(R.id.user_talk)).getText().toString());
		// The version row must show "1.0", the version the server is reset to after each check
		// below.
		assertTrue(((TextView) main.findViewById(R.id.version_updating)).getText().toString().contains("1.0"));

		main.findViewById(R.id.user_information).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInformationChangeActivity.class.getName(), info.getComponent().getClassName());
		// Starting the info screen with the recorded intent checks that it opens and shows its
		// title bar text.
		Activity screen = TestSupport.start(UserInformationChangeActivity.class, info);
		assertEquals("个人信息", ((TextView) screen.findViewById(R.id.common_bar_title)).getText().toString());
		assertEquals(WalletActivity.class.getName(), opened(main, R.id.more_wallet));
		assertEquals(IdeaFeedbackActivity.class.getName(), opened(main, R.id.more_idea_feedback));
		main.findViewById(R.id.more_dudu).performClick();
		// The more_dudu row only shows a toast carrying its own id name.
		assertEquals("more_dudu", ShadowToast.getTextOfLatestToast());

		// A null version makes the server's version check fail, and the app is expected to answer
		// that with the busy toast.
		TestSupport.server().setVersion(null);
		try {
			main.findViewById(R.id.more_version_updating).performClick();
			TestSupport.waitForToast("系统繁忙，请稍后重试");
			// With "9.9", which is newer than the shown "1.0", an update dialog is expected.
			TestSupport.server().setVersion("9.9");
			main.findViewById(R.id.more_version_updating).performClick();
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		} finally {
			// The finally block restores "1.0" even when a wait above fails, so the shared server
			// does not leave a wrong version for later tests.
			TestSupport.server().setVersion("1.0");
		}
		// The update dialog's positive button is expected to start an ACTION_VIEW intent.
		click(R.id.custom_dialog_positive);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

		main.findViewById(R.id.more_log_out).performClick();
		// Confirming log-out must clear the stored user, finish the main screen and start
		// LoginActivity.
		click(R.id.custom_dialog_positive);
		assertFalse(new UserUtil().checkUser(main));
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Asserting that the latest dialog is still showing makes a closed dialog fail here instead of
	 * receiving a click on a detached button.
	 */
	private static void click(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
	}

	@Test
	public void croppedPictureIsSavedSmallAndShown() throws Exception {
		MainActivity main = moreTab(TestSupport.newTel());
		MainTab4Fragment tab = (MainTab4Fragment) main.getSupportFragmentManager().findFragmentById(R.id.id_content);
		// External storage is marked mounted so that the picture can be written under its
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Request code 2 arrives first with null data; the test only requires that handling it
		// does not throw.
		tab.onActivityResult(2, Activity.RESULT_OK, null);
		main.findViewById(R.id.id_tab_bottom_friend).performClick();
		main.findViewById(R.id.id_tab_bottom_setting).performClick();
		// Switching tabs away and back, then idling the main looper, runs all pending fragment
		// work before the gallery result is given.
		shadowOf(Looper.getMainLooper()).idle();
		// A result for request code 1 with a content URI is answered by starting a crop activity
		// for result.
		tab.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());

		Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The 250×250 bitmap returns as the "data" extra of the crop result; it must be shown as
		// the same instance and saved to disk.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals("拿到剪切数据", ShadowToast.getTextOfLatestToast());
		assertSame(picture, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_photo)).getDrawable()).getBitmap());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "dudu").listFiles();
		// Exactly one file must exist in the "dudu" folder of external storage.
		assertEquals(1, saved.length);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds only the size is read, and a width strictly between 0 and 250
		// shows the saved picture was scaled down.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved[0].getPath(), size);
		assertTrue(size.outWidth > 0 && size.outWidth < 250);
	}
}
