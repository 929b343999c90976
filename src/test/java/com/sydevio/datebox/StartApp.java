/*
 * Drives the app from its launch intent through the splash screen, the login form and the screen
 * after it, printing each screen's visible texts. Each hop reads the intent the current screen
 * started, builds that activity with Robolectric and drains queued tasks before printing, so
 * network results already appear in the output.
 */
package com.sydevio.datebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydevio.datebox.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launcher, not a test (README: mvn -B -q test -Dtest=StartApp): with the stand-in server running,
 * starts the app from its manifest under Robolectric, signs in as the seed member and prints each
 * screen it reaches with its visible texts.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		print(screen);
		// Advancing the main looper by the splash time lets the splash screen's delayed start
		// fire. The screen it starts must be the login form, since its mobile and password fields
		// are filled next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DISPLAY_TIME));
		screen = open(shadowOf(screen).getNextStartedActivity());

		((EditText) screen.findViewById(R.id.mobile_et)).setText(MOBILE);
		((EditText) screen.findViewById(R.id.password_et)).setText(PASSWORD);
		screen.findViewById(R.id.login_btn).performClick();
		// drain runs the login task and its onPostExecute, which starts the next activity; open
		// then builds and prints that activity.
		drain();
		open(shadowOf(screen).getNextStartedActivity());
	}

	private Activity open(Intent intent) throws Exception {
		// The class comes from the intent's component name, so any started activity can be opened
		// without being named here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		drain();
		print(screen);
		return screen;
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are not VISIBLE are skipped together with their whole subtree. Non-empty
		// texts are appended depth first, one per indented line.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
