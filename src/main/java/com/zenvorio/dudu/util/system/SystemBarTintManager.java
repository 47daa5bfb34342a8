package com.zenvorio.dudu.util.system;

import android.app.Activity;

/**
 * The app's name for the status-bar tint manager of systembartint.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity) {
		super(activity);
	}
}
