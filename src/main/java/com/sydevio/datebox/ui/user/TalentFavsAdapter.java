/*
 * Adapter for the Talent entries the signed-in member follows. Each row shows a head image,
 * nickname, gender icon, city and fan count, and tapping its cancel icon starts a
 * CancelMemberFavsTask. That task calls JsonApi.cancelMemberFavs with the cached member's auth
 * token and id and the talent's id. On code 0 it removes the row through BaseAdapter.remove, which
 * also refreshes the list. mCancelMemberFavsTask is the single in-flight task: taps while it is
 * set are ignored, and it is cleared on completion or cancellation.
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
import com.sydevio.datebox.entity.Talent;
import com.sydevio.datebox.interfaces.json.JsonApi;
import com.sydevio.datebox.interfaces.json.JsonRet;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.sydevio.datebox.util.StringUtils;
import com.sydevio.datebox.util.Toaster;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class TalentFavsAdapter extends BaseAdapter<Talent>{

	/**
	 * 异步任务：取消会员对达人的关注
	 */
	private CancelMemberFavsTask mCancelMemberFavsTask;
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
				// Reads DateBoxApplication.sCachedCurrentMember, so a login must have set it
				// before any cancel is tapped.
				ret = JsonApi.cancelMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(), DateBoxApplication.sCachedCurrentMember.getId(), 1, mFavId);
			} catch (Exception e) {
				e.printStackTrace();
				// On an exception the task cancels itself, so onCancelled runs instead of
				// onPostExecute and no message is shown.
				cancel(true);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(final JsonRet<Void> ret) {
			super.onPostExecute(ret);
			mCancelMemberFavsTask = null;
			if (ret != null) {
				if (ret.getCode().intValue() == 0) {
					// mPosition is the position captured when the row was bound. For example,
					// cancelling row 2 of 4 drops item 2, and the former item 3 moves up to
					// position 2.
					TalentFavsAdapter.this.remove(mPosition.intValue());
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
	 * Shared by every row. It resets the ImageView before loading so a recycled row does not keep
	 * the previous head image, caches on disk, stretches the image to the view, decodes as RGB_565
	 * and fades in over 300 ms.
	 */
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

	public TalentFavsAdapter(Context context, List<Talent> datas) {
		super(context, datas);
	}

	@Override
	protected View getConvertView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled. A new row is inflated and its child views are stored in a ViewHolder
		// tag, while a reused row takes its holder from the tag; either way every field is rebound
		// below.
		if (convertView==null) {
			convertView = getInflater().inflate(R.layout.talent_favs_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mHeadIv = (ImageView) convertView.findViewById(R.id.head_iv);
			viewHolder.mNicknameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
			viewHolder.mGenderIv = (ImageView) convertView.findViewById(R.id.gender_iv);
			viewHolder.mLiveCityTv = (TextView) convertView.findViewById(R.id.live_city_tv);
			viewHolder.mFanTv = (TextView) convertView.findViewById(R.id.fan_tv);
			viewHolder.mCancelFavIv = (ImageView) convertView.findViewById(R.id.cancel_fav_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		final Talent talent = getItem(position);
		ImageLoader.getInstance().displayImage("http://" + talent.getHead(), viewHolder.mHeadIv, mOptions);
		viewHolder.mNicknameTv.setText(talent.getNickname());
		// Only genders "1" and "2" set an icon; for any other value the icon is left as it was.
		if ("1".equals(talent.getGender())) {
			viewHolder.mGenderIv.setImageResource(R.drawable.gender_male);
		} else if ("2".equals(talent.getGender())) {
			viewHolder.mGenderIv.setImageResource(R.drawable.gender_female);
		}
		viewHolder.mLiveCityTv.setText(getContext().getString(R.string.live_city, StringUtils.nullToEmpty(talent.getCityInfo())));
		viewHolder.mFanTv.setText(getContext().getString(R.string.fan, StringUtils.nullToEmpty(talent.getFan())));
		// A new listener is set on each bind so the tap uses this row's talent and position;
		// Integer.parseInt throws if the talent id is not numeric.
		viewHolder.mCancelFavIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelMemberFavsTask==null) {
					mCancelMemberFavsTask = new CancelMemberFavsTask(Integer.parseInt(talent.getId()), position);
					mCancelMemberFavsTask.execute();
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView mHeadIv;
		TextView mNicknameTv;
		ImageView mGenderIv;
		TextView mLiveCityTv;
		TextView mFanTv;
		ImageView mCancelFavIv;
	}

	/**
	 * The last-row hook does nothing here, so this list never loads more items.
	 */
	@Override
	protected void onLastItemVisible() {
	}

}
