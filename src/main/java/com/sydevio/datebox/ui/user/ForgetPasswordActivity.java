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

	private Button mRegister_btn;
	private TimeCount time;
	private EditText mobileEt_et;
	private EditText pwdEt_et;
	private EditText mCode;
	private String codeEt;
	private Button mFeedback;
	private TextView mErrorMsgTv;
	private String pwdEt;
	private String mobileEt;
	
	GetPhonecedeTask mGetPhonecedeTask;
	VerPhonecedeTask mVerPhonecedeTask;
	ResetPassword mResetPassword;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_feedback);
		time = new TimeCount(60000, 1000);
		setUpView();
	}
    
    private void setUpActionBar() {
    	// 修改ActionBar样式
    	ActionBar actionBar = getSupportActionBar();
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
		mobileEt_et = (EditText) findViewById(R.id.mobile_et);
		mobileEt_et.setOnFocusChangeListener(this);
		mobileEt_et.addTextChangedListener(new TextWatcher(mobileEt_et));
		pwdEt_et = (EditText) findViewById(R.id.password_et);
		pwdEt_et.setOnFocusChangeListener(this);
		pwdEt_et.addTextChangedListener(new TextWatcher(pwdEt_et));	
		mCode = (EditText) findViewById(R.id.code);
		mCode.setOnFocusChangeListener(this);
		mCode.addTextChangedListener(new TextWatcher(mCode));
		mFeedback = (Button) findViewById(R.id.feedback);
		mRegister_btn = (Button) findViewById(R.id.register_btn);
		mRegister_btn.setEnabled(false);
		mFeedback.setOnClickListener(this);
		mRegister_btn.setOnClickListener(this);
	}
	
	 //::::::::::::::::::焦点变化时的处理
	 @Override
	public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.mobile_et:{
				if (hasFocus) {
					if (validateMobile() && validateCode() && validatePassword()) {
						mErrorMsgTv.setText(R.string.you_can_regsiter_now);
						mRegister_btn.setEnabled(true);
					}
					if (v.getId() == R.id.code) {
						if (validateCode() && validatePassword() && validateMobile()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mRegister_btn.setEnabled(true);
						}
					}
					if (v.getId() == R.id.password_et) {
						if (hasFocus && validatePassword() && validateMobile() && validateCode()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mRegister_btn.setEnabled(true);
						}
					}
				}
				break;
			}
			}
		}
		
	 public void getDate(){
		    mobileEt = mobileEt_et.getText().toString().trim();
		 	codeEt = mCode.getText().toString().trim();
		 	pwdEt = pwdEt_et.getText().toString().trim();
	 }
	
	//::::::::::::::::::::::::::::手机
	private boolean validateMobile() {
		boolean ret = false;
		mobileEt = mobileEt_et.getText().toString();
		if (TextUtils.isEmpty(mobileEt)) {
			mErrorMsgTv.setText(R.string.error_mobile_required);
			mRegister_btn.setEnabled(false);
		} else if (!Pattern.matches("^[1][3|5|8]\\d{9}$", mobileEt)) {
			mErrorMsgTv.setText(R.string.error_invalid_mobile);
			mRegister_btn.setEnabled(false);
		} else {
			ret = true;
		}
		return ret;
	}
	
	//::::::::::::::::::::::::::::::密码
		private boolean validatePassword() {
			boolean ret = false;
			pwdEt = pwdEt_et.getText().toString();
			if (TextUtils.isEmpty(pwdEt)) {
				mErrorMsgTv.setText(R.string.error_password_required);
				mRegister_btn.setEnabled(false);
			} else if (pwdEt.length()<6) {
				mErrorMsgTv.setText(R.string.error_invalid_password_length);
				mRegister_btn.setEnabled(false);
			} else {
				ret = true;
			}
			return ret;
		}
		
		//::::::::::::::::::::::::::::验证码
		private boolean validateCode() {
			boolean ret = false;
			codeEt = mCode.getText().toString();
			if (TextUtils.isEmpty(codeEt)) {
				mErrorMsgTv.setText(R.string.error_code_required);
				mRegister_btn.setEnabled(false);
			} else if (mCode.length()!=4) {
				mErrorMsgTv.setText(R.string.error_invalid_code_length);
				mRegister_btn.setEnabled(false);
			} else {
				ret = true;
			}
			return ret;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedback:{
				getDate();
				if (TextUtils.isEmpty(mobileEt)) {
					Toaster.showShort(mContext, "电话号码不能为空 ！");
				} else {
					if (mGetPhonecedeTask == null) {
						mGetPhonecedeTask = new GetPhonecedeTask(mobileEt);
						mGetPhonecedeTask.execute();
					}
				}
				break;
			}
			case R.id.register_btn:{
				getDate();
				if (TextUtils.isEmpty(mobileEt) && TextUtils.isEmpty(codeEt) && TextUtils.isEmpty(pwdEt)) {
					Toaster.showShort(mContext, "请提交完整信息!");
				} else if (!validateMobile() || !validatePassword() || !validateCode()) {
					
				} else {
					mVerPhonecedeTask = new VerPhonecedeTask(mobileEt, Integer.parseInt(codeEt));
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
						time.start();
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
					if (result != null && result.getCode().intValue() == 0) {
						mResetPassword = new ResetPassword(mobile, pwdEt);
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
					time.cancel();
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
							mRegister_btn.setEnabled(true);
						}
					}
					if (mWatchedView.getId() == R.id.password_et) {
						if (validatePassword() && validateMobile() && validateCode()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mRegister_btn.setEnabled(true);
						}
					}
					if (mWatchedView.getId() == R.id.code) {
						if (validateCode() && validatePassword() && validateMobile()) {
							mErrorMsgTv.setText(R.string.you_can_regsiter_now);
							mRegister_btn.setEnabled(true);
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
				mFeedback.setClickable(false);
				mFeedback.setEnabled(false);
				mFeedback.setText(millisUntilFinished / 1000 + "秒");
				mFeedback.setTextColor(Color.BLACK);
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				mFeedback.setText("重新验证");
				mFeedback.setClickable(true);
				mFeedback.setEnabled(true);
				mFeedback.setTextColor(Color.WHITE);
			}

		}
}
