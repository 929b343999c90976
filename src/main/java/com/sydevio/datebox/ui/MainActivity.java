/*
 * Hosts three bottom-tab screens and swaps between them. A RadioGroup check listener replaces the
 * content frame with a fresh fragment for the checked tab. The static sHandler lets other code
 * select a tab button by sending a message whose what is that button's index, without triggering
 * navigation again. With no back stack entries, back exits only when pressed twice within two
 * seconds.
 */
package com.sydevio.datebox.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.SoundEffectConstants;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.ui.category.CategoryFragment;
import com.sydevio.datebox.ui.collect.CollectFragment;
import com.sydevio.datebox.ui.user.UserFragment;
import com.sydevio.datebox.util.AppMgr;
import com.sydevio.datebox.util.Toaster;

public class MainActivity extends BaseActionBarActivity {
    private RadioGroup mNavBarRg;
    /**
     * Every tab change builds a new fragment instance; the arguments 0, 1 and 2 match the tab
     * positions.
     */
    private OnCheckedChangeListener mNavListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton rb = (RadioButton)group.findViewById(checkedId);
            rb.playSoundEffect(SoundEffectConstants.CLICK);
            switch (checkedId) {
                case R.id.collect_btn:
                    navTo(CollectFragment.newInstance(0), false);
                    break;
                case R.id.category_btn:
                    navTo(CategoryFragment.newInstance(1), false);
                    break;
                case R.id.user_btn:
                    navTo(UserFragment.newInstance(2), false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        navTo(CollectFragment.newInstance(0), false);
        mNavBarRg = (RadioGroup)findViewById(R.id.nav_bar);
        mNavBarRg.setOnCheckedChangeListener(mNavListener);
        
        // Bound to the main looper, so handleMessage runs on the UI thread even when the message
        // comes from another thread. Each onCreate replaces the static handler with one tied to
        // the newest instance.
        sHandler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg){
            	checkNavBtn(msg.what);
                super.handleMessage(msg);
            }
        };
    }

    private void navTo(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
                .replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            // Every call here passes false, so tab switches leave the back stack empty and back
            // falls through to the exit logic.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }
    
    public void checkNavBtn(int position) {
    	// The listener is detached while checking so that setChecked does not call navTo and
    	// replace the current fragment. position must index a RadioButton child.
    	mNavBarRg.setOnCheckedChangeListener(null);
    	((RadioButton)mNavBarRg.getChildAt(position)).setChecked(true);
        mNavBarRg.setOnCheckedChangeListener(mNavListener);
	}
    

    private long mLastExitTime;
    public static Handler sHandler;
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        }
        else if (System.currentTimeMillis() - mLastExitTime > 2000l) {
            Toaster.showShort(this, R.string.press_again_to_exit);
            mLastExitTime = System.currentTimeMillis();
        }
        else {
            AppMgr.exit(this);
            super.onBackPressed();
        }
    }
}
