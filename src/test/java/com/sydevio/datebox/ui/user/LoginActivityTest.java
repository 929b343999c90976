/*
 * Covers login. Correct credentials must store member id 1 in the DAO, cache the member's nickname
 * on DateBoxApplication and open MainActivity. An empty mobile, an empty password or a wrong
 * password must each give a toast and leave nothing stored or started. The type and logIn helpers
 * are shared with ForgetPasswordActivityTest.
 */
package com.sydevio.datebox.ui.user;

import android.app.Activity;
import android.widget.EditText;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

	/**
	 * A view that is not an EditText fails the cast, and an id that finds no view fails at
	 * setText.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the form and taps login, then runs the request. */
	static void logIn(LoginActivity login, String mobile, String password) {
		type(login, R.id.mobile_et, mobile);
		type(login, R.id.password_et, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInStoresMemberAndOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, MOBILE, PASSWORD);
		drain();
		assertEquals("1", new DateBoxDao(login).queryCurrentMember().getId());
		assertEquals("测试用户", DateBoxApplication.sCachedCurrentMember.getNickname());
		next(login, MainActivity.class);
	}

	@Test
	public void emptyFieldOrWrongPasswordStoresNothing() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The two empty-field cases are checked without drain(), so each must be refused before
		// any request is run.
		logIn(login, "", PASSWORD);
		assertEquals(login.getString(R.string.error_mobile_required), ShadowToast.getTextOfLatestToast());
		logIn(login, MOBILE, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		logIn(login, MOBILE, "wrong1");
		drain();
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(new DateBoxDao(login).queryCurrentMember());
		assertNull(DateBoxApplication.sCachedCurrentMember);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
