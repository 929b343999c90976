/*
 * Opens the album screen for topic 101 and pages to the end with three dates shown. It then
 * praises, unpraises and opens 山间徒步, which has 5 praises and date id 5.
 */
package com.sydevio.datebox.ui.category;

import android.content.Intent;
import android.widget.ListView;

import com.sydevio.datebox.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InAlbumActivityTest extends CategoryTestBase {

	@Test
	public void listsTheTopicsDatesPraisesAndOpensOne() throws Exception {
		login();
		InAlbumActivity screen = start(InAlbumActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				InAlbumActivity.class).putExtra("topic", "101").putExtra("topname", "周末去哪儿"));
		ListView list = pullToEnd(screen, R.id.pull_refresh_list, 3);
		praiseAndOpen(screen, list, R.id.title_tv, "山间徒步", 5, "5");
	}
}
