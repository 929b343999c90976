package com.sydevio.datebox.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.ui.collect.DateDetailsActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the category screens' tests. */
abstract class CategoryTestBase extends AppTestBase {

	/** Starts a list screen and lets its first load, posted a second later, finish. */
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drain();
		return activity;
	}

	/** Asserts that from asked for the given screen last and returns the request. */
	static Intent opened(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The drawable resource the image view shows. */
	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row on screen whose text view id shows text. */
	static View row(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(id) instanceof TextView && text.equals(text(child, id))) {
				return child;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** A pull past the last page: the empty page ends the list, which keeps its rows; returns the list. */
	protected <T extends Activity & PullToRefreshBase.OnRefreshListener<ListView>> ListView pullToEnd(T screen, int listId,
			int rows) {
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(listId);
		screen.onRefresh(ptr);
		drain();
		assertEquals(screen.getString(R.string.end_of_list), ShadowToast.getTextOfLatestToast());
		ListView list = ptr.getRefreshableView();
		assertEquals(rows, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		return list;
	}

	/**
	 * Praises and unpraises the unpraised date row showing title and praises through its add_fav_iv, then
	 * taps the row, which must open the details of date dateId.
	 */
	protected void praiseAndOpen(Activity screen, ListView list, int titleId, String title, int praises, String dateId) {
		row(list, titleId, title).findViewById(R.id.add_fav_iv).performClick();
		drain();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		View row = row(list, titleId, title);
		assertEquals(R.drawable.zan2, icon(row, R.id.add_fav_iv));
		assertEquals(String.valueOf(praises + 1), text(row, R.id.good_num));
		row.findViewById(R.id.add_fav_iv).performClick();
		drain();
		assertEquals("取消点赞成功", ShadowToast.getTextOfLatestToast());
		row = row(list, titleId, title);
		assertEquals(R.drawable.zan, icon(row, R.id.add_fav_iv));
		assertEquals(String.valueOf(praises), text(row, R.id.good_num));

		list.performItemClick(row, list.getPositionForView(row), 0);
		Date date = (Date) opened(screen, DateDetailsActivity.class)
				.getSerializableExtra("com.sydevio.datebox.extra.DATE");
		assertEquals(dateId, date.getId());
	}
}
