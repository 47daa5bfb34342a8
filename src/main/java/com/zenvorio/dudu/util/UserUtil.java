/*
 * Stores the logged-in user's JSON text under one SharedPreferences key and reads it back as a
 * JSONObject; checkUser and clearUser work on that same key.
 */
package com.zenvorio.dudu.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, kept as the server's JSON in SharedPreferences.
 */
public class UserUtil {

	private static final String PREFS = "dudu_user";
	private static final String KEY = "user";

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setUser(String json, Context context) {
		// commit writes synchronously, so a getUser right after sees the new text.
		prefs(context).edit().putString(KEY, json).commit();
	}

	/** The stored user, or null when none is stored. */
	public JSONObject getUser(Context context) {
		String json = prefs(context).getString(KEY, null);
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			// Text that is not valid JSON counts as no user, so checkUser is false for it too.
			return null;
		}
	}

	public boolean checkUser(Context context) {
		return getUser(context) != null;
	}

	public void clearUser(Context context) {
		prefs(context).edit().remove(KEY).commit();
	}
}
