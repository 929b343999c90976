/*
 * Checks two paths of the settings screen. Five rows must each raise a stay-tuned dialog and start
 * nothing. Logout must clear the member from both the DAO and DateBoxApplication's cached field,
 * and end the server session. After that the splash screen must send the user to LoginActivity.
 */
package com.sydevio.datebox.ui.settings;

import android.app.AlertDialog;
import android.os.Looper;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.ui.SplashActivity;
import com.sydevio.datebox.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

	@Test
	public void otherRowsShowStayTuned() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int row : new int[] {R.id.recommend, R.id.becomeperson, R.id.pushmsg, R.id.updateversion, R.id.cache}) {
			settings.findViewById(row).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("敬请期待！", shadowOf(dialog).getTitle().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Resetting the shadow's dialog list keeps getLatestAlertDialog from handing back the
			// previous row's dialog if a click shows none.
			ShadowAlertDialog.reset();
		}
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void logoutForgetsMemberAndOpensLogin() throws Exception {
		CurrentMember me = login();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logout_btn).performClick();
		// Nothing may start before drain(); afterwards LoginActivity must be the one and only
		// start.
		assertNull(shadowOf(settings).getNextStartedActivity());
		drain();
		next(settings, LoginActivity.class);
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertNull(new DateBoxDao(settings).queryCurrentMember());
		assertNull(DateBoxApplication.sCachedCurrentMember);
		// A second logout with the old token must come back with code 2, which the test takes to
		// mean the token no longer signs in.
		assertEquals(2, JsonApi.logout(me.getAuthToken(), me.getId()).getCode().intValue());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen is given its full display time on the main looper before its next
		// activity is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DISPLAY_TIME));
		next(splash, LoginActivity.class);
	}
}
