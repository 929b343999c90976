/*
 * Shows the stored member's profile header and a pull-to-refresh list of that member's favourites.
 * A radio group switches the list between favourite dates and favourite talents. When no member is
 * stored, the header flipper shows its other child and the lists stay empty. onResume and tab
 * changes reset the shared page index, clear both adapters and start an AsyncTask for the checked
 * tab, and each pull then loads the next page. The two task fields act as locks: a request starts
 * only while its field is null, and a finished task applies its result only if it is still the
 * task in that field.
 */
package com.sydevio.datebox.ui.user;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.db.DateBoxDao;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.entity.Talent;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.MainActivity;
import com.sydevio.datebox.ui.category.InTalentActivity;
import com.sydevio.datebox.ui.collect.DateDetailsActivity;
import com.sydevio.datebox.ui.settings.SettingsActivity;
import com.sydevio.datebox.util.StringUtils;
import com.sydevio.datebox.util.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * Handles its own clicks, tab changes and pull gestures. mContext is set in onAttach and is used
 * for intents, toasts and database access.
 */
public class UserFragment extends Fragment implements OnClickListener,
		OnCheckedChangeListener, OnRefreshListener<ListView> {

	private static final String TAG = UserFragment.class.getSimpleName();
	private Activity mContext;
	private ViewFlipper mPersonalInformationVf;
	private LinearLayout mPersonalInformationLl;
	private ImageView mHeaderIv;
	private TextView mNicknameTv;
	private ImageView mGenderIv;
	private TextView mLiveCityTv;
	private TextView mFanTv;
	private TextView mArticleTv;
	private Button mNotLoginBtn;
	private RadioGroup mMyFavsRg;
	private RadioButton mMyDateFavsRb;
	private RadioButton mMyTalentFavsRb;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Both fields are filled from getRefreshableView, so they hold the same ListView. An adapter
	 * or item listener set through either one affects the single visible list.
	 */
	private ListView mTalentFavsLv;
	private ListView mDateFavsLv;

	private DateFavsAdapter mDateFavsAdapter;
	private TalentFavsAdapter mTalentFavsAdapter;
	private GetMemberDateFavsTask mGetMemberDateFavsTask;
	private GetMemberTalentFavsTask mGetMemberTalentFavsTask;
	
	/**
	 * Next 1-based page to request. Both tabs share it, so it is reset to FIRST_PAGE
	 * whenever the list is reloaded. -1 marks that the last request returned no items, after which
	 * no further request is sent.
	 */
	private int mPageIndex = FIRST_PAGE;
	/**
	 * Items requested per page. A short page is still followed by another request; only an empty
	 * page ends paging.
	 */
	private static final int PAGE_SIZE = 10;
	private static final int FIRST_PAGE = 1;

	/**
	 * The position stored here is read back by setUpActionBar to highlight the matching navigation
	 * button in MainActivity.
	 */
	public static UserFragment newInstance(int position) {
		final UserFragment frag = new UserFragment();
		final Bundle args = new Bundle();
		args.putInt("position", position);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		final View rootView = inflater
				.inflate(R.layout.fragment_user, null);
		mPersonalInformationVf = (ViewFlipper) rootView
				.findViewById(R.id.personal_information_vf);
		mPersonalInformationLl = (LinearLayout) rootView
				.findViewById(R.id.personal_information_ll);
		mPersonalInformationLl.setOnClickListener(this);
		mHeaderIv = (ImageView) rootView.findViewById(R.id.head_iv);
		mNicknameTv = (TextView) rootView.findViewById(R.id.nickname_tv);
		mGenderIv = (ImageView) rootView.findViewById(R.id.gender_iv);
		mLiveCityTv = (TextView) rootView.findViewById(R.id.live_city_tv);
		mFanTv = (TextView) rootView.findViewById(R.id.fan_tv);
		mArticleTv = (TextView) rootView.findViewById(R.id.article_tv);
		mNotLoginBtn = (Button) rootView.findViewById(R.id.not_login_btn);
		mNotLoginBtn.setOnClickListener(this);
		mMyFavsRg = (RadioGroup) rootView.findViewById(R.id.my_favs_rg);
		mMyFavsRg.setOnCheckedChangeListener(this);
		mMyDateFavsRb = (RadioButton) rootView.findViewById(R.id.my_date_favs_rb);
		mMyDateFavsRb.setChecked(true);
		mMyTalentFavsRb = (RadioButton) rootView.findViewById(R.id.my_talent_favs_rb);
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		// Talent and date lists share this one view; the tab handlers swap adapters and item
		// listeners on it.
		mTalentFavsLv = mPullToRefreshListView.getRefreshableView();
		mDateFavsLv = mPullToRefreshListView.getRefreshableView();
		mDateFavsLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code subtracts one from position, so the first adapter item is reached at
				// list position 1. The chosen Date is passed as a Serializable under the DATE
				// extra.
				startActivity(new Intent(mContext, DateDetailsActivity.class).putExtra("com.sydevio.datebox.extra.DATE", (Serializable) mDateFavsAdapter.getList().get(position - 1)));
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// Both adapters are created only here, after onCreateView, so the handlers that clear them
		// must run later. The talent adapter is set last, so it stays attached until onResume or a
		// tab change sets one.
		mDateFavsAdapter = new DateFavsAdapter(mContext, null);
		mPullToRefreshListView.setAdapter(mDateFavsAdapter);
		mTalentFavsAdapter = new TalentFavsAdapter(mContext, null);
		mPullToRefreshListView.setAdapter(mTalentFavsAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_information_ll: {
			startActivity(new Intent(mContext,
					PersonalInfomationActivity.class));
		}
			break;
		case R.id.not_login_btn: {
			startActivity(new Intent(mContext, LoginActivity.class));
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every tab switch restarts at page 1 with both lists emptied, since one index serves both
		// tabs.
		mPageIndex = FIRST_PAGE;
		mTalentFavsAdapter.clear();
		mDateFavsAdapter.clear();
		// A page still loading for the other tab is dropped, so it cannot move the shared index.
		mGetMemberDateFavsTask = null;
		mGetMemberTalentFavsTask = null;
		// When no member is stored, the lists stay empty and nothing is requested.
		if (UserHelper.isLogin(mContext)) {
			switch (checkedId) {
			case R.id.my_date_favs_rb:
				// The adapter and the item listener are swapped together, so a click maps to the
				// kind of item actually shown.
				mPullToRefreshListView.setAdapter(mDateFavsAdapter);
				mDateFavsLv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						startActivity(new Intent(mContext, DateDetailsActivity.class).putExtra("com.sydevio.datebox.extra.DATE", (Serializable) mDateFavsAdapter.getList().get(position - 1)));
					}
				});
				getMemberDateFavsData();
				break;
			case R.id.my_talent_favs_rb:
				mPullToRefreshListView.setAdapter(mTalentFavsAdapter);
				mTalentFavsLv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Opens the talent screen with the Talent's id under the uid extra, using
						// the same one-row offset.
						startActivity(new Intent(mContext, InTalentActivity.class).putExtra("uid", mTalentFavsAdapter.getList().get(position -1).getId()));
					}
				});
				getMemberTalentFavsData();
				break;
			}
		}
	}

	@Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull loads the next page for whichever tab is checked.
		if (mMyDateFavsRb.isChecked()) {
			getMemberDateFavsData();
		} else if (mMyTalentFavsRb.isChecked()) {
			getMemberTalentFavsData();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpActionBar();
		// No member is stored: the flipper shows child 1 and both lists are emptied. Each adapter
		// is re-set and notified so the list redraws empty, and the talent adapter is left
		// attached.
		if (!UserHelper.isLogin(mContext)) {
			mPersonalInformationVf.setDisplayedChild(1);
			System.out.println("onResume1111111111111");
			mPageIndex = FIRST_PAGE;
			mDateFavsAdapter.clear();
			mTalentFavsAdapter.clear();
			mPullToRefreshListView.setAdapter(mDateFavsAdapter);
			mDateFavsAdapter.notifyDataSetChanged();
			mPullToRefreshListView.setAdapter(mTalentFavsAdapter);
			mTalentFavsAdapter.notifyDataSetChanged();
		} else {
			// A member is stored: the header is filled from the member row in the local database,
			// then the checked tab is reloaded from page 1.
			mPersonalInformationVf.setDisplayedChild(0);
			final CurrentMember currentMember = new DateBoxDao(mContext)
					.queryCurrentMember();
			if (currentMember != null) {
				// The stored head value is prefixed with the http scheme to form the image URL,
				// and the image is cached on disk.
				ImageLoader.getInstance().displayImage(
						"http://" + currentMember.getHead(),
						mHeaderIv,
						new DisplayImageOptions.Builder().cacheOnDisk(true)
								.build());
				mNicknameTv.setText(currentMember.getNickname());
				// Gender is a string code: "1" selects the male icon, "2" the female icon, and any
				// other value leaves the icon as it was.
				if ("1".equals(currentMember.getGender())) {
					mGenderIv.setImageResource(R.drawable.gender_male);
				} else if ("2".equals(currentMember.getGender())) {
					mGenderIv.setImageResource(R.drawable.gender_female);
				}
				// Missing city, fan and article values appear as empty text inside the formatted
				// strings.
				mLiveCityTv.setText(getString(
						R.string.live_city,
						StringUtils.nullToEmpty(currentMember.getCity())));
				mFanTv.setText(getString(R.string.fan,
						StringUtils.nullToEmpty(currentMember.getFan())));
				mArticleTv
						.setText(getString(
								R.string.article_recommend,
								StringUtils.nullToEmpty(currentMember
										.getArticle())));
			}
			// Returning to the screen shows page 1 again instead of appending. If a task for this
			// tab is still held in its field, no new request starts and the list stays cleared
			// until it finishes.
			if (mMyDateFavsRb.isChecked()) {
				mDateFavsAdapter.clear();
				mDateFavsAdapter.removeAll(mDateFavsAdapter.getList());
				mPageIndex = FIRST_PAGE;
				mDateFavsLv.setAdapter(mDateFavsAdapter);
				getMemberDateFavsData();
			}
			if (mMyTalentFavsRb.isChecked()) {
				mTalentFavsAdapter.clear();
				mTalentFavsAdapter.removeAll(mTalentFavsAdapter.getList());
				mPageIndex = FIRST_PAGE;
				mTalentFavsLv.setAdapter(mTalentFavsAdapter);
				getMemberTalentFavsData();
			}
		}
	}

	/**
	 * setup action bar for this fragment
	 */
	private void setUpActionBar() {
		// Casts the host to ActionBarActivity, and to MainActivity when a position argument
		// exists. The title is replaced by a centred custom TextView showing the user string.
		final ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		final TextView tvTitle = (TextView) getLayoutInflater(null).inflate(
				R.layout.custom_title_text, null);
		tvTitle.setText(R.string.user);
		final LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(tvTitle, lp);
		// sync nav button
		final Bundle args = getArguments();
		if (args != null && args.containsKey("position")) {
			((MainActivity) getActivity()).checkNavBtn(args.getInt("position"));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items left by other fragments are cleared first, so only this fragment's menu shows.
		menu.clear();
		inflater.inflate(R.menu.user, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Instrumentation.sendKeyDownUpSync may not be called from the main thread, so the
			// back key press is sent from a new thread. A failure is only logged.
			new Thread() {
				@Override
				public void run() {
					try {
						final Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (final Exception e) {
						Log.e("Exception when sendPointerSync", e.toString());
					}
				}
			}.start();
			break;
		case R.id.action_settings: {
			startActivity(new Intent(mContext, SettingsActivity.class));
		}
		default:
			break;
		}
		// The superclass result is returned for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}
	
	private void getMemberDateFavsData() {
    	// -1 means the last page came back empty, so no request is sent: the refresh indicator is
    	// stopped and the end-of-list toast is shown. A non-null task field means a request is
    	// already in flight, so a repeated pull is ignored.
    	if (mPageIndex != -1) {
    		if (mGetMemberDateFavsTask == null) {
    			mGetMemberDateFavsTask = new GetMemberDateFavsTask();
    			mGetMemberDateFavsTask.execute();
    		}
    	} else {
    		refreshComplete();
            Toaster.showShort(mContext, R.string.end_of_list);
    	}
    }
	
	private void getMemberTalentFavsData() {
    	// Same gating as the date variant, using the same shared mPageIndex.
    	if (mPageIndex != -1) {
    		if (mGetMemberTalentFavsTask == null) {
    			mGetMemberTalentFavsTask = new GetMemberTalentFavsTask();
    			mGetMemberTalentFavsTask.execute();
    		}
    	} else {
    		refreshComplete();
            Toaster.showShort(mContext, R.string.end_of_list);
    	}
    }
    
    /**
     * Teardown refreshing.
     */
    private void refreshComplete() {
    	// Posting defers the call until after the current event, so it also takes effect when
    	// reached synchronously from onRefresh.
    	mPullToRefreshListView.post(new Runnable() {
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
    	});
    }
    
    /**
     * Fetches one page of favourite dates for the cached current member, using mPageIndex as it is
     * when the background work runs.
     */
    private class GetMemberDateFavsTask extends AsyncTask<Void, Void, JsonRet<List<Date>>> {
		@Override
    	protected JsonRet<List<Date>> doInBackground(Void... params) {
    		JsonRet<List<Date>> ret = null;
    		try {
				// Any exception, including a missing cached member, cancels the task so that
				// onCancelled runs instead of onPostExecute, and null is returned.
				ret = JsonApi.getMemberDateFavs(
						DateBoxApplication.sCachedCurrentMember.getAuthToken(),
						DateBoxApplication.sCachedCurrentMember.getId(),
						mPageIndex, PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			}
    		return ret;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
		protected void onPostExecute(JsonRet<List<Date>> result) {
			super.onPostExecute(result);
			// A task cleared by a tab change is stale. Its result is discarded without touching
			// the list, the index or the refresh indicator.
			if (mGetMemberDateFavsTask != this) {
				return;
			}
			mGetMemberDateFavsTask = null;
			refreshComplete();
			// Code 0 means success; any other code shows the server's message. Example: pages 1
			// and 2 each return 10 dates, so mPageIndex goes 1, 2, 3. An empty page 3 sets it to
			// -1, and later pulls only show the end toast.
			if (result != null) {
				if (result.getCode() == 0) {
					if (result.getData() != null) {
						final List<Date> dateList = result.getData();
						if (dateList == null || dateList.isEmpty()) {
							mPageIndex = -1;
							Toaster.showShort(mContext,
									R.string.end_of_list);
						} else {
							mDateFavsAdapter.addAll(dateList);
							mPageIndex++;
						}
					}
				} else {
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}
    	
    	@Override
		protected void onCancelled() {
			super.onCancelled();
			// Releases the lock so the next pull can start a new request. Stale tasks are ignored
			// here as well.
			if (mGetMemberDateFavsTask != this) {
				return;
			}
			mGetMemberDateFavsTask = null;
			refreshComplete();
		}
    }
	
	/**
	 * Mirrors the date task for favourite talents, with the same shared page index and the same
	 * stale-result check.
	 */
	private class GetMemberTalentFavsTask extends AsyncTask<Void, Void, JsonRet<List<Talent>>> {
		@Override
    	protected JsonRet<List<Talent>> doInBackground(Void... params) {
    		JsonRet<List<Talent>> ret = null;
    		try {
				ret = JsonApi.getMemberTalentFavs(
						DateBoxApplication.sCachedCurrentMember.getAuthToken(),
						DateBoxApplication.sCachedCurrentMember.getId(),
						mPageIndex, PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			}
    		return ret;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
		protected void onPostExecute(JsonRet<List<Talent>> result) {
			super.onPostExecute(result);
			// A result from a task no longer held in the field is dropped.
			if (mGetMemberTalentFavsTask != this) {
				return;
			}
			mGetMemberTalentFavsTask = null;
			refreshComplete();
			if (result != null) {
				if (result.getCode() == 0) {
					if (result.getData() != null) {
						final List<Talent> talentList = result.getData();
						if (talentList == null || talentList.isEmpty()) {
							mPageIndex = -1;
							Toaster.showShort(mContext,
									R.string.end_of_list);
						} else {
							mTalentFavsAdapter.addAll(talentList);
							mPageIndex++;
						}
					}
				} else {
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}
    	
    	@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mGetMemberTalentFavsTask != this) {
				return;
			}
			mGetMemberTalentFavsTask = null;
			refreshComplete();
		}
    }
	
}
