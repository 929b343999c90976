/*
 * Password-reset screen where the user enters a mobile number, an SMS verification code and a new
 * password. The get-code button sends a code request; on a non-null reply a 60-second countdown
 * locks that button. The reset button runs the validators and then VerPhonecedeTask to check the
 * code. Only when that returns code 0 does it start ResetPassword, which on success opens the
 * login screen and finishes. The validators run as text changes, each writing its own error
 * message and disabling the reset button on failure. The button is enabled only when all three
 * pass. Each task lives in a field that is nulled when it ends.
 */
package com.sydevio.datebox.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.util.Rsa;
import com.sydevio.datebox.util.Toaster;

import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActionBarActivity implements View.OnFocusChangeListener, View.OnClickListener{

	private Button mResetPasswordBtn;
	/**
	 * Created with 60000 ms total and 1000 ms ticks, so the get-code button counts down from about
	 * 60 seconds.
	 */
	private TimeCount mTimeCount;
	private EditText mMobileEt;
	private EditText mPasswordEt;
	private EditText mCodeEt;
	private String mVerifyCode;
	private Button mGetCodeBtn;
	private TextView mErrorMsgTv;
	/**
	 * Overwritten by both readInput and the validators. ResetPassword later takes whatever value
	 * this holds when verification returns.
	 */
	private String mPassword;
	private String mMobile;
	
	/**
	 * Each field is non-null only while its task runs. Only the get-code click checks it to
	 * prevent a duplicate request.
	 */
	GetPhonecedeTask mGetPhonecedeTask;
	VerPhonecedeTask mVerPhonecedeTask;
	ResetPassword mResetPassword;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_feedback);
		// The timer is only created here. It is started after a successful code request.
		mTimeCount = new TimeCount(60000, 1000);
		setUpView();
	}
    
    private void setUpActionBar() {
    	// 修改ActionBar样式
    	ActionBar actionBar = getSupportActionBar();
    	// Shows the home icon, drawn as a back arrow, plus a custom title view centred in the bar.
    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
    			| ActionBar.DISPLAY_SHOW_CUSTOM);
    	actionBar.setIcon(R.drawable.ic_action_back);
    	actionBar.setHomeButtonEnabled(true);

    	TextView titleTv = (TextView) getLayoutInflater()
    			.inflate(R.layout.custom_title_text, null);
    	titleTv.setText(R.string.forget_password);
    	ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
    			ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
    	lp.gravity = Gravity.CENTER;
    	actionBar.setCustomView(titleTv, lp);
    }

	private void setUpView() {
		setUpActionBar();
		mErrorMsgTv = (TextView) findViewById(R.id.error_msg_tv);
		mMobileEt = (EditText) findViewById(R.id.mobile_et);
		mMobileEt.setOnFocusChangeListener(this);
		mMobileEt.addTextChangedListener(new TextWatcher(mMobileEt));
		mPasswordEt = (EditText) findViewById(R.id.password_et);
		mPasswordEt.setOnFocusChangeListener(this);
		mPasswordEt.addTextChangedListener(new TextWatcher(mPasswordEt));	
		mCodeEt = (EditText) findViewById(R.id.code);
		mCodeEt.setOnFocusChangeListener(this);
		mCodeEt.addTextChangedListener(new TextWatcher(mCodeEt));
		mGetCodeBtn = (Button) findViewById(R.id.feedback);
		mResetPasswordBtn = (Button) findViewById(R.id.register_btn);
		// Stays disabled until all three validators pass in one run.
		mResetPasswordBtn.setEnabled(false);
		mGetCodeBtn.setOnClickListener(this);
		mResetPasswordBtn.setOnClickListener(this);
	}
	
	 //::::::::::::::::::焦点变化时的处理
	 @Override
	public void onFocusChange(View v, boolean hasFocus) {
			// Only the mobile field has a case, so focus changes on the other fields do nothing
			// here.
			switch (v.getId()) {
			case R.id.mobile_et:{
				if (hasFocus) {
					// The && chain stops at the first failing validator, so its error message is
					// the one left on screen.
					if (validateMobile() && validateCode() && validatePassword()) {
						mErrorMsgTv.setText(R.string.you_can_regsiter_now);
						mResetPasswordBtn.setEnabled(true);
					}
					if (v.getId() == R.id.code) {
						if (validateCode() && validatePassword() && validateMobile()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mResetPasswordBtn.setEnabled(true);
						}
					}
					if (v.getId() == R.id.password_et) {
						if (hasFocus && validatePassword() && validateMobile() && validateCode()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mResetPasswordBtn.setEnabled(true);
						}
					}
				}
				break;
			}
			}
		}
		
	 /**
	  * Unlike the validators, this trims whitespace, so " 13812345678 " is read as valid here.
	  */
	 public void readInput(){
		    mMobile = mMobileEt.getText().toString().trim();
		 	mVerifyCode = mCodeEt.getText().toString().trim();
		 	mPassword = mPasswordEt.getText().toString().trim();
	 }
	
	//::::::::::::::::::::::::::::手机
	private boolean validateMobile() {
		boolean ret = false;
		// Also stores the untrimmed text in mMobile as a side effect.
		mMobile = mMobileEt.getText().toString();
		if (TextUtils.isEmpty(mMobile)) {
			mErrorMsgTv.setText(R.string.error_mobile_required);
			mResetPasswordBtn.setEnabled(false);
		} else if (!Pattern.matches("^[1][3|5|8]\\d{9}$", mMobile)) {
			mErrorMsgTv.setText(R.string.error_invalid_mobile);
			mResetPasswordBtn.setEnabled(false);
		} else {
			ret = true;
		}
		return ret;
	}
	
	//::::::::::::::::::::::::::::::密码
		private boolean validatePassword() {
			boolean ret = false;
			mPassword = mPasswordEt.getText().toString();
			if (TextUtils.isEmpty(mPassword)) {
				mErrorMsgTv.setText(R.string.error_password_required);
				mResetPasswordBtn.setEnabled(false);
			} else if (mPassword.length()<6) {
				mErrorMsgTv.setText(R.string.error_invalid_password_length);
				mResetPasswordBtn.setEnabled(false);
			} else {
				ret = true;
			}
			return ret;
		}
		
		//::::::::::::::::::::::::::::验证码
		private boolean validateCode() {
			boolean ret = false;
			mVerifyCode = mCodeEt.getText().toString();
			if (TextUtils.isEmpty(mVerifyCode)) {
				mErrorMsgTv.setText(R.string.error_code_required);
				mResetPasswordBtn.setEnabled(false);
			} else if (mCodeEt.length()!=4) {
				mErrorMsgTv.setText(R.string.error_invalid_code_length);
				mResetPasswordBtn.setEnabled(false);
			} else {
				ret = true;
			}
			return ret;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedback:{
				readInput();
				// Only emptiness is checked before requesting a code; the number's format is not
				// validated here.
				if (TextUtils.isEmpty(mMobile)) {
					Toaster.showShort(mContext, "电话号码不能为空 ！");
				} else {
					if (mGetPhonecedeTask == null) {
						mGetPhonecedeTask = new GetPhonecedeTask(mMobile);
						mGetPhonecedeTask.execute();
					}
				}
				break;
			}
			case R.id.register_btn:{
				readInput();
				// The toast appears only when all three fields are empty. Otherwise the validators
				// run and show their own message.
				if (TextUtils.isEmpty(mMobile) && TextUtils.isEmpty(mVerifyCode) && TextUtils.isEmpty(mPassword)) {
					Toaster.showShort(mContext, "请提交完整信息!");
				} else if (!validateMobile() || !validatePassword() || !validateCode()) {
					
				} else {
					// The code is sent as an Integer, so leading zeros are dropped; for example,
					// "0123" becomes 123.
					mVerPhonecedeTask = new VerPhonecedeTask(mMobile, Integer.parseInt(mVerifyCode));
					mVerPhonecedeTask.execute();
				}
				break;
			}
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
		
		    //异步任务：获取验证码；
			public class GetPhonecedeTask extends AsyncTask<Void, Void, String>{
				private String mobile;
				
				public GetPhonecedeTask(String mobile){
					this.mobile = mobile;
				}
				
				@Override
				protected String doInBackground(Void... params) {
					String ret = null;
					try {
						// Sends the mobile number and the constant 2. Any exception yields null,
						// which onPostExecute reports as a failure.
						ret = JsonApi.getPhonecede(mobile, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return ret;
				}
				
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					mGetPhonecedeTask = null;
					if (result != null) {
						// Any non-null reply counts as sent, and the countdown disables the button
						// until it ends.
						mTimeCount.start();
						Toaster.showShort(mContext, "验证码已发送！");
						System.out.println("result : " + result);
					} else {
						Toaster.showShort(mContext, "验证码已发送失败！");
					}
				}

				
				@Override
				protected void onCancelled() {
					super.onCancelled();
					mGetPhonecedeTask = null;
				}
			}
			
			//异步任务：验证码验证
			public class VerPhonecedeTask extends AsyncTask<Void, Void, JsonRet<Integer>>{
				private String mobile;
				private Integer code;
				
				public VerPhonecedeTask(String mobile, Integer code){
					this.mobile = mobile;
					this.code = code;
				}
				
				@Override
				protected JsonRet<Integer> doInBackground(Void... params) {
					JsonRet<Integer> ret = null;
					try {
						ret = JsonApi.verPhonecede(mobile, code, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return ret;
				}
				
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected void onPostExecute(JsonRet<Integer> result) {
					super.onPostExecute(result);
					mVerPhonecedeTask = null;
					// Code 0 means the code matched. The new password is taken from mPassword at
					// this moment.
					if (result != null && result.getCode() == 0) {
						mResetPassword = new ResetPassword(mobile, mPassword);
						mResetPassword.execute();
						Toaster.showShort(mContext, "验证成功……");
					} else {
						Toaster.showShort(mContext, "验证码有误……");
					}
				}
				
				@Override
				protected void onCancelled() {
					super.onCancelled();
					mVerPhonecedeTask = null;
				}
			}
			
		//异步任务：重新设置密码
		public class ResetPassword extends AsyncTask<Void, Void, String>{
			private String mobile;
			private String password;
			public ResetPassword(String mobile, String password){
				this.mobile = mobile;
				this.password = password;
			}
			@Override
			protected String doInBackground(Void... params) {
				String ret = null;
				try {
					// The password is passed through Rsa.getMD5 before it is sent.
					ret = JsonApi.resetPassword(mobile, Rsa.getMD5(password));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}
			
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mResetPassword = null;
				if (result != null) {
					Toaster.showShort(mContext, "修改密码成功");
					// The countdown is stopped first so its ticks no longer touch this finishing
					// screen. Finishing keeps Back from returning here.
					mTimeCount.cancel();
					startActivity(new Intent(mContext, LoginActivity.class));
					finish();
				} else {
					Toaster.showShort(mContext, "有错误~~~·");
				}
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				mResetPassword = null;
			}
		}
		
		
		/**
		 * One watcher per field. It orders the validators so the edited field is checked first and
		 * its error is the one shown.
		 */
		private class TextWatcher implements android.text.TextWatcher {

			private View mWatchedView;

			public TextWatcher(View watchedView) {
				mWatchedView = watchedView;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mWatchedView != null) {
					if (mWatchedView.getId() == R.id.mobile_et) {
						if (validateMobile() && validateCode() && validatePassword()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mResetPasswordBtn.setEnabled(true);
						}
					}
					if (mWatchedView.getId() == R.id.password_et) {
						if (validatePassword() && validateMobile() && validateCode()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mResetPasswordBtn.setEnabled(true);
						}
					}
					if (mWatchedView.getId() == R.id.code) {
						if (validateCode() && validatePassword() && validateMobile()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mResetPasswordBtn.setEnabled(true);
						}
					}
				}
			}

		}

		 class TimeCount extends CountDownTimer {

			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				// The button is made both non-clickable and disabled for every tick, and its label
				// shows the remaining whole seconds.
				mGetCodeBtn.setClickable(false);
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setText(millisUntilFinished / 1000 + "秒");
				mGetCodeBtn.setTextColor(Color.BLACK);
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				// Re-enables the button so a new code can be requested.
				mGetCodeBtn.setText("重新验证");
				mGetCodeBtn.setClickable(true);
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setTextColor(Color.WHITE);
			}

		}
}
