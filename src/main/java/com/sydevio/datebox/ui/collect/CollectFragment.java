/*
 * Shows a list of dates under a rotating banner, loaded from the JSON API by background tasks.
 * IndexTask fetches the banners and the first dates, stamps the list view's tag with the load time
 * and starts banner rotation. GetPublicArticleListTask then appends pages of PAGE_SIZE starting at
 * mPageIndex, sending that stamp along. Pull-down, resume and activity creation reset paging and
 * start an index load, while pull-up starts a page load. The praise and cancel-praise tasks update
 * one row in place after the server confirms, finding it by id in the adapter's list, and each
 * task clears its own field when it finishes or is cancelled.
 */
package com.sydevio.datebox.ui.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.sydevio.datebox.entity.Banner;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.entity.IndexData;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.ContributeActivity;
import com.sydevio.datebox.ui.MainActivity;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.util.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Home list screen: a banner pager above a pull-to-refresh list. Pull down reloads the index, pull
 * up appends further pages. At most one index load and one page load run at a time, because each
 * of those task fields is non-null only while its task is pending.
 */
public class CollectFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private final static String TAG = CollectFragment.class.getSimpleName();

	/**
	 * Number of dates requested for each pull-up page.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Page number the first pull-up requests, since the index load adds its own date list before
	 * any page. mPageIndex returns here on each reset.
	 */
	private static final int FIRST_PAGE = 2;

	/**
	 * Milliseconds between automatic banner page changes.
	 */
	private static final int BANNER_CHG_PERIOD = 5000;

	CollectAdapter mCollectAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mCollectLv;
	private IndexTask mIndexTask;
	private GetPublicArticleListTask mGetPublicArticleListTask;
	/**
	 * Set when a praise click starts a task and cleared when that task ends. Unlike the load
	 * tasks, a new click replaces it without checking whether one is pending.
	 */
	public  PraiseTask mPraiseTask;
	private ViewPager mBannerPager;
	private BannerPagerAdapter mBannerPagerAdapter;
	private CirclePageIndicator mBannerIndicator;
	private SearchView mSearchView;
	/**
	 * The host activity, stored in onAttach and used for toasts, intents, inflation and banner
	 * image views.
	 */
	private Activity mContext;
	/**
	 * Trimmed type of the last clicked banner: "1" opens date details, "2" opens the web view
	 * screen.
	 */
	String type;
	/**
	 * Advances the banner one page each period and reposts itself, so it keeps running until
	 * onStop removes it or a new index load replaces the pending post. With three banners the
	 * pages go 0, 1, 2, 0.
	 */
	private Runnable mBannerChgRunnable = new Runnable() {

		@Override
		public void run() {
			// Stops the loop, without rescheduling, when there is nothing to show.
			if (mBannerPager == null || mBannerPagerAdapter == null || mBannerPagerAdapter.getCount() == 0) {
				return;
			}

			// Wraps to the first page after the last.
			mBannerPager.setCurrentItem((mBannerPager.getCurrentItem() + 1) % mBannerPagerAdapter.getCount());
			mBannerPager.postDelayed(this, BANNER_CHG_PERIOD); // Try loop.
		}
	};
	/**
	 * Next page to request from the server. It becomes -1 once a page comes back empty, which ends
	 * paging until the next reset.
	 */
	private int mPageIndex = FIRST_PAGE;

	/**
	 * Stores the position in the arguments, and setUpActionBar reads it back to mark the matching
	 * navigation button in MainActivity.
	 */
	public static CollectFragment newInstance(int position) {
		CollectFragment frag = new CollectFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		frag.setArguments(bundle);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");

		// onAttach runs before onCreateView, so the adapter built there already has this context.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_collect, null);

		View headerView = inflater.inflate(R.layout.fragment_collect_header, null);

		mBannerPager = (ViewPager) headerView.findViewById(R.id.banner_pager);
		mBannerIndicator = (CirclePageIndicator) headerView.findViewById(R.id.banner_indicator);

		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		mCollectLv = mPullToRefreshListView.getRefreshableView();
		mCollectLv.setId(R.id.collect_lv);
		// On older platform versions ListView accepts header views only before an adapter is set,
		// so this must come before setAdapter.
		mCollectLv.addHeaderView(headerView);
		// Starts with no list, and rows arrive later from the load tasks through addAll.
		mCollectAdapter = new CollectAdapter(mContext, null);

		mPullToRefreshListView.setAdapter(mCollectAdapter);
		mCollectAdapter.notifyDataSetChanged();

		mCollectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the pull-to-refresh header and the banner header
				startActivity(new Intent(mContext,DateDetailsActivity.class).putExtra("com.sydevio.datebox.extra.DATE", (Serializable) mCollectAdapter.getList().get(position-2)));
			}

		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts the first index load unless one is pending. onResume checks the same field, so
		// the two calls start only one task.
		if (mIndexTask == null) {
			mIndexTask = new IndexTask();
			mIndexTask.execute();
		}
	}

	/* controller base methods */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Text changes are consumed without any filtering.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting only shows a toast with the query, and no search request is sent.
		Toaster.showShort(mContext, "搜索: " + query + "...");
		return true;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView run its default close behavior.
		return false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets paging and empties the list before reloading. If an index load is already
		// pending, no second task starts and the pending one refills the list.
		mPageIndex = FIRST_PAGE;
		mCollectAdapter.clear();
		if (mIndexTask == null) {
			mIndexTask = new IndexTask();
			mIndexTask.execute();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// GetPublicArticleListTask sets -1 after an empty page. The spinner started by this
		// gesture still has to be stopped here.
		if (mPageIndex == -1) { // 抵达最底端
			refreshComplete();
			Toaster.showShort(mContext, R.string.end_of_list);
			return;
		}

		// Pull-ups are ignored while a page load is pending. The task requests mPageIndex as it
		// stands when its background work runs.
		if (mGetPublicArticleListTask == null) {
			mGetPublicArticleListTask = new GetPublicArticleListTask();
			mGetPublicArticleListTask.execute();
		}
	}

	/* activity states */
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		setUpActionBar();

		// Each resume rebuilds the list from scratch, paging again from the first page. IndexTask
		// refills it unless a load is already running.
		mPageIndex = FIRST_PAGE;
		mCollectAdapter.clear();
		// Set again so the list view redraws against the emptied adapter.
		mPullToRefreshListView.setAdapter(mCollectAdapter);

		if (mIndexTask == null) {
			mIndexTask = new IndexTask();
			mIndexTask.execute();
			}
	}

	/**
	 * Sets up the support action bar with a centered custom title view. The host must be an
	 * ActionBarActivity, and also a MainActivity when a position argument is present, because both
	 * casts are unchecked.
	 */
	private void setUpActionBar() {
		
		ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setTitle("杭州");

		// The title view is inflated without a parent and given centered layout params when it is
		// attached.
		TextView titleTv = (TextView) getLayoutInflater(null).inflate(R.layout.custom_title_text, null);
		titleTv.setText(R.string.app_name);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		actionBar.setCustomView(titleTv, lp);
		
		Bundle args =getArguments();

		if (args != null && args.containsKey("position")) {
			((MainActivity) getActivity()).checkNavBtn(args.getInt("position"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		// Stops banner rotation while the fragment is stopped. The next successful index load,
		// which a resume triggers, posts it again.
		if (mBannerPager != null) {
			mBannerPager.removeCallbacks(mBannerChgRunnable);
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already in the menu before inflating this fragment's own.
		menu.clear();

		inflater.inflate(R.menu.fabuimg, menu);
		// The search item's action view must be a support SearchView, or this cast fails.
		mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the contribute item is handled here, and every item still goes on to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.action_fbimg:
				startActivity(new Intent(mContext, ContributeActivity.class));

				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ends the pull-to-refresh spinner by posting to the list view's queue, so it runs on a later
	 * message-loop turn rather than inside the current callback.
	 */
	private void refreshComplete() {
		mPullToRefreshListView.post(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Builds one ImageView per banner on demand and removes it when the pager destroys the page.
	 * It keeps no saved state.
	 */
	public class BannerPagerAdapter extends PagerAdapter {

		private List<Banner> mBannerList;

		public BannerPagerAdapter(List<Banner> bannerList) {
			setBannerList(bannerList);
		}

		/**
		 * A null list is replaced by an empty one, so getCount never has to handle null.
		 */
		public void setBannerList(List<Banner> bannerList) {
			if (bannerList != null) {
				mBannerList = bannerList;
			} else {
				mBannerList = new ArrayList<Banner>();
			}
		}

		public List<Banner> getBannerList() {
			return mBannerList;
		}

		/**
		 * Banner images are cached on disk, stretched exactly to the view, decoded as RGB_565 (2
		 * bytes per pixel instead of 4 for ARGB_8888), turned by EXIF orientation and faded in
		 * over 300 ms.
		 */
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();  
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mBannerList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is a new full-size image view cropped to fill. A click opens the screen
			// chosen by the banner's type.
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Types other than "1" and "2" make the click do nothing.
					type = mBannerList.get(position).getType().toString().trim();
					if(type.equals("1")){
					startActivity(new Intent(mContext,DateDetailsActivity.class).putExtra("com.sydevio.datebox.extra.DATE", (Serializable) mBannerPagerAdapter.getBannerList().get(position)));
					}else if(type.equals("2")){
						startActivity(new Intent(mContext,CollectWenViewActivity.class).putExtra("topurl", (Serializable) mBannerPagerAdapter.getBannerList().get(position)));

					}
				}
			});

			ImageLoader.getInstance().displayImage("http://"+mBannerList.get(position).getImage(),imageView,mOptions);

			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by the view that instantiateItem returned for it.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves nothing for this adapter.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Builds new options with memory and disk caching on each call. Every row image in the list
	 * uses them.
	 */
	static DisplayImageOptions cacheImage(){
		return new DisplayImageOptions.Builder().
				cacheInMemory(true).
				cacheOnDisk(true).
				build();
	}
	/**
	 * Loads the banners and the first dates for the current member.
	 */
	private class IndexTask extends AsyncTask<Void, Void, JsonRet<IndexData>> {

		@Override
		protected JsonRet<IndexData> doInBackground(Void... params) {
			JsonRet<IndexData> ret = null;
			try {
				// The member id is stored as text and parsed here, so a bad id, a missing member
				// or a network error all land in the catch.
				ret = JsonApi.index(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()));
			} catch (Exception e) {
				e.printStackTrace();

				// Cancelling makes the framework call onCancelled instead of onPostExecute, and
				// that clears the field and stops the spinner.
				cancel(true);
			}

			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<IndexData> result) {
			super.onPostExecute(result);

			// Cleared before anything else, so the next pull-down or resume can start a load.
			mIndexTask = null;
			refreshComplete();

			if (result != null) {
				// Code 0 means success, and any other code shows the server's message.
				if (result.getCode() == 0) {
					if (result.getData() != null) {
						// Stamps the list with the load time in milliseconds, which extractedTime
						// sends with each page request.
						mPullToRefreshListView.setTag(Long.valueOf(new java.util.Date().getTime()));

						List<Banner> bannerList = result.getData().getBannerList();
						// Each successful load replaces the banner adapter and restarts the
						// rotation.
						mBannerPagerAdapter = new BannerPagerAdapter(bannerList);
						mBannerPager.setAdapter(mBannerPagerAdapter);
						mBannerIndicator.setViewPager(mBannerPager);
						// Removing the pending post first keeps a single rotation loop when loads
						// repeat.
						mBannerPager.removeCallbacks(mBannerChgRunnable);
						mBannerPager.postDelayed(mBannerChgRunnable, BANNER_CHG_PERIOD);

						List<Date> dateList = result.getData().getDateList();
						// These dates are appended to the list that the reset step emptied.
						if (dateList != null && !dateList.isEmpty()) {
							mCollectAdapter.addAll(dateList);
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
			mIndexTask = null;
			refreshComplete();
		}

	}

	/**
	 * Holds a row's view references, looked up once per inflated row and reused for recycled rows
	 * through the row's tag.
	 */
	static class ViewHolder {
		
		ImageView mBannerIv;
		TextView mTitleTv;
		ImageView mAddFavIv;

		TextView mCreateTimeTv;
		TextView mHappenCityTv;
		TextView mDaysTv;
		TextView mVisitTv;
		ImageView mAvatarIv;
		ImageView circularImageView1;
		RelativeLayout ll_tm;
		TextView mAutherTv;
		
		ImageView mAddFavIv2;
		TextView mGoodNum;
	}

	/**
	 * Binds each Date to a collect_list_item row.
	 */
	public class CollectAdapter extends BaseAdapter<Date> {

		public CollectAdapter(Context context, List<Date> list) {
			super(context, list);
		}

		@Override
		protected View getConvertView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Views are inflated and looked up only for a new row. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.collect_list_item, null);
				holder = new ViewHolder();
				holder.ll_tm = (RelativeLayout) convertView.findViewById(R.id.ll_tm);
				holder.mBannerIv = (ImageView) convertView.findViewById(R.id.banner_iv);
				holder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
				holder.mAddFavIv = (ImageView) convertView.findViewById(R.id.add_fav_iv);

				holder.mCreateTimeTv = (TextView) convertView.findViewById(R.id.create_time_tv);
				holder.mHappenCityTv = (TextView) convertView.findViewById(R.id.happen_city_tv);
				holder.mDaysTv = (TextView) convertView.findViewById(R.id.days_tv);
				holder.mVisitTv = (TextView) convertView.findViewById(R.id.visit_tv);
				holder.mAvatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.mAutherTv = (TextView) convertView.findViewById(R.id.auther_tv);
				holder.mAddFavIv2 = (ImageView) convertView.findViewById(R.id.add_fav_iv2);
				holder.mGoodNum = (TextView) convertView.findViewById(R.id.good_num);
				holder.circularImageView1 = (ImageView) convertView.findViewById(R.id.circularImageView1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Alpha 35 of 255 keeps the overlay mostly transparent. It is set again on every bind.
			holder.ll_tm.getBackground().setAlpha(35);
			final Date date = (Date) getItem(position);
			
			ImageLoader.getInstance().displayImage("http://"+date.getBannerImg(),holder.mBannerIv,cacheImage());

			holder.mTitleTv.setText(date.getTitle());
			
			// good_type 0 shows the unpraised icon, and any other value shows the praised one.
			if(date.getGood_type()==0){
				holder.mAddFavIv.setImageResource(R.drawable.zan);
			}else{
				holder.mAddFavIv.setImageResource(R.drawable.zan2);
			}
			 // Each bind attaches a new listener that captures this row's date, so a recycled row
			 // acts on its current item.
			 holder.circularImageView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// good_type 0 means not yet praised: praise it, otherwise cancel the praise
						if(date.getGood_type()==0){
							 // The id is parsed from text. A new click replaces the field even
							 // while an earlier task may still be running.
							 mPraiseTask = new PraiseTask(getContext(),Integer.parseInt(date.getId().toString().trim()));
							 mPraiseTask.execute();
						}else{
							mCancelPraiseTask = new CancelPraiseTask(getContext(),Integer.parseInt(date.getId().toString().trim()));
							mCancelPraiseTask.execute();
						}	
					}
				});
			// createTime holds epoch milliseconds and is shown as yyyy.MM.dd.
			java.util.Date d=new java.util.Date(Long.parseLong(date.getCreateTime().toString().trim()));
			
			holder.mGoodNum.setText(date.getPraise());
			holder.mCreateTimeTv.setText(DateFormat.format("yyyy.MM.dd", d));
			holder.mHappenCityTv.setText(date.getHappenCityName());
			// ptype and ctype must be present because their names are read without a null check. A
			// null member shows no avatar and an empty author.
			holder.mDaysTv.setText(date.getPtype().getName());
			holder.mVisitTv.setText(date.getCtype().getName());
			ImageLoader.getInstance().displayImage(date.getMember()==null?null:date.getMember().getHead(),holder.mAvatarIv,cacheImage());
			holder.mAutherTv.setText(date.getMember()==null?"":date.getMember().getNickname());
			return convertView;
		}

		/**
		 * Reaching the last item loads nothing, because paging is driven only by pull-up.
		 */
		@Override
		protected void onLastItemVisible() {
		}

	}

	/**
	 * Fetches the page at mPageIndex. A non-empty page appends its rows and advances the index,
	 * and an empty page marks the end.
	 */
	public class GetPublicArticleListTask extends AsyncTask<Void, Void, JsonRet<List<Date>>> {

		@Override
		protected JsonRet<List<Date>> doInBackground(Void... params) {
			JsonRet<List<Date>> ret = null;
			try {
				ret = JsonApi.getPublicArticleList(mPageIndex, PAGE_SIZE, extractedTime());
			} catch (Exception e) {
				e.printStackTrace();

				cancel(true);
			}

			return ret;
		}

		/**
		 * Returns the last index-load time from the list view's tag, or null if no index load has
		 * succeeded yet.
		 */
		private Long extractedTime() {
			
			Long time= null;
			if(mPullToRefreshListView.getTag() != null){
				time=Long.parseLong(mPullToRefreshListView.getTag().toString());
			}
			
				return time;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<List<Date>> result) {
			super.onPostExecute(result);

			mGetPublicArticleListTask = null;
			refreshComplete();

			// With mPageIndex 2, a page of dates is appended and the next pull-up asks for page 3.
			// An empty page sets -1, so later pull-ups only show a toast.
			if (result != null) {
				if (result.getCode() == 0) {
					if (result.getData() != null) {
						List<Date> dateList = result.getData();
						if (dateList == null || dateList.isEmpty()) {
							mPageIndex = -1;
							Toaster.showShort(mContext, R.string.end_of_list);
						} else {
							mCollectAdapter.addAll(dateList);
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

			mGetPublicArticleListTask = null;
			refreshComplete();
		}

	}
	/**
	 * Holds the pending cancel-praise task, which is cleared when it finishes or is cancelled.
	 */
	CancelPraiseTask mCancelPraiseTask;
	/**
	 * Withdraws the current member's praise for one date and, on success, updates that row
	 * locally.
	 */
	public class CancelPraiseTask extends AsyncTask<Void, Void, JsonRet<Void>> {

		private Context mContext;

		private Integer mFavId;
		public CancelPraiseTask(Context context, Integer favid) {
			mContext = context;
			mFavId = favid;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;
			try {
				// Errors are only logged. The null result then leaves onPostExecute doing nothing
				// but clearing the field.
				ret = JsonApi.cancelPraise(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()), mFavId);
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
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			mCancelPraiseTask = null;
			if (result != null) {
				if (result.getCode() == 0) {
					Toaster.showShort(mContext, "取消点赞成功");
					Date date = new Date();
					date.setId(String.valueOf(mFavId));

					List<Date> datelist = mCollectAdapter.getList();
					// The lookup relies on Date.equals matching a probe that carries only the id. A
					// refresh may have dropped the row, and the reload already shows the change.
					int index = datelist.indexOf(date);
					if (index != -1) {
						datelist.get(index).setGood_type(0);
						// praise is kept as text, so it is parsed and written back one lower.
						datelist.get(index).setPraise(String.valueOf(Integer.parseInt(datelist.get(index).getPraise())-1));
						// A praise of "5" becomes "4", and the row redraws with the unpraised
						// icon, so its next click praises again.
						mCollectAdapter.notifyDataSetChanged(); 
					}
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
	 * Adds the current member's praise for one date and, on success, marks that row as praised.
	 */
	public class PraiseTask extends AsyncTask<Void, Void, JsonRet<Void>> {

		private Context mContext;

		private Integer mFavId;
		public PraiseTask(Context context, Integer favid) {
			mContext = context;
			mFavId = favid;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;
			try {
				// Errors are only logged, and the resulting null makes onPostExecute skip the
				// update.
				ret = JsonApi.datePraise(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()), mFavId);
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
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			mPraiseTask = null;
			if (result != null) {
				if (result.getCode() == 0) {
					Toaster.showShort(mContext, "点赞成功");
					Date date = new Date();
					date.setId(String.valueOf(mFavId));

					List<Date> datelist = mCollectAdapter.getList();
					int index = datelist.indexOf(date);
					if (index != -1) {
						// Any non-zero good_type counts as praised in getConvertView, so the row
						// shows the praised icon and its next click cancels.
						datelist.get(index).setGood_type(123);
						// The count goes up by one locally, with no reload.
						datelist.get(index).setPraise(String.valueOf(Integer.parseInt(datelist.get(index).getPraise())+1));
						// A praise of "5" becomes "6" before the row redraws.
						mCollectAdapter.notifyDataSetChanged(); 
					}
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
}
