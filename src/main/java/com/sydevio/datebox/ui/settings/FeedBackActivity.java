/*
 * Collects a feedback title and body and posts them for the logged-in member through a background
 * task. A click on the submit button first checks login, then requires at least one non-empty
 * field, and then starts a task only if none is pending. The task's end callbacks reset that
 * pending field and close the progress dialog it opened. On a success code the user is sent back
 * to the settings screen.
 */
package com.sydevio.datebox.ui.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.ui.user.LoginActivity;
import com.sydevio.datebox.ui.user.UserHelper;
import com.sydevio.datebox.util.Toaster;

@SuppressLint("CutPasteId")
public class FeedBackActivity extends BaseActionBarActivity {
	
    public static final int REQUEST_CODE_TAKE_PHOTO = 4097;
    public static final int REQUEST_CODE_SELECT_PICTURE = 4098;
	private EditText mFtitle;
	private EditText mFcontent;
	private Button mFbtn;
    private static final int TAKE_PHOTO = 0;
    private static final int SELECT_PICTURE = 1;
    private ProgressDialog mFeedProgress;
    /**
     * This is non-null only while a submission is in flight. The click handler uses it as the
     * guard against duplicate sends, and both onPostExecute and onCancelled set it back to null.
     */
    private FeedbackTask mFeedbackTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setUpView();
	}

    private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
        TextView titleTv = (TextView)getLayoutInflater().inflate(R.layout.custom_title_text, null);
        titleTv.setText(R.string.title_personal_feedback_activity);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        actionBar.setCustomView(titleTv, lp);
    }
	
	private void setUpView() {
		setUpActionBar();
		mFtitle = (EditText)findViewById(R.id.ftitle);
		mFcontent = (EditText)findViewById(R.id.fcontent);
		mFbtn = (Button)findViewById(R.id.fbtn);
		mFbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = mFtitle.getText().toString().trim();
				String content = mFcontent.getText().toString().trim();
				// Login is checked before the input. A logged-out user gets a dialog whose
				// positive button opens the login screen and whose negative button only dismisses
				// it; nothing is sent in either case.
				if (!UserHelper.isLogin(FeedBackActivity.this)) {
					new AlertDialog.Builder(FeedBackActivity.this).setTitle("温馨提示")
                    .setMessage("您还未登录，去登录吧!").setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                	FeedBackActivity.this.startActivity(new Intent(FeedBackActivity.this, LoginActivity.class));
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
				} else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
					Toaster.showShort(FeedBackActivity.this.mContext, "请输入类容！");
				} else if (mFeedbackTask == null) {
					mFeedbackTask = new FeedbackTask(title, content);
					mFeedbackTask.execute();
				}
			}
		});
	}
	
	private class FeedbackTask extends AsyncTask<Void, Void, JsonRet<Void>> {
		
		private String title;
		private String content;
		  
		public FeedbackTask(String title, String content) {
			this.title = title;
			this.content = content;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;
			try {
				// The cached member id is turned into text, trimmed and parsed as an int. A null
				// cached member or a non-numeric id throws here, and the catch turns that into a
				// cancellation.
				ret = JsonApi.feedBack(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId().toString().trim()), 
										DateBoxApplication.sCachedCurrentMember.getAuthToken(), title, content);
			} catch (Exception e) {
				e.printStackTrace();
				// Cancelling from inside the task makes AsyncTask call onCancelled instead of
				// onPostExecute, so the dialog is still dismissed and the guard cleared.
				cancel(true);
			}
			return ret;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opens on the UI thread before the background call and is stored so
			// whichever end callback runs can dismiss it.
			mFeedProgress = ProgressDialog.show(FeedBackActivity.this.mContext, null, "请稍后。。。");
		}
	    
	    @Override
	    protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			mFeedbackTask = null;
			mFeedProgress.dismiss();
			if (result != null) {
				// Code 0 means success. Any other code shows the server's message as a toast and
				// leaves the form filled for another try; a null result shows nothing further.
				if (result.getCode() == 0) {
					new AlertDialog.Builder(FeedBackActivity.this).setTitle("提交成功")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Settings finishes itself when it opens this screen, so
									// success starts it again rather than relying on the back
									// stack, then closes this one.
									FeedBackActivity.this.startActivity(new Intent(FeedBackActivity.this.mContext, SettingsActivity.class));
									FeedBackActivity.this.finish();
								}
				    }).show();
				} else {
					Toaster.showShort(FeedBackActivity.this.mContext, result.getMsg());
				}
			}
	    }
	    
	    @Override
	    protected void onCancelled() {
			super.onCancelled();
			mFeedbackTask = null;
			mFeedProgress.dismiss();
	    }
	      
	  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
