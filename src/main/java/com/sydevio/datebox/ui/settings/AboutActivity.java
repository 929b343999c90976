/*
 * Shows the version-information screen from the settings layout. It puts a custom title, centered
 * in the action bar, and replaces the app icon with a back arrow. Tapping that home icon acts like
 * the back button.
 */
package com.sydevio.datebox.ui.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;

public class AboutActivity extends BaseActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_about);
		setUpActionBar();
	}
	
	private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // The options are show-home plus show-custom, without show-title, so only the icon and the
        // centered text view built below appear.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
        TextView titleTv = (TextView)getLayoutInflater().inflate(R.layout.custom_title_text, null);
        titleTv.setText("约会盒子版本信息");
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        actionBar.setCustomView(titleTv, lp);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home icon is treated as a back press, so leaving here returns to whatever opened
			// this screen.
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
