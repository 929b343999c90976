/*
 * Binds a list of Date records into collect_list_item rows and lets the user toggle a like on each
 * row. Tapping the like icon starts a PraiseTask or a CancelPraiseTask, depending on the row's
 * good_type. That task calls JsonApi off the main thread with the cached current member's id and
 * the row id. On a zero result code, it finds the matching list entry, flips its good_type and
 * redraws the list. mPraiseTask and mCancelPraiseTask hold the running task and are cleared when
 * it finishes or is cancelled.
 */
package com.sydevio.datebox.ui.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevio.datebox.DateBoxApplication;
import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Date;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.util.Toaster;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class CollectAdapter2 extends BaseAdapter<Date>
{

	CollectAdapter2 mCollectAdapter;
	/**
	 * Set when a like tap starts a task and reset to null in onPostExecute or onCancelled; a new
	 * tap replaces it without checking for one in flight.
	 */
	public PraiseTask mPraiseTask;
	CancelPraiseTask mCancelPraiseTask;

	public class PraiseTask extends
	        AsyncTask<Void, Void, JsonRet<Void>>
	{
		private Context mContext;
        private Integer mFavId;
        private Integer mPosition;

        public PraiseTask(Context context, Integer favid)
        {
            mContext = context;
            mFavId = favid;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params)
		{
			// Stays null if the call throws, so the cancel below covers a non-numeric member or
			// row id as well as network errors.
			JsonRet<Void> jsonRet = null;
			try
			{
				jsonRet = JsonApi.datePraise(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()), this.mFavId);
			} catch (Exception e)
			{
				e.printStackTrace();
				// AsyncTask then runs onCancelled instead of onPostExecute, so no toast appears on
				// failure.
				this.cancel(true);
			}

			return jsonRet;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<Void> jsonRet)
		{
			super.onPostExecute(jsonRet);

			mPraiseTask = null;

			if (jsonRet != null)
			{
				// 点赞成功
				if (jsonRet.getCode() == 0) {
					Toaster.showShort(mContext, "点赞成功");
					// A probe holding only the id is matched through Date.equals by indexOf, so
					// the row's other fields need not be known.
					Date date = new Date();
					date.setId(String.valueOf(mFavId));
					int index = getList().indexOf(date);
					if (index != -1) {
						// The change is made locally rather than by reloading, so the icon flips
						// at once; a row removed meanwhile gives -1 and is left alone.
						getList().get(index).setGood_type(1);
						notifyDataSetChanged();
					}
				} else
				{
					Toaster.showShort(mContext, jsonRet.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			mPraiseTask = null;
		}
	}
	
	public CollectAdapter2(Context context, List<Date> datas)
	{
		super(context, datas);
	}

	@Override
	protected View getConvertView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// View-holder pattern: findViewById runs only when a row is inflated, and recycled rows
		// reuse the cached references from the tag.
		if (convertView == null)
		{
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
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 45 out of 255 leaves the row background about 18% opaque.
		holder.ll_tm.getBackground().setAlpha(45);  //0~255透明度值

		final Date date = (Date) getItem(position);

		ImageLoader.getInstance().displayImage("http://" + date.getBannerImg(), holder.mBannerIv, cacheImage());
		holder.mTitleTv.setText(date.getTitle());
		
		// A good_type of 0 means not liked; any other value shows the liked icon and makes the
		// next tap cancel.
		if (date.getGood_type() == 0)
		{	
			holder.mAddFavIv.setImageResource(R.drawable.zan);
		}else
		{
			holder.mAddFavIv.setImageResource(R.drawable.zan2);
		}
		
		// The listener is reattached on every bind, so a recycled row acts on the item at its
		// current position and not on an earlier one.
		holder.mAddFavIv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (date.getGood_type() == 0) {
					mPraiseTask = new PraiseTask(getContext(), Integer.parseInt(date.getId().toString().trim()));
					mPraiseTask.execute();
				}else {
					mCancelPraiseTask = new CancelPraiseTask(getContext(), Integer.parseInt(date.getId().toString().trim()));
					mCancelPraiseTask.execute();
				}
				 
			}
		});
		
		// createTime holds epoch milliseconds as text; a non-numeric value throws
		// NumberFormatException and fails the whole row.
		java.util.Date d = new java.util.Date(Long.parseLong(date.getCreateTime().toString().trim()));

		holder.mCreateTimeTv.setText(DateFormat.format("yyyy.MM.dd", d));
		holder.mHappenCityTv.setText(date.getHappenCityName());
		holder.mDaysTv.setText(getContext().getString(R.string.days, date.getDays()));
		holder.mVisitTv.setText(getContext().getString(R.string.visit, date.getVisit()));
		// A missing member gives a null image URL and an empty author name instead of a
		// NullPointerException.
		ImageLoader.getInstance().displayImage(date.getMember() == null ? null : date.getMember().getHead(), holder.mAvatarIv, cacheImage());
		holder.mAutherTv.setText(date.getMember() == null ? "" : date.getMember().getNickname());

		return convertView;
	}

	@Override
	protected void onLastItemVisible()
	{

	}
	
	/**
	 * Mirror of PraiseTask that calls cancelPraise and sets good_type back to 0 on success.
	 */
	public class CancelPraiseTask extends
	        AsyncTask<Void, Void, JsonRet<Void>>
	{
		
		private Context mContext;
        private Integer mFavId;

        public CancelPraiseTask(Context context, Integer favid)
        {
            mContext = context;
            mFavId = favid;
		}


		@Override
		protected JsonRet<Void> doInBackground(Void... params)
		{
			JsonRet<Void> jsonRet = null;
			try
			{
				jsonRet = JsonApi.cancelPraise(Integer.parseInt(DateBoxApplication.sCachedCurrentMember.getId()), this.mFavId);
			} catch (Exception e)
			{
				e.printStackTrace();
				this.cancel(true);
			}

			return jsonRet;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<Void> jsonRet)
		{
			super.onPostExecute(jsonRet);

			mCancelPraiseTask = null;

			if (jsonRet != null)
			{
				// 取消点赞成功
				if (jsonRet.getCode() == 0) {
					Toaster.showShort(mContext,"取消点赞成功");
					Date date = new Date();
					date.setId(String.valueOf(mFavId));
					int index = getList().indexOf(date);
					if (index != -1) {
						getList().get(index).setGood_type(0);
						notifyDataSetChanged();
					}
				} else
				{
					Toaster.showShort(mContext,jsonRet.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			mCancelPraiseTask = null;
		}
	}
	
	/**
	 * A new options object is built on each call; both memory and disk caching are enabled, so
	 * banners and avatars reload from cache on scroll.
	 */
	static DisplayImageOptions cacheImage()
	{
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	static class ViewHolder
	{
		ImageView mBannerIv;
		TextView mTitleTv;
		ImageView mAddFavIv;
		TextView mCreateTimeTv;
		TextView mHappenCityTv;
		TextView mDaysTv;
		TextView mVisitTv;
		ImageView mAvatarIv;
		TextView mAutherTv;
		RelativeLayout ll_tm;
	}
}
