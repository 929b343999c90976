/*
 * Opens the full topic list for category 1 and pulls once to load more, then expects the following
 * pull to end the list at 16 topics. A tap on 第一次约会 opens album 103. The test then scrolls and
 * taps every visible topic row to check that each reused row opens the topic its name shows.
 */
package com.sydevio.datebox.ui.category;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydevio.datebox.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InTopAllActivityTest extends CategoryTestBase {

	@Test
	public void listsTopicsPageByPageAndOpensAnAlbum() throws Exception {
		login();
		InTopAllActivity screen = start(InTopAllActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InTopAllActivity.class).putExtra("topcid", "1"));
		// This first onRefresh still finds rows; the pull inside pullToEnd is the one that gets
		// the empty page.
		screen.onRefresh((PullToRefreshListView) screen.findViewById(R.id.all_pull_refresh_list));
		drain();
		ListView list = pullToEnd(screen, R.id.all_pull_refresh_list, 16);
		View topic = row(list, R.id.all_name, "第一次约会");
		list.performItemClick(topic, list.getPositionForView(topic), 0);
		Intent album = opened(screen, InAlbumActivity.class);
		assertEquals("103", album.getStringExtra("topic"));
		assertEquals("第一次约会", album.getStringExtra("topname"));

		// Scrolled down, reused rows show the topic that a tap on them opens.
		for (int i = 0; i < 4; i++) {
			// Four half-height scrolls move past the first rows so that the ListView reuses row
			// views; idling lets layout settle before the children are read.
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(list.getFirstVisiblePosition() > 1);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Header and footer children have no all_name and are skipped.
			if (row.findViewById(R.id.all_name) != null) {
				list.performItemClick(row, list.getPositionForView(row), 0);
				assertEquals(text(row, R.id.all_name), opened(screen, InAlbumActivity.class).getStringExtra("topname"));
			}
		}
	}
}
