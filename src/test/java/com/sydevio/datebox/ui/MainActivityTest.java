/*
 * Walks the main screen's three bottom tabs, checking after each click which fragment fills
 * content_frame and which radio button is checked. A message to MainActivity.sHandler checks the
 * collect button without swapping the fragment, and a pause and resume restores the check. Two
 * back presses exit: the first only toasts, and the second finishes both the main screen and
 * another open activity.
 */
package com.sydevio.datebox.ui;

import android.widget.RadioButton;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.category.CategoryFragment;
import com.sydevio.datebox.ui.collect.CollectFragment;
import com.sydevio.datebox.ui.settings.AboutActivity;
import com.sydevio.datebox.ui.user.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

	@Test
	public void tabsSwitchFollowMessagesAndBackTwiceExits() throws Exception {
		login();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		drain();
		assertTab(main, CollectFragment.class, R.id.collect_btn);

		main.findViewById(R.id.category_btn).performClick();
		drain();
		assertTab(main, CategoryFragment.class, R.id.category_btn);

		main.findViewById(R.id.user_btn).performClick();
		drain();
		assertTab(main, UserFragment.class, R.id.user_btn);

		// Message 0 checks the collect button while UserFragment stays shown, so the button and
		// the fragment disagree until the next resume.
		MainActivity.sHandler.sendEmptyMessage(0);
		drain();
		assertTab(main, UserFragment.class, R.id.collect_btn);
		// On resume the shown fragment's setUpActionBar checks its own button again.
		controller.pause().resume();
		drain();
		assertTab(main, UserFragment.class, R.id.user_btn);

		// This activity is built only to show that the second back press finishes other activities
		// as well.
		AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
		main.onBackPressed();
		assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing() && other.isFinishing());
	}

	private static void assertTab(MainActivity main, Class<?> fragment, int checkedId) {
		assertTrue(fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
		assertTrue(((RadioButton) main.findViewById(checkedId)).isChecked());
	}
}
