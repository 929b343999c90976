/*
 * Shows a paged list of albums for the category id passed as the "topcid" string extra; tapping an
 * album opens InAlbumActivity. A delayed first load and each pull-to-refresh run GetTopAllTask,
 * which reads the shared mPageIndex, appends the page to TopAllAdapter and advances or ends
 * paging. mGetTopAllTask is non-null only while a load runs, which keeps loads from overlapping.
 */
package com.sydevio.datebox.ui.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseActionBarActivity;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.util.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class InTopAllActivity extends BaseActionBarActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private static final int FIRST_PAGE = 1;
	private static final int PAGE_SIZE = 10;
	/**
	 * Starts at page 1, goes up by one per non-empty page, and becomes -1 after an empty page to
	 * mark the end.
	 */
	private int mPageIndex = FIRST_PAGE;

	private ListView mTopAll;
	TopAllAdapter mTopAllAdapter;
	GetTopAllTask mGetTopAllTask;

	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Category id kept as text and parsed to an int each time a task is built; it is null when the
	 * extra is missing.
	 */
	private String topcid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_all);

		if (getIntent() != null) {
			topcid = getIntent().getStringExtra("topcid");
		}
		setUpView();
		setUpData();
	}

	private void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_action_back);
		actionBar.setHomeButtonEnabled(true);
		TextView titleTv = (TextView) getLayoutInflater().inflate(
				R.layout.custom_title_text, null);
		// The title is a fixed string, not taken from the intent.
		titleTv.setText("专辑");
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleTv, lp);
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

	private void setUpView() {
		setUpActionBar();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.all_pull_refresh_list);
		mPullToRefreshListView.setOnRefreshListener(this);

		mTopAll = mPullToRefreshListView.getRefreshableView(); // ListView

		mTopAllAdapter = new TopAllAdapter(mContext, null);
		// Set through the pull-to-refresh wrapper, which passes it on to its inner ListView.
		mPullToRefreshListView.setAdapter(mTopAllAdapter);

		mTopAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the album's id as "topic" and its name as "topname" to the album screen.
				Intent intent = new Intent(mContext, InAlbumActivity.class);
				intent.putExtra("topic", mTopAllAdapter.getList().get(position - 1)
						.getId());
				intent.putExtra("topname", mTopAllAdapter.getList()
						.get(position - 1).getName());
				startActivity(intent);
				// 'position' begins from 1.
			}
		});
	}

	/**
	 * Always schedules the first load after one second; getTopAllList then skips it when no
	 * category id was given.
	 */
	private void setUpData() {
		mPullToRefreshListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				getTopAllList(topcid);
			}
		}, 1000);
	}

	/**
	 * Loads only when a category id exists and no task is running, so repeated calls during a load
	 * do nothing.
	 */
	private void getTopAllList(String topcid) {
		if (topcid != null) {
			if (mGetTopAllTask == null) {
				mGetTopAllTask = new GetTopAllTask(Integer.parseInt(topcid
						.toString().trim()));
				mGetTopAllTask.execute();
			}
		}
	}

	/**
	 * Parses topcid without a null check, so it expects the id to be set. After the end is reached
	 * it only stops the spinner and shows a toast.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (mPageIndex != -1) {

			if (mGetTopAllTask == null) {
				mGetTopAllTask = new GetTopAllTask(Integer.parseInt(topcid.toString().trim()));
				mGetTopAllTask.execute();
			}
		} else {
			refreshComplete();
			Toaster.showShort(mContext, R.string.end_of_list);
		}
	}

	private void refreshComplete() {
		mPullToRefreshListView.post(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Fetches one page of albums of the given type, reading mPageIndex when it starts in the
	 * background.
	 */
	public class GetTopAllTask extends
			AsyncTask<Void, Void, JsonRet<List<Date>>> {

		private Integer pid;

		public GetTopAllTask(Integer pid) {
			this.pid = pid;
		}

		@Override
		protected JsonRet<List<Date>> doInBackground(Void... params) {

			JsonRet<List<Date>> ret = null;
			try {
				// On any exception the task cancels itself, so onCancelled runs instead of
				// onPostExecute.
				ret = JsonApi.getEngagementType(pid, mPageIndex, PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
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
			// Cleared before the result is handled, so the next pull can start a new task.
			mGetTopAllTask = null;
			refreshComplete();

			if (result != null) {
				if (result.getCode() == 0) {
					List<Date> dateList = result.getData();
					// Example: after pages 1 and 2 come back with rows, mPageIndex is 3. An empty
					// page 3 sets it to -1.
					if (dateList != null && !dateList.isEmpty()) {
						mTopAllAdapter.addAll(dateList);
						mPageIndex++;
					} else {
						mPageIndex = -1;// End of list.
						Toaster.showShort(mContext, R.string.end_of_list);
					}

				} else {
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetTopAllTask = null;

			refreshComplete();
		}
	}

	/**
	 * Binds each album row's image and name. The view fields point at the row being bound in the
	 * current call.
	 */
	public class TopAllAdapter extends BaseAdapter<Date> {

		private ImageView mImageIv;
		private TextView mNameTv;

		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		public TopAllAdapter(Context context, List<Date> list) {
			super(context, list);
		}

		@Override
		protected View getConvertView(int position, View convertView,
				ViewGroup parent) {
			// Only the inflation is skipped for a recycled row; its two child views are looked up
			// again on every call.
			if (convertView == null) {
				convertView = getInflater().inflate(
						R.layout.category_all_item, null);
			}
				mImageIv = (ImageView) convertView
						.findViewById(R.id.all_shpeimgview);
				mNameTv = (TextView) convertView.findViewById(R.id.all_name);

			Date date = (Date) getItem(position);
			ImageLoader.getInstance().displayImage(
					"http://" + date.getImage(),
					mImageIv, mOptions);
			mNameTv.setText(date.getName());

			return convertView;
		}

		@Override
		protected void onLastItemVisible() {
		}

	}

}
