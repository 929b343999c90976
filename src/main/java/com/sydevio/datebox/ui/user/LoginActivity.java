/*
 * Login screen. onClick checks that the mobile and password are non-blank, then starts a LoginTask
 * that sends the mobile and the MD5 hex of the password through JsonApi.login off the main thread.
 * On code 0 the returned member is saved by DateBoxDao and cached in
 * DateBoxApplication.sCachedCurrentMember, and MainActivity replaces this screen; other codes show
 * the server's message. mLoginTask acts as the in-flight flag: it is set when a task starts and
 * cleared in onPostExecute or onCancelled.
 */
package com.sydevio.datebox.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.MainActivity;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.util.Rsa;
import com.sydevio.datebox.util.Toaster;

public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener {

	private EditText mMobileEt;
	private EditText mPasswordEt;
	private LoginTask mLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setUpView();
	}

	private void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);

		TextView titleTv = (TextView) getLayoutInflater()
				.inflate(R.layout.custom_title_text, null);
		titleTv.setText(R.string.title_login_activity);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleTv, lp);
	}

	private void setUpView() {
		setUpActionBar();
		mMobileEt = (EditText) findViewById(R.id.mobile_et);
		mPasswordEt = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forget_password_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn: {
			// Both fields are trimmed, so input made only of spaces counts as empty.
			String mobile = mMobileEt.getText().toString().trim();
			String password = mPasswordEt.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				Toaster.showShort(mContext, R.string.error_mobile_required);
			} else if (TextUtils.isEmpty(password)) {
				Toaster.showShort(mContext, "请输入密码");
			} else if (mLoginTask == null) {
				mLoginTask = new LoginTask(mobile, password);
				mLoginTask.execute();
			}
			break;
		}
		case R.id.forget_password_tv:
			startActivity(new Intent(mContext, ForgetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	//异步任务：登录
	public class LoginTask extends AsyncTask<Void, Void, JsonRet<CurrentMember>> {
		private String mobile;
		private String password;

		public LoginTask(String mobile, String password) {
			this.mobile = mobile;
			this.password = password;
		}

		@Override
		protected JsonRet<CurrentMember> doInBackground(Void... params) {
			JsonRet<CurrentMember> ret = null;
			try {
				// Any exception, such as a network error, leaves ret null, and onPostExecute then
				// shows the generic failure toast.
				ret = JsonApi.login(mobile, Rsa.getMD5(password));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(JsonRet<CurrentMember> result) {
			super.onPostExecute(result);
			// Cleared before the result is handled, so the user can retry whatever the outcome.
			mLoginTask = null;
			if (result == null) {
				Toaster.showShort(mContext, "登录失败！");
			} else if (result.getCode().intValue() == 0) {
				// The member goes both to the database and to the static cache;
				// PersonalInfomationActivity reads it back through DateBoxDao, and
				// TalentFavsAdapter reads the cache.
				new DateBoxDao(mContext).saveCurrentMember(result.getData());
				DateBoxApplication.sCachedCurrentMember = result.getData();
				startActivity(new Intent(mContext, MainActivity.class));
				// finish removes the login screen, so pressing back from MainActivity does not
				// return here.
				finish();
			} else {
				Toaster.showShort(mContext, result.getMsg());
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoginTask = null;
		}
	}
}
