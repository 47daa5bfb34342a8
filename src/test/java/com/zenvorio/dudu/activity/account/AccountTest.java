/*
 * Walks the login, registration and password reset screens against the test server. opened waits
 * for the intent a screen starts, and follow builds the next screen from that same intent so its
 * extras carry over. The checks cover the toasts for mistakes, the user stored through UserUtil,
 * and which screens finish. They also check that a password typed into a screen never shows in the
 * paths the server received.
 */
package com.zenvorio.dudu.activity.account;

import static com.zenvorio.dudu.TestSupport.get;
import static com.zenvorio.dudu.TestSupport.newTel;
import static com.zenvorio.dudu.TestSupport.server;
import static com.zenvorio.dudu.TestSupport.type;
import static com.zenvorio.dudu.TestSupport.waitFor;
import static com.zenvorio.dudu.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.TestSupport;
import com.zenvorio.dudu.activity.MainActivity;
import com.zenvorio.dudu.util.UserUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for the screen `from` opens, checks its class and returns its intent. */
	private static Intent opened(Activity from, Class<?> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return TestSupport.start(cls, opened(from, cls));
	}

	/**
	 * Null when no user is stored, as after a failed login.
	 */
	private static String storedTel() throws Exception {
		JSONObject user = new UserUtil().getUser(RuntimeEnvironment.getApplication());
		return user == null ? null : user.getString("tel");
	}

	private static LoginActivity logIn(String tel, String pw, Intent intent) {
		LoginActivity login = TestSupport.start(LoginActivity.class, intent);
		type(login, R.id.login_account, tel);
		type(login, R.id.login_password, pw);
		click(login, R.id.login_btn);
		return login;
	}

	@Test
	public void logInTellsMistakesAndOpensMain() throws Exception {
		String tel = newTel();
		TestSupport.registered(tel, "secret1");
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		// With empty fields, the first check asks for the mobile number.
		click(login, R.id.login_btn);
		waitForToast("请输入手机号码");
		login = logIn(tel, "wrong12", new Intent());
		waitForToast("账号或密码输入错误");
		// A wrong password stores no user. registered() puts its own password into a path, which
		// is why each path check uses a password that only the screens sent.
		assertNull(storedTel());
		assertFalse(server().paths().toString().contains("wrong12"));
		login = logIn(tel, "secret1", new Intent());
		opened(login, MainActivity.class);
		assertEquals(tel, storedTel());
		// Login finishes once it has opened the main screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInWithFinishSelfJustCloses() throws Exception {
		String tel = newTel();
		TestSupport.registered(tel, "secret1");
		// With PARAM_FINISH_THIS set, a successful login only closes the screen and opens nothing.
		LoginActivity login = logIn(tel, "secret1", new Intent().putExtra(LoginActivity.PARAM_FINISH_THIS, true));
		waitFor(login::isFinishing);
		assertEquals(tel, storedTel());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerBothStepsOpensMain() throws Exception {
		String tel = newTel();
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		click(login, R.id.login_register);
		RegisterFirstActivity one = follow(login, RegisterFirstActivity.class);
		type(one, R.id.register_account, tel);
		click(one, R.id.common_bar_right_txt);
		RegisterTwoActivity two = follow(one, RegisterTwoActivity.class);
		assertEquals(tel, two.getIntent().getStringExtra("tel"));
		// No code is passed in the intent; server().sms(tel) supplies the one the user would type.
		assertNull(two.getIntent().getStringExtra("serverCode"));
		type(two, R.id.register_security_code, server().sms(tel));
		type(two, R.id.register_password, "regpw12");
		click(two, R.id.common_bar_right_txt);
		opened(two, MainActivity.class);
		assertEquals(tel, storedTel());
		assertFalse(server().paths().toString().contains("regpw12"));
		// All three screens close once registration opens the main screen.
		assertTrue(login.isFinishing() && one.isFinishing() && two.isFinishing());
	}

	@Test
	public void forgottenPasswordThenLogInWithTheNewOne() throws Exception {
		String tel = newTel();
		TestSupport.registered(tel, "oldpw12");
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		click(login, R.id.login_forget);
		ForgetFirstActivity one = follow(login, ForgetFirstActivity.class);
		type(one, R.id.forget_account, tel);
		click(one, R.id.common_bar_right_txt);
		ForgetTwoActivity two = follow(one, ForgetTwoActivity.class);
		type(two, R.id.forget_security_code, server().sms(tel));
		type(two, R.id.forget_password, "newpw12");
		click(two, R.id.common_bar_right_txt);
		// The reset ends by opening LoginActivity, and that intent is reused to log in with the
		// new password.
		Intent back = opened(two, LoginActivity.class);
		assertTrue(one.isFinishing() && two.isFinishing());
		login = logIn(tel, "newpw12", back);
		opened(login, MainActivity.class);
		assertEquals(tel, storedTel());
		assertFalse(server().paths().toString().contains("newpw12"));
	}

	@Test
	public void countdownEndsThenNewCodeIsTheOneChecked() throws Exception {
		String tel = newTel();
		get("User/getCode/tel/" + tel);
		String oldCode = server().sms(tel);
		RegisterTwoActivity two = TestSupport.start(RegisterTwoActivity.class, new Intent().putExtra("tel", tel));
		ActivityController<ForgetTwoActivity> left = Robolectric.buildActivity(ForgetTwoActivity.class,
				new Intent().putExtra("tel", tel)).setup();
		TextView again = two.findViewById(R.id.acquire_security_code), leftAgain = left.get().findViewById(R.id.acquire_security_code);
		left.pause().stop().destroy();
		assertTrue(again.getText().toString().endsWith("秒可重新获取"));
		assertEquals(two.getResources().getColor(R.color.gray), again.getCurrentTextColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取验证码", again.getText().toString());
		assertTrue(again.isClickable());
		assertTrue(leftAgain.getText().toString().endsWith("秒可重新获取"));
		again.performClick();
		waitForToast("验证码发送成功，请查看短信!");
		String newCode = server().sms(tel);
		type(two, R.id.register_password, "secret1");
		// The two codes may come out equal, so the old one is tried, and must be refused, only
		// when they differ.
		if (!newCode.equals(oldCode)) {
			type(two, R.id.register_security_code, oldCode);
			click(two, R.id.common_bar_right_txt);
			waitForToast("输入的验证码错误");
		}
		// Only the newest code completes registration and stores the user.
		type(two, R.id.register_security_code, newCode);
		click(two, R.id.common_bar_right_txt);
		opened(two, MainActivity.class);
		assertEquals(tel, storedTel());
	}
}
