/*
 * Adds to a ListView a header that grows as the user pulls down at the top and a footer that loads
 * more on click, with refresh and load-more reported through IXListViewListener. Each starts a
 * busy state, mPullRefreshing or mPullLoading, that blocks a second start until the caller ends it
 * with stopRefresh or stopLoadMore. The header's height is its layout height, changed only through
 * setHeaderHeight.
 */
package com.zenvorio.dudu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvorio.dudu.R;

/**
 * A ListView with a pull-down refresh header that shows the last refresh time, and a load-more
 * footer.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, e.g. a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private final View mHeaderView;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final int mHeaderContentHeight;
	private final TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// 60 dp in pixels, e.g. 120 px at density 2; the header must pass this height for a
		// release to refresh.
		mHeaderContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);
		mFooterView = (TextView) inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		mFooterView.setVisibility(GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Shows the header refreshing and calls onRefresh after the delay. */
	public void autoRefresh(int delayMillis) {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		setHeaderHeight(mHeaderContentHeight);
		// onRefresh runs after the delay, while the header already shows at full height.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		}, delayMillis);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderView.getLayoutParams().height;
			// Only at the list's top, and only while the header is open or the finger moves down;
			// pushing up then shrinks the header until it reaches 0.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				setHeaderHeight(visible + (int) (deltaY / OFFSET_RADIO));
				// The hint reads the height from before this move.
				mHeaderHint.setText(visible > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
				// Consuming the move keeps the list from scrolling while the header is dragged.
				return true;
			}
			break;
		// Up, cancel and every other action end the drag: a header taller than the content height
		// refreshes, a shorter one collapses.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
				if (mHeaderView.getLayoutParams().height > mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mHeaderContentHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
		// Negative heights are clamped to 0, so a header never takes less than no space.
		params.height = Math.max(0, height);
		mHeaderView.setLayoutParams(params);
	}
}
