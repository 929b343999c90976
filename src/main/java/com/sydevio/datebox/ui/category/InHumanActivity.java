/*
 * Shows a paged list of date entries for the Human passed in the "human" intent extra, and lets
 * the user like or unlike each entry. A delayed first load and each pull-to-refresh run
 * GetHumanListTask, which reads the shared mPageIndex, appends the returned page to HumanAdapter
 * and advances or ends paging. Each row's like icon starts PraiseTask or CancelPraiseTask, which
 * update the matching row's good_type and praise count and redraw the list. Each task field is
 * cleared when its task finishes or is cancelled, and only a null mGetHumanListTask lets a new
 * list load start.
 */
package com.sydevio.datebox.ui.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.entity.Human;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.ui.collect.DateDetailsActivity;
import com.sydevio.datebox.util.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.List;

public class InHumanActivity extends BaseActionBarActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Paging state: mPageIndex starts at FIRST_PAGE, goes up by one after each non-empty page, and
	 * is set to -1 once a page comes back empty, which stops further loads.
	 */
	private static final int FIRST_PAGE = 1;
	private static final int PAGE_SIZE = 10;
	private int mPageIndex = FIRST_PAGE;

	private ListView mAlbumLv;
	HumanAdapter mHumanAdapter;
	GetHumanListTask mGetHumanListTask;

	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Read from the intent in onCreate; the title and every list request take their id and name
	 * from it.
	 */
	private Human mHuman;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_album_list);
		// mHuman stays null when the extra is absent, which also stops setUpData from scheduling
		// the first load.
		if (getIntent() != null) {
			 mHuman = (Human) getIntent().getSerializableExtra(
					"human");
		}

		setUpView();
		setUpData();
	}

	/**
	 * Reads mHuman.getName(), so it expects mHuman to be set before setUpView runs.
	 */
	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
		TextView titleTv = (TextView) getLayoutInflater().inflate(
				R.layout.custom_title_text, null);
		titleTv.setText(mHuman.getName());
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleTv, lp);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home icon acts as back and closes the activity; the event still goes on to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setUpView() {
		setUpActionBar();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.setOnRefreshListener(this);

		mAlbumLv = mPullToRefreshListView.getRefreshableView(); // ListView

		// The adapter starts with no list; rows only appear through addAll in
		// GetHumanListTask.onPostExecute.
		mHumanAdapter = new HumanAdapter(mContext, null);
		mAlbumLv.setAdapter(mHumanAdapter);

		mAlbumLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Opens the detail screen with the tapped Date as a Serializable extra under the
				// key DateDetailsActivity reads.
				startActivity(new Intent(mContext, DateDetailsActivity.class)
						.putExtra("com.sydevio.datebox.extra.DATE",
								(Serializable) mHumanAdapter.getList().get(
										position - 1)));// 'position' begins from 1.
			}
		});
	}

	/**
	 * Schedules the first load one second after creation, posted on the refresh view so it runs on
	 * the UI thread.
	 */
	private void setUpData() {
		if (getIntent() != null && mHuman != null) {
			mPullToRefreshListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					getHumanListData(mHuman);
				}
			}, 1000);
		}
	}

	/**
	 * Starts a load only when no list task is running, so a second call while one is pending does
	 * nothing. The human id is turned from text into an int.
	 */
	private void getHumanListData(Human human) {
		if (human != null) {
			if (mGetHumanListTask == null) {
				mGetHumanListTask = new GetHumanListTask(
						Integer.parseInt(human.getId().toString().trim()),
						null);
				mGetHumanListTask.execute();
			}
		}
	}

	/**
	 * Pull-to-refresh loads the next page, not page one. After the end is reached (mPageIndex ==
	 * -1), it just stops the spinner and shows the end-of-list toast.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (mPageIndex != -1) {

			if (mGetHumanListTask == null) {
				mGetHumanListTask = new GetHumanListTask(Integer.parseInt(mHuman.getId().toString().trim()),
						null);
				mGetHumanListTask.execute();
			}
		} else {
			refreshComplete();
			Toaster.showShort(mContext, R.string.end_of_list);
		}
	}

	/**
	 * Posting defers onRefreshComplete to the view's message queue, so it runs after the current
	 * callback instead of inside it.
	 */
	private void refreshComplete() {
		mPullToRefreshListView.post(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	private class GetHumanListTask extends
                                AsyncTask<Void, Void, JsonRet<List<Date>>> {

		private Integer mCid;
		private Integer mMid;

		/**
		 * cid is the human id; mid is always null in this file.
		 */
		public GetHumanListTask(Integer cid,Integer mid) {
			this.mCid =cid;
			this.mMid = mid;
		}

		@Override
		protected JsonRet<List<Date>> doInBackground(Void... params) {

			JsonRet<List<Date>> ret = null;
			try {
				// Runs off the UI thread and reads mPageIndex when it starts, so the page
				// requested is the one current at that moment. The member id comes from the cached
				// current member.
				ret = JsonApi.getEngagementList(mCid,mPageIndex, PAGE_SIZE, mMid,Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()));
			} catch (Exception e) {
				e.printStackTrace();
				// Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so the
				// spinner is still stopped and the task field is cleared.
				this.cancel(true);
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mPullToRefreshListView.setRefreshing();

		}

		@Override
		protected void onPostExecute(JsonRet<List<Date>> result) {
			super.onPostExecute(result);
			// Cleared first so a new refresh can start even if handling the result below fails.
			mGetHumanListTask = null;
			refreshComplete();

			if (result != null) {
				if (result.getCode() == 0) {
					List<Date> dateList = result.getData();
					// Example: pages 1 and 2 return rows, leaving mPageIndex at 3. Page 3 returns
					// an empty list, so mPageIndex becomes -1 and later pulls only show the
					// end-of-list toast.
					if (dateList != null && !dateList.isEmpty()) {
						mHumanAdapter.addAll(dateList);
						mPageIndex++;

					} else {
						mPageIndex = -1;// End of list.
						Toaster.showShort(mContext, R.string.end_of_list);
					}

				} else {
					// A non-zero code shows the server's message, and the page index stays as it
					// was, so the next pull asks for the same page again.
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetHumanListTask = null;

			refreshComplete();
		}
	}

	/**
	 * ListView adapter
	 */
	public class HumanAdapter extends BaseAdapter<Date> {

		/**
		 * These view fields are filled again on every getConvertView call and always point at the
		 * row being bound at that moment.
		 */
		private TextView mTitleTv;
		private ImageView mBannerIv;
		private TextView mCreateTimeTv;
		private TextView mHappenCityTv;
		private TextView mDaysTv;
		private TextView mVisitTv;
		private TextView mAuthorTv;
		private ImageView mAddFavIv;
		private TextView mGoodNum;
		private RelativeLayout ll_tm;
		private ImageView mAvatarIv;

		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		public HumanAdapter(Context context, List<Date> list) {
			super(context, list);
		}

		@Override
		protected View getConvertView(int position, View convertView,
				ViewGroup parent) {

			// Only the inflation is skipped for a recycled row; the child views are looked up
			// again every time.
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.collect_list_item,
						null);
			}
				ll_tm = (RelativeLayout) convertView.findViewById(R.id.ll_tm);
				mBannerIv = (ImageView) convertView.findViewById(R.id.banner_iv);
				mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
				mAddFavIv = (ImageView) convertView.findViewById(R.id.add_fav_iv);
				mCreateTimeTv = (TextView) convertView
						.findViewById(R.id.create_time_tv);
				mHappenCityTv = (TextView) convertView
						.findViewById(R.id.happen_city_tv);
				mDaysTv= (TextView) convertView.findViewById(R.id.days_tv);
				mVisitTv = (TextView) convertView.findViewById(R.id.visit_tv);
 				mAvatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
				mAuthorTv = (TextView) convertView.findViewById(R.id.auther_tv);
				 mGoodNum = (TextView) convertView.findViewById(R.id.good_num);

			// Alpha 45 out of 255 makes the overlay background mostly transparent.
			ll_tm.getBackground().setAlpha(45);
			final Date date = (Date) getItem(position);
			ImageLoader.getInstance().displayImage(
					"http://" + date.getBannerImg(),
					mBannerIv, cacheImage());
			mTitleTv.setText(date.getTitle());

			mDaysTv.setText(date.getPtype().getName());
			mGoodNum.setText(date.getPraise());
			mVisitTv.setText(date.getCtype().getName());
			// A good_type of 0 means not yet liked; any other value shows the liked icon.
			if(date.getGood_type()==0){
				mAddFavIv.setImageResource(R.drawable.zan);
			}else{
				mAddFavIv.setImageResource(R.drawable.zan2);
			}

			// The listener holds this row's Date, so the tap acts on the entry bound here even
			// after the view is reused. Each tap starts a new task and replaces the field.
			mAddFavIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	// 判断当前点赞是否被赞
					if (date.getGood_type()==0){
                      /* 点赞 */
						mPraiseTask = new PraiseTask(getContext(), Integer.parseInt(date.getId().toString().trim()));
						mPraiseTask.execute();
					} else {
						/* 取消点赞 */
						mCancelPraiseTask = new CancelPraiseTask(getContext(), Integer.parseInt(date.getId().toString().trim()));
						mCancelPraiseTask.execute();
					}
				}
			});

			// createTime holds epoch milliseconds as text, which is parsed and shown as
			// year.month.day.
			java.util.Date time = new java.util.Date(Long.parseLong(date.getCreateTime()
					.toString().trim()));
			mCreateTimeTv.setText(DateFormat.format("yyyy.MM.dd", time));
			mHappenCityTv.setText(date.getHappenCityName());
			mDaysTv.setText(getContext().getString(R.string.days,
					date.getDays()));
			mVisitTv.setText(getContext().getString(R.string.visit,
					date.getVisit()));
			ImageLoader.getInstance().displayImage("http://"+date.getSmallImg(),mAvatarIv, InHumanActivity.cacheImage());
			// Entries without a member show just " by ".
			mAuthorTv.setText(" by "
					+ (date.getMember() == null ? "" : date.getMember()
							.getNickname()));

			return convertView;
		}

		/**
		 * Does nothing; more pages are loaded only through pull-to-refresh.
		 */
		@Override
		protected void onLastItemVisible() {
		}

	}

	/**
	 * 点赞操作
	 */
	public PraiseTask mPraiseTask;

	/**
	 * Sends a like for one entry, with the current member id. On success it marks the matching
	 * adapter row as liked and raises its count by one.
	 */
	public class PraiseTask extends AsyncTask<Void, Void, JsonRet<Void>> {

		private Integer mFavId;
		private Context mContext;

		public PraiseTask(Context context, Integer favId) {
			this.mContext = context;
			this.mFavId = favId;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;

			try {
				ret = JsonApi.datePraise(
						Integer.parseInt(DateBoxApplication.sCachedCurrentMember
								.getId()), mFavId);
			} catch (Exception e) {
				e.printStackTrace();
				this.cancel(true);
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			// Cleared on every finish so the field does not keep a task that has already run.
			mPraiseTask = null;

			if (result != null) {

				if (result.getCode() == 0) {

					Toaster.showShort(mContext, "点赞成功");

					// 点赞成功顺便更新点赞数
					Date date = new Date();
					date.setId(String.valueOf(mFavId)); // 将当前点赞成功的Id赋值给对象

					List<Date> dateList = mHumanAdapter.getList();
					// indexOf compares with Date.equals, so a probe holding only the id finds the
					// row only as far as equals compares ids.
					int index = dateList.indexOf(date);// 取此对象获取下标
					// Any non-zero good_type makes the row show the liked icon, and the next tap
					// runs CancelPraiseTask.
					dateList.get(index).setGood_type(123);
					// The count is parsed and written back as a string.
					dateList.get(index).setPraise(
							String.valueOf(Integer.parseInt(dateList
									.get(index).getPraise()) + 1));
					// Needed so the list redraws the changed row with the new icon and count.
					mHumanAdapter.notifyDataSetChanged();

				} else {

					Toaster.showShort(mContext, result.getMsg());
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mPraiseTask = null;
		}
	}

	/**
	 * 取消点赞
	 */
	CancelPraiseTask mCancelPraiseTask;

	/**
	 * Mirror of PraiseTask: on success it sets the row's good_type back to 0 and lowers its count
	 * by one.
	 */
	public class CancelPraiseTask extends
			AsyncTask<Void, Void, JsonRet<Void>> {

		private Integer mFavId;
		private Context mContext;

		public CancelPraiseTask(Context context, Integer favId) {
			this.mContext = context;
			this.mFavId = favId;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;

			try {
				ret = JsonApi.cancelPraise(
						Integer.parseInt(DateBoxApplication.sCachedCurrentMember
								.getId()), mFavId);
			} catch (Exception e) {
				e.printStackTrace();
				this.cancel(true);
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			// Cleared on every finish, as in PraiseTask.
			mCancelPraiseTask = null;

			if (result != null) {

				if (result.getCode() == 0) {

					Toaster.showShort(mContext, "取消点赞成功");
					// 取消点赞成功顺便更新点赞数
					Date date = new Date();
					date.setId(String.valueOf(mFavId)); // 将当前取消点赞的Id赋值给对象
					List<Date> dateList = mHumanAdapter.getList();
					int index = dateList.indexOf(date);// 取此对象获取下标
					dateList.get(index).setGood_type(0);
					// Example: a praise count of "6" becomes "5", stored back as text.
					dateList.get(index).setPraise(
							String.valueOf(Integer.parseInt(dateList
									.get(index).getPraise()) - 1));
					mHumanAdapter.notifyDataSetChanged();
				} else {
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCancelPraiseTask = null;
		}
	}

	/**
	 * Builds new options that cache in memory and on disk; each call returns a new instance, used
	 * for both the banner and the avatar images.
	 */
	static DisplayImageOptions cacheImage() {

		return new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
