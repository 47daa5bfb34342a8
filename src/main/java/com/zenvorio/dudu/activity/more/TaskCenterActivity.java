/*
 * Shows a fixed, locally built list of share tasks with their reward labels in a grid. Tapping a
 * cell only shows a toast with the task's name. findView calls loadData before it creates the
 * adapter, so the adapter receives a list that already holds all six entries.
 */
package com.zenvorio.dudu.activity.more;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.IndexBaseActivity;
import com.zenvorio.dudu.entity.TaskCenter;
import com.zenvorio.dudu.util.adapter.CommonAdapter;
import com.zenvorio.dudu.util.adapter.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterActivity extends IndexBaseActivity{

	@ViewInject(R.id.task_center_gridview)
	private GridView mGridView;
	/**
	 * Filled once by loadData; the adapter reads this same list instance.
	 */
	private List<TaskCenter> mData= new ArrayList<TaskCenter>();
	
	private CommonAdapter<TaskCenter> mAdapter;
	
	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_task_center;
	}

	@Override
	public void findView() {
		ViewUtils.inject(this);
		initCommonHead();
		getCommonHead().setTitle("任务中心");
		
		loadData();
		// mAdapter is assigned inside the setAdapter call so the click listener below can look
		// items up through it.
		mGridView.setAdapter(mAdapter = new CommonAdapter<TaskCenter>(getApplicationContext(), mData, R.layout.item_more_task_or_cost) {
			@Override
			public void convert(ViewHolder helper, TaskCenter item) {
				helper.setText(R.id.task_text, item.getName());
				helper.setText(R.id.task_cost, item.getCost());
				helper.setImageResource(R.id.task_photo, item.getPic());
			}
		});
		
		//列表的监听事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the grid position, and getItem's result is cast to TaskCenter.
				TaskCenter tc = (TaskCenter) mAdapter.getItem(position);
				toast(tc.getName());
			}
		});
	}

	/**
	 * Builds six entries with ids 1 to 6, each with a name, a drawable and a reward label such as
	 * "+1.00元"; in this file the reward is used only as display text.
	 */
	private void loadData() {
		TaskCenter tc = new TaskCenter();
		tc.setId(1);
		tc.setName("分享微信朋友圈");
		tc.setPic(R.drawable.task_center_wechat_circle);
		tc.setCost("+1.00元");
		mData.add(tc);
		
		TaskCenter tc1 = new TaskCenter();
		tc1.setId(2);
		tc1.setName("推荐给微信好友");
		tc1.setPic(R.drawable.task_center_wechat_friend);
		tc1.setCost("+0.50元");
		mData.add(tc1);
		
		TaskCenter tc2 = new TaskCenter();
		tc2.setId(3);
		tc2.setName("分享QQ空间");
		tc2.setPic(R.drawable.task_center_qq_space);
		tc2.setCost("+1.00元");
		mData.add(tc2);
		
		TaskCenter tc3 = new TaskCenter();
		tc3.setId(4);
		tc3.setName("推荐给QQ好友");
		tc3.setPic(R.drawable.task_center_qq_friend);
		tc3.setCost("+0.50元");
		mData.add(tc3);
		
		TaskCenter tc4 = new TaskCenter();
		tc4.setId(5);
		tc4.setName("分享到微博");
		tc4.setPic(R.drawable.task_center_microblog);
		tc4.setCost("+1.00元");
		mData.add(tc4);
		
		TaskCenter tc5 = new TaskCenter();
		tc5.setId(6);
		tc5.setName("推荐给QQ好友");
		tc5.setPic(R.drawable.task_center_qq);
		tc5.setCost("+0.50元");
		mData.add(tc5);
		
	}
}
