/*
 * Tests password reset reached from the login screen's link. The test requests a code and waits
 * out the resend lock. It then enters the code the test server recorded, together with a new
 * password. Finally it proves the old password fails and the new one opens MainActivity. A second
 * test walks field values through the form and checks the error text and the submit button after
 * each.
 */
package com.sydevio.datebox.ui.user;

import android.os.Looper;
import android.widget.TextView;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static com.sydevio.datebox.ui.user.LoginActivityTest.logIn;
import static com.sydevio.datebox.ui.user.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordActivityTest extends AppTestBase {

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password_tv).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		// The code-request button carries the id feedback in this layout.
		TextView codeBtn = (TextView) forget.findViewById(R.id.feedback);
		type(forget, R.id.mobile_et, MOBILE);
		codeBtn.performClick();
		drain();
		assertEquals("验证码已发送！", ShadowToast.getTextOfLatestToast());
		assertFalse(codeBtn.isEnabled());
		// The button stays disabled after the send, and 60 seconds of main looper time must be
		// enough to bring it back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(codeBtn.isEnabled());

		type(forget, R.id.code, sServer.lastCode(MOBILE));
		type(forget, R.id.password_et, "654321");
		assertTrue(forget.findViewById(R.id.register_btn).isEnabled());
		forget.findViewById(R.id.register_btn).performClick();
		drain();
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(forget.isFinishing());

		login = next(forget, LoginActivity.class);
		logIn(login, MOBILE, PASSWORD);
		drain();
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		logIn(login, MOBILE, "654321");
		drain();
		next(login, MainActivity.class);
	}

	@Test
	public void validationShowsEachMessageAndEnablesOnlyWhenAllHold() {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		TextView error = (TextView) forget.findViewById(R.id.error_msg_tv);
		forget.findViewById(R.id.feedback).performClick();
		assertEquals("电话号码不能为空 ！", ShadowToast.getTextOfLatestToast());
		// Each row types one value into one field and leaves the other fields as earlier rows set
		// them, then expects that error text. For example, row three sets a valid mobile while the
		// code is still empty, so error_code_required shows.
		Object[][] steps = {
				{R.id.mobile_et, "12345", R.string.error_invalid_mobile},
				{R.id.mobile_et, "", R.string.error_mobile_required},
				{R.id.mobile_et, MOBILE, R.string.error_code_required},
				{R.id.code, "12", R.string.error_invalid_code_length},
				{R.id.code, "1234", R.string.error_password_required},
				{R.id.password_et, "123", R.string.error_invalid_password_length},
				{R.id.password_et, "123456", R.string.you_can_regsiter_now},
				{R.id.code, "123", R.string.error_invalid_code_length},
		};
		for (Object[] step : steps) {
			type(forget, (Integer) step[0], (String) step[1]);
			assertEquals(forget.getString((Integer) step[2]), error.getText().toString());
			// The submit button must be enabled only on the row showing you_can_regsiter_now, and
			// off again once the code shrinks to three digits.
			assertEquals(step[2].equals(R.string.you_can_regsiter_now), forget.findViewById(R.id.register_btn).isEnabled());
		}
	}
}
