/*
 * Runs MainActivity with a logged-in user, the test server and two Host content providers
 * registered under the call log and contacts authorities, filled afresh before each test. start()
 * builds the activity and waits until loading has settled. The tests then press dial keys, tabs,
 * the back key and the call button. They read the results from views, started intents, toasts,
 * dialogs, the providers' recorded inserts and the server's call list.
 */
package com.zenvorio.dudu.activity;

import static com.zenvorio.dudu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.more.RechargeActivity;
import com.zenvorio.dudu.activity.other.FriendsProfileActivity;
import com.zenvorio.dudu.fragment.MainTab1Fragment;
import com.zenvorio.dudu.fragment.MainTab2Fragment;
import com.zenvorio.dudu.fragment.MainTab3Fragment;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.view.CustomDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** The phone's call log or contacts: rows the test made, inserts recorded. */
	public static class Host extends ContentProvider {
		/**
		 * rows is the provider's whole table and grows with inserts; inserted keeps only what the
		 * app inserted; cursors keeps every cursor handed out so a test can check all were closed.
		 */
		public final List<ContentValues> rows = new ArrayList<>(), inserted = new ArrayList<>();
		public final List<Cursor> cursors = new ArrayList<>();

		/**
		 * Registering through ShadowContentResolver routes the app's ContentResolver calls for
		 * that authority to this instance.
		 */
		public static Host at(String authority) {
			Host h = new Host();
			ShadowContentResolver.registerProviderInternal(authority, h);
			return h;
		}

		/**
		 * Arguments alternate key and value, and every value is stored as its String form, so
		 * row(Calls.TYPE, 1) stores "1". An odd count or a non-String key throws.
		 */
		public Host row(Object... kv) {
			ContentValues v = new ContentValues();
			for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
			rows.add(v);
			return this;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String order) {
			// Selection and its arguments are ignored, so every row is returned whatever the app
			// asks for, and a projected column missing from a row comes back null. A sort order
			// ending in DESC puts the latest Calls.DATE first, which needs every row to carry a
			// DATE; any other order keeps insertion order. With the rows from hostData, the row
			// dated day comes before the one dated a day earlier.
			MatrixCursor c = new MatrixCursor(p);
			cursors.add(c);
			List<ContentValues> l = new ArrayList<>(rows);
			if (order.endsWith("DESC")) l.sort(Comparator.comparing(v -> -v.getAsLong(Calls.DATE)));
			for (ContentValues v : l) {
				Object[] r = new Object[p.length];
				for (int i = 0; i < p.length; i++) r[i] = v.get(p[i]);
				c.addRow(r);
			}
			return c;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			inserted.add(v);
			rows.add(v);
			return u;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri u) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

		/** A logged-in user given 50 through a paid order; returns the tel. */
		public static String richUser() throws Exception {
			String tel = newTel();
			int id = loggedInUser(tel, "secret1").getInt("id");
			get("Money/paySuccess/id/" + new JSONObject(get("Money/doMoney/userId/" + id + "/money/50")).getString("msg"));
			return tel;
		}

		/** Checks the shown CustomDialog's message and presses its positive button. */
		public static void confirm(String message) {
			waitFor(() -> custom() != null);
			Dialog d = custom();
			assertEquals(message, ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
			d.findViewById(R.id.custom_dialog_positive).performClick();
		}

		static Dialog custom() {
			return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialog && d.isShowing())
					.findFirst().orElse(null);
		}

		public static View row(ListView list, int i) {
			return list.getAdapter().getView(i, null, list);
		}

		public static String text(View v, int id) {
			return ((TextView) v.findViewById(id)).getText().toString();
		}
	}

	private static final int[] KEYS = { R.id.btn_tel_0, R.id.btn_tel_1, R.id.btn_tel_2, R.id.btn_tel_3, R.id.btn_tel_4,
			R.id.btn_tel_5, R.id.btn_tel_6, R.id.btn_tel_7, R.id.btn_tel_8, R.id.btn_tel_9 };
	private Host log, contacts;

	@Before
	public void hostData() {
		long day = new GregorianCalendar(2024, 0, 2, 15, 30).getTimeInMillis();
		// An incoming call of 65 seconds from a named number, and an outgoing 3-second call to a
		// landline with no cached name.
		log = Host.at("call_log").row(Calls.NUMBER, "13900000001", Calls.CACHED_NAME, "Alice",
			Calls.TYPE, 1, Calls.DURATION, 65, Calls.DATE, day - 86400000, Calls._ID, 1)
			.row(Calls.NUMBER, "01062345678", Calls.TYPE, 2, Calls.DURATION, 3, Calls.DATE, day, Calls._ID, 2);
		// Contact numbers carry spaces and a hyphen, unlike the call log, and the tests expect
		// searches to match them despite the separators.
		contacts = Host.at("com.android.contacts")
			.row(Phone.DISPLAY_NAME, "Alice", Phone.NUMBER, "139 0000 0001", Phone.CONTACT_ID, 7)
			.row(Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "010-62345678", Phone.CONTACT_ID, 8);
	}

	private MainActivity start() throws Exception {
		// Logs in a fresh user only when none is stored, so a test may log in its own user first,
		// as richUser does.
		if (!new UserUtil().checkUser(RuntimeEnvironment.getApplication())) loggedInUser(newTel(), "secret1");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView l = m.findViewById(R.id.msg_list), c = m.findViewById(R.id.contact_list);
		// The call log adapter is awaited only when the log has rows, since
		// searchesContactsWithEmptyCallLog clears them.
		waitFor(() -> (log.rows.isEmpty() || l.getAdapter() != null) && c.getAdapter() != null && ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return m;
	}

	private static void dial(MainActivity m, String number) {
		// '*' and '#' have their own buttons; any other character must be a digit, indexing KEYS
		// by its value.
		for (char ch : number.toCharArray())
			m.findViewById(ch == '*' ? R.id.btn_tel_xing : ch == '#' ? R.id.btn_tel_jing : KEYS[ch - '0']).performClick();
	}

	private static boolean shown(MainActivity m, Class<?> cls) {
		for (Fragment f : m.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f)) return !f.isHidden();
		return false;
	}

	private static void back(MainActivity m) {
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Opening the contacts tab must show only MainTab3Fragment and swap the two tabs' icons and
	 * text colours. After recreation exactly one MainTab1Fragment must exist, so restored
	 * fragments are not added again.
	 */
	@Test
	public void tabsSwitchFragmentsIconsAndColours() throws Exception {
		MainActivity m = start();
		m.findViewById(R.id.id_tab_bottom_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(m, MainTab3Fragment.class));
		assertFalse(shown(m, MainTab1Fragment.class));
		assertEquals(R.drawable.main_message_normal_pressed, shadowOf(((ImageButton) m.findViewById(R.id.btn_tab_bottom_contact)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.main_communicate, shadowOf(((ImageButton) m.findViewById(R.id.btn_tab_bottom_weixin)).getDrawable()).getCreatedFromResId());
		assertEquals(m.getResources().getColor(R.color.subject_color), ((TextView) m.findViewById(R.id.text_tab_bottom_contact)).getCurrentTextColor());
		assertEquals(m.getResources().getColor(R.color.main_forn), ((TextView) m.findViewById(R.id.text_tab_bottom_weixin)).getCurrentTextColor());
		m.findViewById(R.id.id_tab_bottom_friend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(m, MainTab2Fragment.class));
		assertFalse(shown(m, MainTab3Fragment.class));
		m.findViewById(R.id.id_tab_bottom_weixin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(m, MainTab1Fragment.class));
		assertFalse(shown(m, MainTab2Fragment.class));
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainTab1Fragment).count());
	}

	@Test
	public void listsCallLogDialsSearchesDeletesAndFolds() throws Exception {
		MainActivity m = start();
		ListView logList = m.findViewById(R.id.msg_list), found = m.findViewById(R.id.contact_list);
		// Row 0 is the call dated day because the log query sorts newest first.
		View newest = Host.row(logList, 0), older = Host.row(logList, 1);
		assertEquals("01062345678", Host.text(newest, R.id.user_name));
		assertEquals(R.drawable.tel_knockout, shadowOf(((android.widget.ImageView) newest.findViewById(R.id.turnover)).getDrawable()).getCreatedFromResId());
		assertEquals("01-02 15:30", Host.text(newest, R.id.holding_time));
		assertEquals("Alice", Host.text(older, R.id.user_name));
		// The 65-second call is shown as 01:05, minutes then seconds.
		assertEquals("通话时间:01:05", Host.text(older, R.id.call_time));
		// Every cursor the activity got from either provider must be closed by the time loading is
		// done.
		assertTrue(log.cursors.stream().allMatch(Cursor::isClosed) && contacts.cursors.stream().allMatch(Cursor::isClosed));
		// Tapping the current tab's button again hides the keypad, and a second tap shows it
		// again.
		m.findViewById(R.id.btn_tab_bottom_weixin).performClick();
		assertEquals(View.GONE, m.findViewById(R.id.table_btn).getVisibility());
		m.findViewById(R.id.btn_tab_bottom_weixin).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.table_btn).getVisibility());
		// Dialing hides the call log and shows the number, the dial bar and the search results;
		// only Alice's number starts with 139.
		dial(m, "139");
		TextView number = m.findViewById(R.id.phone_text);
		assertEquals("139", number.getText().toString());
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.dial_bottom_bar).getVisibility());
		assertEquals(View.GONE, logList.getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("13900000001", Host.text(Host.row(found, 0), R.id.user_phone));
		found.performItemClick(Host.row(found, 0), 0, 0);
		// btn_back deletes the last digit, so 139 becomes 13.
		m.findViewById(R.id.btn_back).performClick();
		assertEquals("13", number.getText().toString());
		// The row's more button opens FriendsProfileActivity with the contact's name and number as
		// extras.
		Host.row(found, 0).findViewById(R.id.round_right_more).performClick();
		Intent profile = shadowOf(m).getNextStartedActivity();
		assertEquals(FriendsProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("Alice", profile.getStringExtra("name"));
		assertEquals("13900000001", profile.getStringExtra("number"));
	}

	@Test
	public void searchesContactsWithEmptyCallLog() throws Exception {
		log.rows.clear();
		MainActivity m = start();
		dial(m, "0106");
		ListView found = m.findViewById(R.id.contact_list);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("Bob", Host.text(Host.row(found, 0), R.id.user_name));
	}

	@Test
	public void callAnsweredOkLogsAndShowsHangUp() throws Exception {
		// me has a balance of 50 from richUser; to is a fresh number.
		String me = Host.richUser(), to = newTel();
		MainActivity m = start();
		dial(m, to);
		m.findViewById(R.id.btn_call).performClick();
		Host.confirm("使用嘟嘟，拨打电话");
		// The call log row is written only after the server answers, hence the wait.
		waitFor(() -> log.inserted.size() == 1);
		assertEquals(to, log.inserted.get(0).getAsString(Calls.NUMBER));
		assertEquals(Calls.OUTGOING_TYPE, (int) log.inserted.get(0).getAsInteger(Calls.TYPE));
		assertTrue(server().calls().contains(me + "->" + to));
		Dialog hangUp = ShadowDialog.getLatestDialog();
		assertEquals(to, ((TextView) hangUp.findViewById(R.id.user_name)).getText().toString());
		hangUp.findViewById(R.id.dialog_hang_up).performClick();
		assertFalse(hangUp.isShowing());
	}

	@Test
	public void callWithoutMoneyOffersRecharge() throws Exception {
		// The user start() logs in has no money, so after the call is confirmed a second dialog
		// offers recharge, and accepting it opens RechargeActivity.
		MainActivity m = start();
		dial(m, newTel());
		m.findViewById(R.id.btn_call).performClick();
		Host.confirm("使用嘟嘟，拨打电话");
		Host.confirm("余额不足，是否进入充值页面进行充值");
		assertEquals(RechargeActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherVersionOffersDownload() throws Exception {
		// With no version set, the check must end in the busy toast and no dialog; with 2.0 the
		// app offers a download that opens an https link. The finally restores 1.0 for the tests
		// that follow.
		server().setVersion(null);
		try {
			start();
			waitForToast("系统繁忙，请稍后重试");
			assertNull(Host.custom());
			server().setVersion("2.0");
			MainActivity m = start();
			Host.confirm("发现新版本，是否下载？");
			Intent download = shadowOf(m).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("https", download.getData().getScheme());
		} finally {
			server().setVersion("1.0");
		}
	}

	@Test
	public void backClearsNumberThenAsksThenLeaves() throws Exception {
		// The first back press clears the whole number, not one digit, and restores bottom_bar.
		// With an empty number, one press only shows the exit toast and the next one finishes.
		MainActivity m = start();
		TextView number = m.findViewById(R.id.phone_text);
		dial(m, "5");
		back(m);
		assertEquals("", number.getText().toString());
		assertEquals(View.VISIBLE, m.findViewById(R.id.bottom_bar).getVisibility());
		dial(m, "7");
		assertEquals("7", number.getText().toString());
		back(m);
		back(m);
		assertEquals("再按一次返回键退出" + m.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		back(m);
		assertTrue(m.isFinishing());
	}

	@Test
	public void numberNeitherMobileNorLandlineIsTold() throws Exception {
		MainActivity m = start();
		// *123# is neither a mobile number nor a landline, so the call stops at a toast with no
		// confirmation dialog.
		dial(m, "*123#");
		m.findViewById(R.id.btn_call).performClick();
		assertEquals("请输入正确的手机号码或固话", ShadowToast.getTextOfLatestToast());
		assertNull(Host.custom());
	}
}
