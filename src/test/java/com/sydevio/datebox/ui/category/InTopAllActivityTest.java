package com.sydevio.datebox.ui.category;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sydevio.datebox.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class InTopAllActivityTest extends CategoryTestBase {

	@Test
	public void listsTopicsPageByPageAndOpensAnAlbum() throws Exception {
		login();
		InTopAllActivity screen = start(InTopAllActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InTopAllActivity.class).putExtra("topcid", "1"));
		ListView list = pullToEnd(screen, R.id.all_pull_refresh_list, 4);
		View topic = row(list, R.id.all_name, "第一次约会");
		list.performItemClick(topic, list.getPositionForView(topic), 0);
		Intent album = opened(screen, InAlbumActivity.class);
		assertEquals("103", album.getStringExtra("topic"));
		assertEquals("第一次约会", album.getStringExtra("topname"));
	}
}
