/*
 * Tests the home tab, CollectFragment inside MainActivity: its banner pager, the paged date list,
 * praising from a row, and the toolbar's contribute and search actions. openHome leaves the
 * controller, fragment and list in fields. pullUp and pullDown return the adapter count after
 * drain. The list holds the library's header at position 0 and the banner at 1, so list position p
 * shows adapter item p - 2. The server gives 10 rows on the first page, 2 on the second and none
 * after, which fixes the counts the tests expect.
 */
package com.sydevio.datebox.ui.collect;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.ui.ContributeActivity;
import com.sydevio.datebox.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectFragmentTest extends AppTestBase {
	private static final String DATE = "com.sydevio.datebox.extra.DATE";
	private ActivityController<MainActivity> mController;
	private MainActivity mMain;
	private CollectFragment mHome;
	private PullToRefreshListView mPtr;
	private ListView mList;

	private void openHome() throws Exception {
		login();
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mMain = mController.get();
		drain();
		mHome = (CollectFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		mPtr = (PullToRefreshListView) mHome.getView().findViewById(R.id.pull_refresh_list);
		mList = mPtr.getRefreshableView();
	}

	private int pullUp() {
		mHome.onPullUpToRefresh(mPtr);
		drain();
		// The count is read only after drain, so the page's answer has already been applied.
		return mHome.mCollectAdapter.getCount();
	}

	private int pullDown() {
		mHome.onPullDownToRefresh(mPtr);
		drain();
		return mHome.mCollectAdapter.getCount();
	}

	/** Position as the ListView counts it: the library's header is 0, the banner 1. */
	private View row(int position) {
		// setSelection brings the position on screen before the child index is worked out from the
		// first visible position.
		mList.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return mList.getChildAt(position - mList.getFirstVisiblePosition());
	}

	private Intent started(Class<?> expected) {
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void homeLoadsPagesAndOpensRowsBannersAndMenu() throws Exception {
		openHome();
		ViewPager pager = (ViewPager) mHome.getView().findViewById(R.id.banner_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Five seconds of looper time let the banner advance once, from page 0 to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(10, mHome.mCollectAdapter.getCount());
		assertEquals(12, pullUp());
		assertEquals(10, pullDown());

		// List position 3 is adapter item 1, because the header and the banner come first.
		mList.performItemClick(row(3), 3, 3);
		assertEquals(mHome.mCollectAdapter.getItem(1), started(DateDetailsActivity.class).getSerializableExtra(DATE));

		bannerPage(pager, 0).performClick();
		// Banner page 0 opens date 12 in the details screen, while page 1 opens a web page
		// instead.
		assertEquals("12", ((Date) started(DateDetailsActivity.class).getSerializableExtra(DATE)).getId());
		bannerPage(pager, 1).performClick();
		CollectWenViewActivity web = Robolectric.buildActivity(CollectWenViewActivity.class,
				started(CollectWenViewActivity.class)).setup().get();
		assertEquals("https://www.example.com/", shadowOf((WebView) web.findViewById(R.id.collect_webview)).getLastLoadedUrl());
		// The home menu item finishes the web screen.
		shadowOf(web).clickMenuItem(android.R.id.home);
		assertTrue(web.isFinishing());

		Menu menu = ((Toolbar) mMain.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		menu.performIdentifierAction(R.id.action_fbimg, 0);
		started(ContributeActivity.class);
		MenuItemCompat.expandActionView(menu.findItem(R.id.action_search));
		((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery("火锅", true);
		// Submitting a search only toasts the query.
		assertEquals("搜索: 火锅...", ShadowToast.getTextOfLatestToast());
	}

	private static View bannerPage(ViewPager pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are found by their left edge, the page number times the pager width, because
			// child order need not match page order.
			if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no banner page " + page);
	}

	@Test
	public void praiseAndCancelChangeTheRowAndTheServer() throws Exception {
		openHome();
		// row(2) is adapter item 0, and its praise count is the baseline.
		int before = Integer.parseInt(mHome.mCollectAdapter.getItem(0).getPraise());
		// The click goes to circularImageView1, while the count and icon are read from good_num
		// and add_fav_iv.
		row(2).findViewById(R.id.circularImageView1).performClick();
		drain();
		assertPraise(before + 1, R.drawable.zan2);
		// A reload after the praise still shows it, so the server kept it.
		pullDown();
		assertPraise(before + 1, R.drawable.zan2);
		row(2).findViewById(R.id.circularImageView1).performClick();
		drain();
		assertPraise(before, R.drawable.zan);

		// A refresh that drops the row before the answer comes: the reload shows the server's state.
		row(2).findViewById(R.id.circularImageView1).performClick();
		// The praise request and the reload both run in pullDown's drain.
		pullDown();
		assertPraise(before + 1, R.drawable.zan2);
		row(2).findViewById(R.id.circularImageView1).performClick();
		pullDown();
		assertPraise(before, R.drawable.zan);
	}

	private void assertPraise(int count, int icon) {
		View row = row(2);
		assertEquals(String.valueOf(count), ((TextView) row.findViewById(R.id.good_num)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.add_fav_iv)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emptyPageEndsTheListUntilPullDown() throws Exception {
		openHome();
		pullUp();
		// The first pullUp fetched the second page. This one gets the empty page, keeps 12 rows
		// and shows the end toast.
		assertEquals(12, pullUp());
		String end = mMain.getString(R.string.end_of_list);
		assertEquals(end, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// No request at the end: the toast shows before any task runs.
		mHome.onPullUpToRefresh(mPtr);
		assertEquals(end, ShadowToast.getTextOfLatestToast());
		// Pulling down clears the end state, so the next pullUp fetches page two again.
		pullDown();
		assertEquals(12, pullUp());

		// Leaving and coming back reloads the first page, and paging starts again after it.
		pullUp();
		// A full stop and restart of the activity, not just a pause.
		mController.pause().stop().restart().start().resume();
		drain();
		assertEquals(10, mHome.mCollectAdapter.getCount());
		assertEquals(12, pullUp());
	}

	@Test
	public void failedPageLoadKeepsThePageIndex() throws Exception {
		openHome();
		// sServerUrl is read and replaced through reflection; appending missing/ makes the page
		// request fail.
		Field url = JsonApi.class.getDeclaredField("sServerUrl");
		url.setAccessible(true);
		String serverUrl = (String) url.get(null);
		url.set(null, serverUrl + "missing/");
		// The failed load keeps 10 rows, and the next good pull still gets page two with 12, so
		// the page index did not advance on failure.
		assertEquals(10, pullUp());
		url.set(null, serverUrl);
		assertEquals(12, pullUp());
	}
}
