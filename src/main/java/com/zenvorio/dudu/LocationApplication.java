package com.zenvorio.dudu;

import android.app.Application;

import com.zenvorio.dudu.nohttp.NoHttpUtil;

/**
 * The app's Application: sets up the network layer before the first screen.
 */
public class LocationApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		NoHttpUtil.init(this);
	}
}
