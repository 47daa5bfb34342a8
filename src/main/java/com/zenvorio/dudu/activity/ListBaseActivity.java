/*
 * Base for list screens. onCreate removes the window title, sets the shared list layout, enables
 * pull-to-refresh only, builds the header, calls findView, then wires the listeners and starts an
 * automatic refresh. Pull events go to xListener, which forwards them to the abstract
 * onRefreshListViewData and onLoadMoreListViewData. Subclasses signal when loading ends with
 * onRefreshComplete or onLoadMoreComplete. showLoadingFail and hideTip toggle the error tip.
 */
package com.zenvorio.dudu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.view.XListView;

/**
 * listview Acvitity
 */
public abstract class ListBaseActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView										mListView;
	private RelativeLayout mRelativeLayout;
	protected boolean										mIsFristStart;
	private ListAdapter mListAdapter;

	public XListView getListView() {
		return mListView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_layout);
		mListView = (XListView) findViewById(R.id.common_list_listview);
		mListView.setPullLoadEnable(false);	//取消底部上拉加载更多
		mListView.setPullRefreshEnable(true);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.comm_list_relativel);

		initCommonHead();
		findView();
		// The listener is set before autoRefresh, so a refresh it triggers reaches
		// onRefreshListViewData. The list is wired to xListener rather than to this, although
		// subclasses still implement the interface methods.
		mListView.setXListViewListener(xListener);
		mListView.setOnItemClickListener(this);
		mListView.autoRefresh(500);
	}

	public void updateData(){
		// Does nothing before setAdapter. Any adapter set must be a BaseAdapter, or this cast
		// throws ClassCastException.
		if(mListAdapter != null){
			((BaseAdapter)mListAdapter).notifyDataSetChanged();
		}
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

	public abstract void findView();

	public abstract void onRefreshListViewData();

	public abstract void onLoadMoreListViewData();

	private XListView.IXListViewListener	xListener	= new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			ListBaseActivity.this.onRefreshListViewData();
			// Stamps the time when a refresh starts; onRefreshComplete stamps it again when the
			// refresh ends.
			mListView.setRefreshTime(StringUtil.now("yyyy-MM-dd HH:mm:ss"));
		}

		@Override
		public void onLoadMore() {
			ListBaseActivity.this.onLoadMoreListViewData();
		}
	};


	protected void onRefreshComplete(){
		// Subclasses call this after refreshed data arrives to update the time and stop the
		// header's refresh state.
		mListView.setRefreshTime(StringUtil.now("yyyy-MM-dd HH:mm:ss"));
		this.mListView.stopRefresh();
	}

	protected void onLoadMoreComplete(){
		this.mListView.stopLoadMore();
	}

	public void setAdapter(ListAdapter adapter){
		this.mListAdapter = adapter;
		this.mListView.setAdapter(adapter);
	}

	public void setActivityTitle(int resid) {
		getCommonHead().setTitle(resid);
	}

	public void setActivityTitle(String title) {
		getCommonHead().setTitle(title);
	}

	/**数据加载错误时的显示信息*/
	public void showLoadingFail() {
		// The error tip view comes from comm_list_relativel and is shown on demand; hideTip
		// reverses it.
		mRelativeLayout.setVisibility(View.VISIBLE);
	}

	/**隐藏错误信息*/
	public void hideTip() {
		mRelativeLayout.setVisibility(View.GONE);
	}

}
