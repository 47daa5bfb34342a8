package com.zenvorio.dudu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvorio.dudu.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import dudu.server.DuduServer;

/** What the app's tests share: the server stand-in on the `url` address, waiting for answers, a stored user. */
public final class TestSupport {
	private static DuduServer server;
	private static final AtomicLong nextTel = new AtomicLong(13800000000L + System.nanoTime() % 1000000L * 100);

	private TestSupport() {
	}

	/** The server stand-in, started once on the port of the app's `url` string. */
	public static synchronized DuduServer server() {
		if (server == null) {
			server = new DuduServer(URI.create(baseUrl()).getPort());
			try {
				server.start();
			} catch (RuntimeException e) {
				if (!(e.getCause() instanceof BindException)) {
					throw e;
				}
			}
		}
		return server;
	}

	public static String baseUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.url);
	}

	/** A mobile number no test has used yet. */
	public static String newTel() {
		return String.valueOf(nextTel.incrementAndGet());
	}

	/** Runs the main looper until the condition holds, for answers that come from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("condition not reached in time");
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A GET to the server stand-in, as the app or a payment service would send it; returns the body. */
	public static String get(String path) {
		server();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers a user at the server with the code it texted; returns the user's JSON text. */
	public static String registered(String tel, String password) throws Exception {
		get("User/getCode/tel/" + tel);
		return new org.json.JSONObject(get("User/doReg/tel/" + tel + "/password/" + password + "/code/" + server().sms(tel)))
				.getString("msg");
	}

	/** Registers a user at the server and stores it as the logged-in user; returns the user's JSON. */
	public static org.json.JSONObject loggedInUser(String tel, String password) throws Exception {
		String user = registered(tel, password);
		new UserUtil().setUser(user, RuntimeEnvironment.getApplication());
		return new org.json.JSONObject(user);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
