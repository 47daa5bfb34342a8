/*
 * Hosts four tab pages in one content container and swaps them with hide and show in a single
 * fragment transaction each time a bottom tab is tapped. The tapped tab's icon and label switch to
 * the pressed drawable and theme color after all four tabs are reset. The index field records the
 * visible tab. onActivityResult reads it to forward results to that page, and onKeyDown reads it
 * to choose how the back key behaves. On the first tab, back first clears any typed number;
 * otherwise a second press within 2000 ms closes every activity through AppManager.
 */
package com.zenvorio.dudu.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.fragment.MainTab1Fragment;
import com.zenvorio.dudu.fragment.MainTab2Fragment;
import com.zenvorio.dudu.fragment.MainTab3Fragment;
import com.zenvorio.dudu.fragment.MainTab4Fragment;
import com.zenvorio.dudu.util.system.SystemBarTintManager;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements
View.OnClickListener {

/**
 * Obtained in onCreate after setContentView; every tab switch begins a new transaction on it.
 */
private FragmentManager fragmentManager;

/**
 * Icon button inside the first tab; onClick leaves it clickable only while tab 0 is selected.
 */
private ImageButton btn_tab_bottom_weixin;

private LinearLayout mTabBtnWeixin;// 拨号
private LinearLayout mTabBtnFrd;// 通信录
private LinearLayout mTabBtnAddress;// 消息
private LinearLayout mTabBtnSettings;// 设置

/**
 * Each page stays null until its tab is first selected, or until onCreate recovers it by tag after
 * recreation, and is then kept for later switches.
 */
private MainTab1Fragment mTab01;
private MainTab2Fragment mTab02;
private MainTab3Fragment mTab03;
private MainTab4Fragment mTab04;

/**
 * onKeyDown swaps the visibility of these two bars when it clears a typed number on the first tab.
 */
private RelativeLayout bottom_bar;
private LinearLayout dial_bottom_bar;
private TextView phone_text;
private TextView fragment_title;
/**
 * Selected tab, 0 to 3; it starts at 0, so the first tab shows on launch and after recreation.
 */
private int index = 0;

/**
 * Time in ms of the last back press that showed the exit hint; at 0 the first press always shows
 * the hint, since the current time minus 0 exceeds 2000.
 */
private long exitTime = 0;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the translucent bar and its tint are
	// applied only there, tinted with subject_color.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		setTranslucentStatus(true);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.subject_color);
	}
	setContentView(R.layout.activity_main);
	// Registering here lets finishAllActivity in onKeyDown close this activity along with the
	// others.
	AppManager.getAppManager().addActivity(MainActivity.this);
	// Must run before setTabSelection, because resetBtn dereferences the tab layouts that findView
	// assigns.
	findView();
	fragmentManager = getSupportFragmentManager();

	// 重建时取回系统恢复的各页，不再重复添加
	mTab01 = (MainTab1Fragment) fragmentManager.findFragmentByTag("tab1");
	mTab02 = (MainTab2Fragment) fragmentManager.findFragmentByTag("tab2");
	mTab03 = (MainTab3Fragment) fragmentManager.findFragmentByTag("tab3");
	mTab04 = (MainTab4Fragment) fragmentManager.findFragmentByTag("tab4");
	// With index 0, a recovered tab1 is shown and any other recovered pages are hidden; with no
	// saved state, tab1 is added fresh.
	setTabSelection(index);
}

/**
 * Resets all tabs to the normal look, hides every existing page, then highlights and shows or adds
 * the chosen one, all in one transaction so only one page is visible; an index outside 0 to 3
 * leaves every page hidden and nothing highlighted.
 */
private void setTabSelection(int index) {
	resetBtn();
	FragmentTransaction transaction = fragmentManager.beginTransaction();
	hideFragments(transaction);
	switch (index) {
	case 0:
		ImageButton mTabWei = ((ImageButton) mTabBtnWeixin
				.findViewById(R.id.btn_tab_bottom_weixin));
		mTabWei.setImageResource(R.drawable.main_communicate_pressed);
		TextView mTextWei = ((TextView) mTabBtnWeixin
				.findViewById(R.id.text_tab_bottom_weixin));
		mTextWei.setTextColor(getResources().getColor(R.color.subject_color));
		// On the first visit the page is added with a tag so onCreate can find it after
		// recreation; later visits only show it, so its views and state are kept.
		if (mTab01 == null) {
			mTab01 = new MainTab1Fragment();
			transaction.add(R.id.id_content, mTab01, "tab1");
		} else {
			transaction.show(mTab01);
		}
		break;
	case 1:
		ImageButton mTabFriend = ((ImageButton) mTabBtnFrd
				.findViewById(R.id.btn_tab_bottom_friend));
		mTabFriend.setImageResource(R.drawable.main_address_book_pressed);
		TextView mTextFri = ((TextView) mTabBtnFrd.findViewById(R.id.text_tab_bottom_friend));
		mTextFri.setTextColor(getResources().getColor(R.color.subject_color));
		if (mTab02 == null) {
			mTab02 = new MainTab2Fragment();
			transaction.add(R.id.id_content, mTab02, "tab2");
		} else {
			transaction.show(mTab02);
		}
		break;
	case 2:
		ImageButton mTabContact = ((ImageButton) mTabBtnAddress
				.findViewById(R.id.btn_tab_bottom_contact));
		mTabContact.setImageResource(R.drawable.main_message_normal_pressed);
		TextView mTextCon = ((TextView) mTabBtnAddress
				.findViewById(R.id.text_tab_bottom_contact));
		mTextCon.setTextColor(getResources().getColor(R.color.subject_color));
		if (mTab03 == null) {
			mTab03 = new MainTab3Fragment();
			transaction.add(R.id.id_content, mTab03, "tab3");
		} else {
			transaction.show(mTab03);
		}
		break;
	case 3:
		ImageButton mTabSetting = ((ImageButton) mTabBtnSettings
				.findViewById(R.id.btn_tab_bottom_setting));
		mTabSetting.setImageResource(R.drawable.main_more_pressed);
		TextView mTextSet = ((TextView) mTabBtnSettings
				.findViewById(R.id.text_tab_bottom_setting));
		mTextSet.setTextColor(getResources().getColor(R.color.subject_color));
		if (mTab04 == null) {
			mTab04 = new MainTab4Fragment();
			transaction.add(R.id.id_content, mTab04, "tab4");
		} else {
			transaction.show(mTab04);
		}
		break;
	}
	// commit applies the change asynchronously, on a later pass of the main thread.
	transaction.commit();
}

/**
 * Pages that are still null were never added, so they are skipped.
 */
@SuppressLint("NewApi")
private void hideFragments(FragmentTransaction transaction) {

	if (mTab01 != null) {
		transaction.hide(mTab01);
	}
	if (mTab02 != null) {
		transaction.hide(mTab02);
	}
	if (mTab03 != null) {
		transaction.hide(mTab03);
	}
	if (mTab04 != null) {
		transaction.hide(mTab04);
	}
}

/**
 * Returns every tab's icon to its normal drawable and every label to main_forn, so setTabSelection
 * can then highlight exactly one tab.
 */
private void resetBtn() {
	ImageButton mTabWei = ((ImageButton) mTabBtnWeixin.findViewById(R.id.btn_tab_bottom_weixin));
	mTabWei.setImageResource(R.drawable.main_communicate);
	TextView mTextWei = ((TextView) mTabBtnWeixin.findViewById(R.id.text_tab_bottom_weixin));
	mTextWei.setTextColor(getResources().getColor(R.color.main_forn));
	
	ImageButton mTabFriend = ((ImageButton) mTabBtnFrd.findViewById(R.id.btn_tab_bottom_friend));
	mTabFriend.setImageResource(R.drawable.main_address_book_normal);
	TextView mTextFri = ((TextView) mTabBtnFrd.findViewById(R.id.text_tab_bottom_friend));
	mTextFri.setTextColor(getResources().getColor(R.color.main_forn));
	
	ImageButton mTabContact = ((ImageButton) mTabBtnAddress.findViewById(R.id.btn_tab_bottom_contact));
	mTabContact.setImageResource(R.drawable.main_message_normal);
	TextView mTextCon = ((TextView) mTabBtnAddress.findViewById(R.id.text_tab_bottom_contact));
	mTextCon.setTextColor(getResources().getColor(R.color.main_forn));
	
	ImageButton mTabSetting = ((ImageButton) mTabBtnSettings.findViewById(R.id.btn_tab_bottom_setting));
	mTabSetting.setImageResource(R.drawable.main_more_normal);
	TextView mTextSet = ((TextView) mTabBtnSettings.findViewById(R.id.text_tab_bottom_setting));
	mTextSet.setTextColor(getResources().getColor(R.color.main_forn));
}

/**
 * Only the four tab layouts get this activity as their click listener; the bars and the icon
 * button are looked up but not listened to.
 */
private void findView() {
	mTabBtnWeixin = (LinearLayout) findViewById(R.id.id_tab_bottom_weixin);
	mTabBtnFrd = (LinearLayout) findViewById(R.id.id_tab_bottom_friend);
	mTabBtnAddress = (LinearLayout) findViewById(R.id.id_tab_bottom_contact);
	mTabBtnSettings = (LinearLayout) findViewById(R.id.id_tab_bottom_setting);
	btn_tab_bottom_weixin = (ImageButton) findViewById(R.id.btn_tab_bottom_weixin);
	bottom_bar = (RelativeLayout)findViewById(R.id.bottom_bar);
	dial_bottom_bar = (LinearLayout) findViewById(R.id.dial_bottom_bar);
	
	mTabBtnWeixin.setOnClickListener(this);
	mTabBtnFrd.setOnClickListener(this);
	mTabBtnAddress.setOnClickListener(this);
	mTabBtnSettings.setOnClickListener(this);
}

/**
 * Stores the tapped tab's index for onActivityResult and onKeyDown before switching; clicks from
 * other views fall to default and change nothing.
 */
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.id_tab_bottom_weixin:
		index = 0;
		setTabSelection(index);
		btn_tab_bottom_weixin.setClickable(true);
		break;
	case R.id.id_tab_bottom_friend:
		index = 1;
		setTabSelection(index);
		btn_tab_bottom_weixin.setClickable(false);
		break;
	case R.id.id_tab_bottom_contact:
		index = 2;
		setTabSelection(index);
		btn_tab_bottom_weixin.setClickable(false);
		break;
	case R.id.id_tab_bottom_setting:
		index = 3;
		setTabSelection(index);
		btn_tab_bottom_weixin.setClickable(false);
		break;
	default:
		break;
	}
}
/**
 * Sets or clears the flag on the window's layout params; the params must be written back with
 * setAttributes for the change to take effect.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
private void setTranslucentStatus(boolean on) {
	Window win = getWindow();
	WindowManager.LayoutParams winParams = win.getAttributes();
	final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	if (on) {
		winParams.flags |= bits;
	} else {
		winParams.flags &= ~bits;
	}
	win.setAttributes(winParams);
}

//封装toast方法
public void toast(String msg){
	// Uses the application context and the short duration; onKeyDown uses it for the exit hint.
	Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
}

/**
 * Forwards each result to the page chosen by index, e.g. index 2 goes to mTab03; any index other
 * than 0 to 2 goes to mTab04.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Fragment f = index == 0 ? mTab01 : index == 1 ? mTab02 : index == 2 ? mTab03 : mTab04;//当前显示的页
	f.onActivityResult(requestCode, resultCode, data);
}

/**
 * 双击返回键退出程序
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
   // Stays false in the first-tab branch unless every activity is being finished; the other branch
   // always returns true.
   boolean result = false;
	// Only the first event of a back press is handled here; repeats from a held key and all other
	// keys go to the superclass.
	if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
		Fragment f = null;
			// On tab 0 the page comes from the field; on other tabs the fragment in id_content is
			// looked up.
			if (index == 0) {
				f = mTab01;
			}else {
				f = getSupportFragmentManager().findFragmentById(R.id.id_content);
			}
	 		// If the first tab's number field holds text, back clears it and swaps the dial bar
	 		// for the tab bar instead of counting toward exit.
	 		if(f == mTab01) {
	 			phone_text = (TextView)f.getView().findViewById(R.id.phone_text);
				fragment_title = (TextView) f.getView().findViewById(R.id.fragment_title);
				if (phone_text.getText().length() > 0 && phone_text != null) {
					phone_text.setText("");
					fragment_title.setVisibility(View.VISIBLE);
					phone_text.setVisibility(View.GONE);
					dial_bottom_bar.setVisibility(View.GONE);
					bottom_bar.setVisibility(View.VISIBLE);
				}else if (System.currentTimeMillis() - exitTime > 2000) {
						String applicationName = getResources().getString(R.string.app_name);
						String str = "再按一次返回键退出" + applicationName;
						toast(str);
						exitTime = System.currentTimeMillis();
				} else {
					AppManager.getAppManager().finishAllActivity();
					result = true;
				}
				 
 			}else {
 				// Same two-press exit rule as on the first tab, with no number to clear first.
 				if (System.currentTimeMillis() - exitTime > 2000) {
					String applicationName = getResources().getString(R.string.app_name);
					String str = "再按一次返回键退出" + applicationName;
					toast(str);
					exitTime = System.currentTimeMillis();
				} else {
					AppManager.getAppManager().finishAllActivity();
				}
 				// Reported as handled both when the hint is shown and when everything is finished.
 				result = true;
			}
	} else {
		result = super.onKeyDown(keyCode, event);
	}
return result;
}


}
