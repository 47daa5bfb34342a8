/*
 * Gives IndexBaseActivity the user-information layout for its scroll view's content and, in
 * findView, the title of its common head.
 */
package com.zenvorio.dudu.activity.more;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.IndexBaseActivity;

/**
 * The user-information screen.
 */
public class UserInformationChangeActivity extends IndexBaseActivity {

	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_user_information_change;
	}

	@Override
	public void findView() {
		getCommonHead().setTitle("个人信息");
	}
}
