/*
 * Tests the Me tab of MainActivity for logged-in and logged-out members. openMeTab builds
 * MainActivity, taps the user button, and keeps the fragment found in content_frame and its view
 * in fields, so each test calls it before touching mFragment or mRoot. The favourites list shows
 * dates or talents according to the checked radio button. openThenCancelFirstRow checks the first
 * data row, records what tapping it opens and cancels it, then expects an empty adapter and an
 * end-of-list toast on refresh. Other tests cover a refresh overlapping a tab switch, the login
 * button, and the personal-information and settings entries.
 */
package com.sydevio.datebox.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.ui.MainActivity;
import com.sydevio.datebox.ui.category.InTalentActivity;
import com.sydevio.datebox.ui.collect.DateDetailsActivity;
import com.sydevio.datebox.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserFragmentTest extends AppTestBase {

	private MainActivity mMain;
	private UserFragment mFragment;
	private View mRoot;

	/**
	 * drain() runs after setup and again after the tab tap, before the fragment is looked up by
	 * container id.
	 */
	private void openMeTab() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		mMain.findViewById(R.id.user_btn).performClick();
		drain();
		mFragment = (UserFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		mRoot = mFragment.getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Checks row 1 (after the list's own header), taps it and its cancel icon; returns what it opened. */
	private Intent openThenCancelFirstRow(int textId, String text) {
		// The ListView's adapter is a HeaderViewListAdapter, so position 0 is the list's own
		// header and position 1 the first data row. Row counts come from the wrapped adapter,
		// which leaves headers out.
		ListView lv = ((PullToRefreshListView) mRoot.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		android.widget.Adapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(text, text(row, textId));
		lv.performItemClick(row, 1, 0);
		// The intent is taken right after the row tap and handed back so the caller can check the
		// target and extras.
		Intent opened = shadowOf(mMain).getNextStartedActivity();
		row.findViewById(R.id.cancel_fav_iv).performClick();
		drain();
		// Once the only row is cancelled, the wrapped adapter must be empty, and a refresh must
		// report end_of_list rather than bring the row back.
		assertEquals(0, rows.getCount());
		mFragment.onRefresh(null);
		drain();
		assertEquals(mMain.getString(R.string.end_of_list), ShadowToast.getTextOfLatestToast());
		return opened;
	}

	@Test
	public void showsMemberAndDateFavsThatOpenAndCancel() throws Exception {
		CurrentMember me = login();
		openMeTab();
		assertTrue(((RadioButton) mRoot.findViewById(R.id.my_date_favs_rb)).isChecked());
		assertEquals("测试用户", text(mRoot, R.id.nickname_tv));
		assertEquals(R.drawable.gender_male, shadowOf(((ImageView) mRoot.findViewById(R.id.gender_iv)).getDrawable()).getCreatedFromResId());
		assertEquals(mMain.getString(R.string.live_city, "北京"), text(mRoot, R.id.live_city_tv));
		assertEquals(mMain.getString(R.string.fan, "0"), text(mRoot, R.id.fan_tv));
		assertEquals(mMain.getString(R.string.article_recommend, "0"), text(mRoot, R.id.article_tv));
		Intent opened = openThenCancelFirstRow(R.id.title_tv, "外滩看夜景");
		assertEquals(DateDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", ((Date) opened.getSerializableExtra("com.sydevio.datebox.extra.DATE")).getId());
		assertTrue(JsonApi.getMemberDateFavs(me.getAuthToken(), me.getId(), 1, 10).getData().isEmpty());
	}

	@Test
	public void talentFavsOpenAndCancel() throws Exception {
		CurrentMember me = login();
		openMeTab();
		mRoot.findViewById(R.id.my_talent_favs_rb).performClick();
		drain();
		Intent opened = openThenCancelFirstRow(R.id.nickname_tv, "小美");
		assertEquals(InTalentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("uid"));
		assertTrue(JsonApi.getMemberTalentFavs(me.getAuthToken(), me.getId(), 1, 10).getData().isEmpty());
	}

	@Test
	public void tabSwitchedWhileAPageLoadsPagesTheNewTabFromItsStart() throws Exception {
		CurrentMember me = login();
		openMeTab();
		// The date tab's page comes back empty, after the switch.
		JsonApi.cancelMemberFavs(me.getAuthToken(), me.getId(), 2, 1);
		// This refresh is left undrained and the tab switches before it completes. After the
		// talent tab's own refresh, the list must hold exactly one row and the latest toast must
		// be end_of_list.
		mFragment.onRefresh(null);
		mRoot.findViewById(R.id.my_talent_favs_rb).performClick();
		drain();
		mFragment.onRefresh(null);
		drain();
		assertEquals(mMain.getString(R.string.end_of_list), ShadowToast.getTextOfLatestToast());
		ListView lv = ((PullToRefreshListView) mRoot.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(1, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void loggedOutShowsLoginButton() {
		openMeTab();
		View notLogin = mRoot.findViewById(R.id.not_login_btn);
		assertTrue(notLogin.isShown());
		notLogin.performClick();
		next(mMain, LoginActivity.class);
	}

	@Test
	public void personalInformationAndSettingsMenu() throws Exception {
		login();
		openMeTab();
		mRoot.findViewById(R.id.personal_information_ll).performClick();
		PersonalInfomationActivity info = next(mMain, PersonalInfomationActivity.class);
		assertEquals("测试用户", text(info.getWindow().getDecorView(), R.id.nickname_tv));
		assertEquals(info.getString(R.string.live_city, "北京"), text(info.getWindow().getDecorView(), R.id.live_city_tv));
		// The settings entry is looked up in MainActivity's decor view rather than in the fragment
		// root.
		mMain.getWindow().getDecorView().findViewById(R.id.action_settings).performClick();
		next(mMain, SettingsActivity.class);
	}
}
