/*
 * Builds the settings menu, with one activity-level click listener that routes each row by view
 * id. Rows lead to the feedback screen, the about screen, a logout, or a placeholder dialog.
 * Logout runs a background call guarded by a single task field. On a success code it clears the
 * stored and cached member and opens the login screen.
 */
package com.sydevio.datebox.ui.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.ui.user.LoginActivity;
import com.sydevio.datebox.util.Toaster;

public class SettingsActivity extends BaseActionBarActivity implements
		OnClickListener {
	private ProgressDialog mLogoutProgress;
	private LogoutTask mLogoutTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		setUpView();
	}

	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
		TextView titleTv = (TextView) getLayoutInflater().inflate(
				R.layout.custom_title_text, null);
		titleTv.setText(R.string.title_settings_activity);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleTv, lp);
	}

	private void setUpView() {
		setUpActionBar();
		// Every row registers this activity as its listener, so any new row also needs a case in
		// onClick.
		findViewById(R.id.logout_btn).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.recommend).setOnClickListener(this);
		findViewById(R.id.becomeperson).setOnClickListener(this);
		findViewById(R.id.pushmsg).setOnClickListener(this);
		findViewById(R.id.updateversion).setOnClickListener(this);
		findViewById(R.id.cache).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
	}

	/**
	 * Shared by the five rows that have no screen. The button's listener is empty, so it only
	 * closes the dialog.
	 */
	public void stayTuned() {
		new AlertDialog.Builder(SettingsActivity.this).setTitle("敬请期待！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback:
			startActivity(new Intent(mContext, FeedBackActivity.class));
			// Settings closes when feedback opens, and FeedBackActivity starts it again after a
			// successful submit.
			finish();
			break;
		case R.id.recommend:
			stayTuned();
			break;
		case R.id.becomeperson:
			stayTuned();
			break;
		case R.id.pushmsg:
			stayTuned();
			break;
		case R.id.updateversion:
			stayTuned();
			break;
		case R.id.cache:
			stayTuned();
			break;
		case R.id.about:
			// Unlike feedback, about leaves settings on the back stack, so pressing back returns
			// here.
			startActivity(new Intent(mContext, AboutActivity.class));
			break;
		case R.id.logout_btn:
			logout();
			break;
		}
	}

	/**
	 * The guard blocks a second logout while one is pending. The login screen opens once the
	 * server confirms.
	 */
	private void logout() {
		if (mLogoutTask == null) {
			mLogoutTask = new LogoutTask();
			mLogoutTask.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home here finishes directly instead of calling onBackPressed as the other two
			// screens do.
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class LogoutTask extends AsyncTask<Void, Void, JsonRet<Void>> {

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;
			try {
				// Sends the token first and the id second. Any exception, including one from a
				// null cached member, cancels the task so onCancelled resets the state.
				ret = JsonApi.logout(
						DateBoxApplication.sCachedCurrentMember.getAuthToken(),
						DateBoxApplication.sCachedCurrentMember.getId());
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLogoutProgress = ProgressDialog.show(SettingsActivity.this.mContext, null, "请稍后...");
		}

		@Override
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			// Cleared before the result is inspected, so a failed or rejected logout can be
			// retried with another tap.
			mLogoutTask = null;
			mLogoutProgress.dismiss();
			
			if (result != null) {
				if (result.getCode() == 0) {
					// On success the DAO deletes the persisted current members, then the in-memory
					// cache is nulled, and only then does login open. This activity itself is not
					// finished.
					new DateBoxDao(SettingsActivity.this.mContext)
							.delAllCurrentMember();
					DateBoxApplication.sCachedCurrentMember = null;
					SettingsActivity.this
							.startActivity(new Intent(
									SettingsActivity.this.mContext,
									LoginActivity.class));
				} else {
					// A non-zero code keeps the session intact and shows the server message as a
					// toast.
					Toaster.showShort(SettingsActivity.this.mContext,
							result.getMsg());
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Performs the same reset as onPostExecute, so a cancelled logout also closes its
			// dialog and can be started again.
			mLogoutTask = null;
			mLogoutProgress.dismiss();
		}
	}

}
