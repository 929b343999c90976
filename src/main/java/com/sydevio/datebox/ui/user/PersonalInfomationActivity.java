/*
 * Profile screen for the signed-in member. After a centred title is set in the action bar,
 * setUpView reads the stored CurrentMember through DateBoxDao and fills the head image, nickname,
 * gender icon, city, fan count and article count from it. City, fan and article pass through
 * nullToEmpty, so a missing value formats as an empty string rather than "null". The home icon
 * closes the screen.
 */
package com.sydevio.datebox.ui.user;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonalInfomationActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information);
		setUpActionBar();
		setUpView();
	}

	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
		TextView titleTv = (TextView) getLayoutInflater().inflate(R.layout.custom_title_text, null);
		titleTv.setText(R.string.title_personal_information_activity);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleTv, lp);
	}

	private void setUpView() {
		final CurrentMember currentMember = new DateBoxDao(mContext).queryCurrentMember();
		// With no stored member every view keeps its layout default.
		if (currentMember == null) {
			return;
		}
		ImageLoader.getInstance().displayImage("http://" + currentMember.getHead(),
				(ImageView) findViewById(R.id.head_iv),
				new DisplayImageOptions.Builder().cacheOnDisk(true).build());
		((TextView) findViewById(R.id.nickname_tv)).setText(currentMember.getNickname());
		// Gender "1" shows the male icon and "2" the female one, and any other value leaves the
		// layout's image. equals is called on the literal, so a null gender does not throw.
		if ("1".equals(currentMember.getGender())) {
			((ImageView) findViewById(R.id.gender_iv)).setImageResource(R.drawable.gender_male);
		} else if ("2".equals(currentMember.getGender())) {
			((ImageView) findViewById(R.id.gender_iv)).setImageResource(R.drawable.gender_female);
		}
		((TextView) findViewById(R.id.live_city_tv)).setText(getString(R.string.live_city,
				StringUtils.nullToEmpty(currentMember.getCity())));
		((TextView) findViewById(R.id.fan_tv)).setText(getString(R.string.fan,
				StringUtils.nullToEmpty(currentMember.getFan())));
		((TextView) findViewById(R.id.article_tv)).setText(getString(R.string.article_recommend,
				StringUtils.nullToEmpty(currentMember.getArticle())));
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
}
