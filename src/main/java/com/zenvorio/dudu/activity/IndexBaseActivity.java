/*
 * Base for scrolling screens with the common header. onCreate sets the shared container layout,
 * inflates the subclass's content from getScrollViewContentLayoutId into the ScrollView, builds
 * the header, then calls findView so subclasses can look up their own views and the header there.
 * The right-bar methods forward to CommonHead.
 */
package com.zenvorio.dudu.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.zenvorio.dudu.R;

/**
 * 有 commonheader的滑动页面
 */
public abstract class IndexBaseActivity extends BaseActivity {
	protected View			mContentView;
	protected ScrollView	mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_content_container_layout);
		mScrollView = (ScrollView) findViewById(R.id.common_content_scrollview);
		// Inflated with a null parent, so the root's layout_ attributes are not applied; this is
		// the ScrollView's single child.
		mContentView = LayoutInflater.from(getApplicationContext()).inflate(getScrollViewContentLayoutId(), null);
		mScrollView.addView(mContentView);
		initCommonHead();
		findView();
	}

	public void setOnRightTxtClick(int strResId, View.OnClickListener clickListener) {
		getCommonHead().setBarRightTxtView(strResId, clickListener);
	}

	public void setOnRightTxt(int strResId) {
		getCommonHead().setBarRightTxtView(strResId, null);
	}

	public void setOnRightBtnClick(View.OnClickListener clickListener) {
		getCommonHead().setOnRightBtnClick(clickListener);
	}

	public void setOnRightBtnClick(int drwId, View.OnClickListener clickListener) {
		getCommonHead().setOnRightBtnClick(drwId, clickListener);
	}

	public void hideTopBarRight() {
		getCommonHead().hideBarRight();
	}

	protected abstract int getScrollViewContentLayoutId();

	public abstract void findView();

}
