/*
 * Covers feedback submission reached from the settings screen. A logged-in member sends a title
 * and content, sees the success dialog and returns to settings. A logged-out submit must instead
 * be met by the login prompt, and a blank title with empty content only by a toast.
 */
package com.sydevio.datebox.ui.settings;

import android.app.AlertDialog;
import android.widget.EditText;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackActivityTest extends AppTestBase {

	/**
	 * Nothing queued is run here, so callers follow it with drain() when they expect a reply.
	 */
	private static void submit(FeedBackActivity feedback, String title, String content) {
		((EditText) feedback.findViewById(R.id.ftitle)).setText(title);
		((EditText) feedback.findViewById(R.id.fcontent)).setText(content);
		feedback.findViewById(R.id.fbtn).performClick();
	}

	@Test
	public void sendFeedbackThenBackToSettings() throws Exception {
		login();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.feedback).performClick();
		FeedBackActivity feedback = next(settings, FeedBackActivity.class);
		// Settings finishes as soon as feedback opens; the success dialog's button later starts
		// SettingsActivity again from the feedback screen.
		assertTrue(settings.isFinishing());
		submit(feedback, "建议", "希望增加夜间模式");
		drain();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交成功", shadowOf(done).getTitle().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drain();
		next(feedback, SettingsActivity.class);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void loggedOutPromptsLoginAndEmptyFieldsAreRefused() throws Exception {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		submit(feedback, "建议", "内容");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未登录，去登录吧!", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drain();
		next(feedback, LoginActivity.class);

		login();
		// A one-space title with empty content must be refused by a toast without drain() being
		// called.
		submit(feedback, " ", "");
		assertEquals("请输入类容！", ShadowToast.getTextOfLatestToast());
	}
}
