/*
 * Opens the talent screen for uid 2 and checks its profile header, the action bar's custom title
 * view, follow toggling and the date list. The header starts followed with 12 fans. An unfollow
 * drops it to 11 with the gz icon, and a follow brings back 12 and qxgz. The date list pages to an
 * end at four rows, and its 雨中咖啡馆 row praises and opens date 10.
 */
package com.sydevio.datebox.ui.category;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevio.datebox.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class InTalentActivityTest extends CategoryTestBase {

	@Test
	public void showsProfileFollowsAndListsTheTalentsDates() throws Exception {
		login();
		InTalentActivity screen = start(InTalentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InTalentActivity.class).putExtra("uid", "2"));
		View profile = screen.getWindow().getDecorView();
		assertEquals("小美", text(profile, R.id.dth_name));
		assertEquals("小美", ((TextView) screen.getSupportActionBar().getCustomView()).getText().toString());
		assertEquals(R.drawable.gender_female, icon(profile, R.id.dth_gender));
		assertEquals("现居：上海 浦东新区", text(profile, R.id.dth_city));
		assertEquals("粉丝：12", text(profile, R.id.dth_fans));
		assertEquals(R.drawable.qxgz, icon(profile, R.id.dth_jiaguan));

		profile.findViewById(R.id.dth_jiaguan).performClick();
		drain();
		assertEquals("取消加关注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("粉丝：11", text(profile, R.id.dth_fans));
		assertEquals(R.drawable.gz, icon(profile, R.id.dth_jiaguan));
		profile.findViewById(R.id.dth_jiaguan).performClick();
		drain();
		assertEquals("加关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("粉丝：12", text(profile, R.id.dth_fans));
		assertEquals(R.drawable.qxgz, icon(profile, R.id.dth_jiaguan));

		// This screen's list uses talent_pull_refresh_list rather than pull_refresh_list, and
		// dt_title rather than title_tv for row titles.
		ListView list = pullToEnd(screen, R.id.talent_pull_refresh_list, 4);
		praiseAndOpen(screen, list, R.id.dt_title, "雨中咖啡馆", 0, "10");
	}
}
