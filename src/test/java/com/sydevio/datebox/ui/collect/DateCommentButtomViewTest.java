/*
 * Drives the date comment bar inside a bare Robolectric activity. A tap on the add button while
 * logged out must show the login prompt, and that prompt's positive button must start
 * LoginActivity. After login() the same tap must swap the button for the comment input. Moving
 * focus out of the input must fold it away and bring the add button back.
 */
package com.sydevio.datebox.ui.collect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DateCommentButtomViewTest extends AppTestBase {

	@Test
	public void addAsksToLogInUntilLoggedInThenOpensTheInput() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DateCommentButtomView bar = new DateCommentButtomView(activity);
		activity.setContentView(bar);
		View add = bar.findViewById(R.id.btn_add);

		add.performClick();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您还未登录，去登录吧!", shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the dialog's click run before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		login();
		add.performClick();
		assertEquals(View.VISIBLE, bar.findViewById(R.id.rl_add_comment).getVisibility());
		assertEquals(View.GONE, add.getVisibility());

		// Moving away from the field folds it back into the add button, which stays on screen.
		bar.findViewById(R.id.ib_submit).requestFocus();
		assertEquals(View.GONE, bar.findViewById(R.id.rl_add_comment).getVisibility());
		assertTrue(add.isShown());
	}
}
