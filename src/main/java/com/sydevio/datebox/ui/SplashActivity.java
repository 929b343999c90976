/*
 * Full-screen splash that fades an image in over three seconds, then opens the login screen or the
 * main screen depending on whether a user is logged in, and finishes itself.
 */
package com.sydevio.datebox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.base.BaseActivity;
import com.sydevio.datebox.ui.user.LoginActivity;
import com.sydevio.datebox.ui.user.UserHelper;

public class SplashActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    //让应用主窗口全屏显示
        //去掉信息栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, which is why both window calls
        // come first.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // 加载开屏动画资源
	    setContentView(R.layout.splash);
	    ImageView splashIv = (ImageView) findViewById(R.id.splash_iv);
	    // The alpha goes from 0.2 to 1.0 over SPLASH_DISPLAY_TIME, and fillAfter keeps the image
	    // fully opaque once the fade ends.
	    AlphaAnimation splashAlphaAnim = new AlphaAnimation(0.2f, 1.0f);
	    splashAlphaAnim.setFillAfter(true);
	    splashAlphaAnim.setDuration(SPLASH_DISPLAY_TIME);
	    splashAlphaAnim.setRepeatCount(0);
	    splashIv.startAnimation(splashAlphaAnim);
	    // The delay equals the animation length, so navigation happens when the fade finishes.
	    // Posting to the decor view runs the step on the UI thread.
	    getWindow().getDecorView().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            // Back during the delay finishes the splash; then no next screen opens.
	            if (isFinishing()) {
	                return;
	            }
	            Intent intent;
	            // Login state is checked when the delay ends, not when the splash starts.
	            if (!UserHelper.isLogin(mContext)) {
	                intent = new Intent(mContext, LoginActivity.class);
	            }
	            else {
	                intent = new Intent(mContext, MainActivity.class);
	            }
	            startActivity(intent);
	            SplashActivity.this.overridePendingTransition(R.anim.slide_right_in,
	                    R.anim.slide_left_out);
	            // Finishing keeps back on the next screen from returning to the splash.
	            SplashActivity.this.finish();
	        }
	        
	    }, SPLASH_DISPLAY_TIME);
	    
	}
	public static final int SPLASH_DISPLAY_TIME = 3000;
}
