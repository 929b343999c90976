/*
 * Tests the category tab of the main screen: its topic and person strips, the talent list under
 * them, and the screen each of these opens. openCategoryTab runs before every test and leaves the
 * fragment and its talent ListView in fields. A follow is checked against the fan count, both in
 * the row and after a pull-down reload. Paging checks that an empty page ends the list.
 */
package com.sydevio.datebox.ui.category;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Human;
import com.sydevio.datebox.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class CategoryFragmentTest extends CategoryTestBase {
	private MainActivity mMain;
	private CategoryFragment mFragment;
	private ListView mTalents;

	@Before
	public void openCategoryTab() throws Exception {
		login();
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		mMain.findViewById(R.id.category_btn).performClick();
		drain();
		mFragment = (CategoryFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		mTalents = (ListView) mMain.findViewById(R.id.category_talent_lv);
	}

	@Test
	public void fillsStripsAndTalentsAndOpensEachScreen() {
		RecyclerView topics = (RecyclerView) mMain.findViewById(R.id.category_topic_rv);
		RecyclerView humans = (RecyclerView) mMain.findViewById(R.id.category_human_rv);
		// The server returns three topics, three persons and three talents for this tab.
		assertEquals(3, topics.getAdapter().getItemCount());
		assertEquals(3, humans.getAdapter().getItemCount());
		assertEquals("摄影师", text(humans.getChildAt(0), R.id.y_text));
		assertEquals(3, mFragment.mCategoryTalentAdapter.getCount());
		View talent = row(mTalents, R.id.nickname_tv, "小美");
		assertEquals("现居：上海 浦东新区", text(talent, R.id.live_city_tv));
		// qxgz is the icon of a talent already followed and gz the icon of one not followed, as
		// the follow test below shows.
		assertEquals(R.drawable.qxgz, icon(talent, R.id.add_fav_iv));

		topics.getChildAt(1).performClick();
		// Topic row 1 opens album 102, passing its id and name in the topic and topname extras.
		Intent album = opened(mMain, InAlbumActivity.class);
		assertEquals("102", album.getStringExtra("topic"));
		assertEquals("城市夜景", album.getStringExtra("topname"));
		humans.getChildAt(0).performClick();
		assertEquals("201", ((Human) opened(mMain, InHumanActivity.class).getSerializableExtra("human")).getId());
		mTalents.performItemClick(talent, 2, 0);
		// Tapping 小美's row opens the talent screen with uid "2".
		assertEquals("2", opened(mMain, InTalentActivity.class).getStringExtra("uid"));
		mMain.findViewById(R.id.category_topic_ckqb).performClick();
		// The category_topic_ckqb view opens InTopAllActivity for topcid 1.
		assertEquals("1", opened(mMain, InTopAllActivity.class).getStringExtra("topcid"));
	}

	@Test
	public void followChangesIconAndFansByOneAndServerKeepsIt() {
		// 小美 starts followed with 12 fans, so this tap unfollows and the count drops by one to 11.
		row(mTalents, R.id.nickname_tv, "小美").findViewById(R.id.add_fav_iv).performClick();
		drain();
		assertEquals("取消加关注成功！", ShadowToast.getTextOfLatestToast());
		View talent = row(mTalents, R.id.nickname_tv, "小美");
		assertEquals(R.drawable.gz, icon(talent, R.id.add_fav_iv));
		assertEquals("粉丝：11", text(talent, R.id.fan_tv));

		// A pull-down reload still shows 11 and the gz icon, so the change was kept on the server
		// and not only in the row.
		mFragment.onPullDownToRefresh((PullToRefreshListView) mMain.findViewById(R.id.pull_refresh_list));
		drain();
		talent = row(mTalents, R.id.nickname_tv, "小美");
		assertEquals(R.drawable.gz, icon(talent, R.id.add_fav_iv));
		assertEquals("粉丝：11", text(talent, R.id.fan_tv));

		// Following again raises 11 to 12 and brings back qxgz.
		talent.findViewById(R.id.add_fav_iv).performClick();
		drain();
		assertEquals("加关注成功", ShadowToast.getTextOfLatestToast());
		talent = row(mTalents, R.id.nickname_tv, "小美");
		assertEquals(R.drawable.qxgz, icon(talent, R.id.add_fav_iv));
		assertEquals("粉丝：12", text(talent, R.id.fan_tv));

		// A talent with no fan count yet counts from 0.
		mTalents.scrollListBy(mTalents.getHeight());
		talent = row(mTalents, R.id.nickname_tv, "晓雨");
		assertEquals("粉丝：", text(talent, R.id.fan_tv));
		talent.findViewById(R.id.add_fav_iv).performClick();
		drain();
		assertEquals("加关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("粉丝：1", text(row(mTalents, R.id.nickname_tv, "晓雨"), R.id.fan_tv));
	}

	@Test
	public void emptyPageEndsTheListAndLaterPullsAskNoMore() {
		PullToRefreshListView ptr = (PullToRefreshListView) mMain.findViewById(R.id.pull_refresh_list);
		String end = mMain.getString(R.string.end_of_list);
		// The next page is empty: the end toast shows and the adapter keeps its three talents.
		mFragment.onPullUpToRefresh(ptr);
		drain();
		assertEquals(end, ShadowToast.getTextOfLatestToast());
		assertEquals(3, mFragment.mCategoryTalentAdapter.getCount());

		// Past the end a pull answers at once, with no request to wait for.
		ShadowToast.reset();
		mFragment.onPullUpToRefresh(ptr);
		assertEquals(end, ShadowToast.getTextOfLatestToast());
	}
}
