/*
 * Shows a splash layout and, after 2000 ms, opens the login screen or the main screen, depending
 * on whether UserUtil.checkUser accepts the current user, then finishes itself.
 */
package com.zenvorio.dudu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.account.LoginActivity;
import com.zenvorio.dudu.util.UserUtil;

public class WelcomeActivity extends Activity{
	private UserUtil uu;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		handler = new Handler();
		handler.postDelayed(new Loading(), 2000);
		
		uu = new UserUtil();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);//离开后不再跳转
		super.onDestroy();
	}

	/**
	 * Posted to the main-thread handler; uu is set in onCreate, which finishes before the delay
	 * runs out.
	 */
	class Loading implements Runnable{
		@Override
		public void run() {
			
				if(!uu.checkUser(WelcomeActivity.this)){
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				}else {
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
				}
				finish();
			
		}
	}
	
}
