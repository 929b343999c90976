/*
 * Shows the member's favourited Date items as list rows with an image, title, author and city, and
 * a cancel icon that removes the favourite. A click on the icon starts a CancelMemberFavsTask,
 * which sends the cancel request off the UI thread and removes the row when the server answers
 * with code 0. The adapter-level field mCancelMemberFavsTask lets only one cancel request run at a
 * time. The task clears that field when it finishes or is cancelled.
 */
package com.sydevio.datebox.ui.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DateFavsAdapter extends BaseAdapter<Date>{
	
	/**
	 * 异步任务：取消会员对约会的收藏
	 */
	private CancelMemberFavsTask mCancelMemberFavsTask;
	/**
	 * Holds the favourite id and the list position captured when the row was bound, so the row to
	 * remove is fixed at click time.
	 */
	public class CancelMemberFavsTask extends AsyncTask<Void, Void, JsonRet<Void>> {
		private Integer mFavId;
		private Integer mPosition;
		public CancelMemberFavsTask(Integer favId, Integer position) {
			mFavId = favId;
			mPosition = position;
		}
    	@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> ret = null;
			try {
				// Sends the cached member's token and id, the constant 2 and the favourite id. On
				// any exception, cancel(true) makes onCancelled run instead of onPostExecute,
				// which still clears the guard field.
				ret = JsonApi.cancelMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(), DateBoxApplication.sCachedCurrentMember.getId(), 2, mFavId);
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
    	protected void onPostExecute(final JsonRet<Void> ret) {
			super.onPostExecute(ret);
			// Cleared before the result is checked, so another cancel can start whether this one
			// succeeded or not.
			mCancelMemberFavsTask = null;
			if (ret != null) {
				if (ret.getCode() == 0) {
					// Code 0 means success and the row at the captured position is removed. Any
					// other code shows the server's message instead.
					DateFavsAdapter.this.remove(mPosition.intValue());
				} else {
					Toaster.showShort(getContext(), ret.getMsg());
				}
			} 
		}

    	@Override
		protected void onCancelled() {
			super.onCancelled();
			mCancelMemberFavsTask = null;
		}
	}
	
	/**
	 * resetViewBeforeLoading stops a recycled row from showing the previous item's picture while
	 * the new one loads. RGB_565 uses 2 bytes per pixel, and the fade-in lasts 300 ms.
	 */
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

	public DateFavsAdapter(Context context, List<Date> datas) {
		super(context, datas);
	}

	@Override
	protected View getConvertView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and kept in the tag. Recycled rows skip
		// findViewById.
		if (convertView==null) {
			convertView = getInflater().inflate(R.layout.user_date_favs_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mSmallImgIv = (ImageView) convertView.findViewById(R.id.small_img_iv);
			viewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
			viewHolder.mCancelFavIv = (ImageView) convertView.findViewById(R.id.cancel_fav_iv);
			viewHolder.title_city = (TextView) convertView.findViewById(R.id.title_city);
			viewHolder.title_name = (TextView) convertView.findViewById(R.id.title_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		final Date date = getItem(position);
		ImageLoader.getInstance().displayImage("http://" + date.getSmallImg(), viewHolder.mSmallImgIv, mOptions);
		viewHolder.mTitleTv.setText(date.getTitle());
		viewHolder.title_name.setText(date.getAuthor());
		viewHolder.title_city.setText(date.getCity_info());
		// The listener is replaced on every bind, so a recycled view acts on the item and position
		// it currently shows.
		viewHolder.mCancelFavIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while a cancel request is running. getId must hold a decimal
				// string, or parseInt throws.
				if (mCancelMemberFavsTask==null) {
					mCancelMemberFavsTask = new CancelMemberFavsTask(Integer.parseInt(date.getId()), position);
					mCancelMemberFavsTask.execute();
				}
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		ImageView mSmallImgIv;
		TextView mTitleTv;
		TextView title_city;
		TextView title_name;
		ImageView mCancelFavIv;
		
	}
	
	/**
	 * Empty, so reaching the end of the list loads nothing more.
	 */
	@Override
	protected void onLastItemVisible() {
		// 不需要添加，隐藏之
	}

}
