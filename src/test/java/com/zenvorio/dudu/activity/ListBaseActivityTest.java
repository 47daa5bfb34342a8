/*
 * Tests ListBaseActivity through Screen, a minimal subclass that counts onRefreshListViewData
 * calls. The checks follow the refresh cycle: one refresh after opening, the header time and
 * height set by onRefreshComplete, a second refresh from a pull gesture, and the tip view shown
 * and hidden.
 */
package com.zenvorio.dudu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListBaseActivityTest {

	/**
	 * findView supplies a two-item adapter; done gives the test a way to call onRefreshComplete.
	 */
	public static class Screen extends ListBaseActivity {
		int refreshes;

		@Override
		public void findView() {
			setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		}

		@Override
		public void onRefreshListViewData() {
			refreshes++;
		}

		@Override
		public void onLoadMoreListViewData() {
		}

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		void done() {
			onRefreshComplete();
		}
	}

	@Test
	public void refreshesOnOpeningAndOnPullAndShowsTip() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		XListView list = screen.getListView();
		// Position 0 of the list's adapter is read as the pull header, which holds the refresh
		// time view.
		View header = list.getAdapter().getView(0, null, list);
		TextView time = header.findViewById(R.id.xlistview_header_time);
		assertEquals(0, screen.refreshes);
		// The refresh is expected after looper time rather than during setup: zero calls before,
		// one after 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, screen.refreshes);
		assertTrue(header.getLayoutParams().height > 0);

		// Clearing the time first means a non-empty text afterwards was written by
		// onRefreshComplete.
		time.setText("");
		screen.done();
		assertFalse(time.getText().toString().isEmpty());
		assertEquals(0, header.getLayoutParams().height);

		long now = SystemClock.uptimeMillis();
		// A 400 pixel drag downward from the top, then release, which should count as a pull to
		// refresh.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(2, screen.refreshes);

		View tip = screen.findViewById(R.id.comm_list_relativel);
		screen.showLoadingFail();
		assertEquals(View.VISIBLE, tip.getVisibility());
		screen.hideTip();
		assertEquals(View.GONE, tip.getVisibility());
	}
}
