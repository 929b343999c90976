/*
 * Checks that the package's launch intent starts SplashActivity. After SPLASH_DISPLAY_TIME of
 * main-looper time the splash finishes. It opens login when no member is stored, or the main
 * screen on its collect tab after login().
 */
package com.sydevio.datebox.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.collect.CollectFragment;
import com.sydevio.datebox.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

	private SplashActivity startSplash() {
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sydevio.datebox");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Advancing the looper by exactly the display time is what lets the splash finish; the
		// assertion below fails without it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DISPLAY_TIME));
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void withoutStoredMemberOpensLogin() {
		next(startSplash(), LoginActivity.class);
	}

	@Test
	public void withStoredMemberOpensCollectTab() throws Exception {
		login();
		MainActivity main = next(startSplash(), MainActivity.class);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CollectFragment);
		assertTrue(((RadioButton) main.findViewById(R.id.collect_btn)).isChecked());
	}
}
