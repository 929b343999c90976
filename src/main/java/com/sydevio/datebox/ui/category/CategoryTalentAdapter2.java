/*
 * Binds a list of Talent rows and lets each row's icon add or remove that talent as a favorite
 * through background requests. getConvertView reuses row views through a ViewHolder kept in the
 * view's tag. On a tap it starts AddMemberFavsTask when the talent's collect type is 0, or
 * CancelMemberFavsTask otherwise. Each task calls JsonApi with the cached current member's token
 * and id. On result code 0 it finds the matching Talent in this adapter's list, updates its
 * collect type and calls notifyDataSetChanged, so the icon and the next tap's action both flip.
 */
package com.sydevio.datebox.ui.category;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.List;

public class CategoryTalentAdapter2 extends BaseAdapter<Talent> {
	DisplayImageOptions mOptions;
	public AddMemberFavsTask mAddMemberFavsTask;
	public CancelMemberFavsTask mCancelMemberFavsTask;
	/**
	 * Gives the inner task classes a handle to this adapter, so their callbacks can reach its list
	 * and refresh it.
	 */
	CategoryTalentAdapter2 mCategoryTalentAdapter = this;

	public CategoryTalentAdapter2(Context context, List<Talent> list) {
		super(context, list);
	}

	@Override
	protected void onLastItemVisible() {}

	static class ViewHolder {
		LinearLayout mDatell;
		ImageView mHeadIv;
		TextView mNicknameTv;
		ImageView mGenderIv;
		TextView mLiveCityTv;
		TextView mFanTv;
		ImageView mAddFavIv;
	}

	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.category_talent_list_item, null);
			holder = new ViewHolder();
			holder.mHeadIv = (ImageView)convertView.findViewById(R.id.head_iv);
			holder.mNicknameTv = (TextView)convertView.findViewById(R.id.nickname_tv);
			holder.mGenderIv = (ImageView)convertView.findViewById(R.id.gender_iv);
			holder.mLiveCityTv = (TextView)convertView.findViewById(R.id.live_city_tv);
			holder.mFanTv = (TextView)convertView.findViewById(R.id.fan_tv);
			holder.mAddFavIv = (ImageView)convertView.findViewById(R.id.add_fav_iv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final Talent talent = (Talent)getItem(position);
		ImageLoader.getInstance().displayImage("http://" + talent.getHead(), holder.mHeadIv, mOptions);

		holder.mNicknameTv.setText(talent.getNickname());

		// Gender "1" shows the male icon and "2" the female icon. Any other value, null included,
		// clears the image so a recycled row keeps no stale icon.
		if ("1".equals(talent.getGender())) { // 男
			holder.mGenderIv.setImageResource(R.drawable.gender_male);
		} else if ("2".equals(talent.getGender())) { // 女
			holder.mGenderIv.setImageResource(R.drawable.gender_female);
		} else {
			holder.mGenderIv.setImageDrawable(null);
		}
		holder.mLiveCityTv.setText(getContext().getString(R.string.live_city, StringUtils.nullToEmpty(talent.getCityInfo())));
		holder.mFanTv.setText(getContext().getString(R.string.fan, StringUtils.nullToEmpty(talent.getFan())));

		// Collect type 0 shows the follow icon, and any other value shows the cancel icon.
		if (talent.getCollectType() == 0) {
			holder.mAddFavIv.setImageResource(R.drawable.gz);
		} else {
			holder.mAddFavIv.setImageResource(R.drawable.qxgz);
		}
		// The listener is set again on every bind so it holds this row's talent, not the talent
		// the recycled view showed before. It reads the collect type at click time, so once a task
		// has updated it, the same row switches action.
		holder.mAddFavIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (talent.getCollectType() == 0) {
					// The id string is trimmed and parsed, so " 42 " becomes 42. An id that is not
					// numeric throws NumberFormatException here on the UI thread.
					new AddMemberFavsTask(Integer.parseInt(talent.getId().toString().trim()), getContext()).execute();
				} else {
					// No row position is passed; on success the task finds the row by id.
					new CancelMemberFavsTask(Integer.parseInt(talent.getId().toString().trim()), null, getContext()).execute();
				}
			}
		});
		return convertView;
	}

	/**
	 * Sends an add-favorite request for one id off the UI thread and, on success, marks the
	 * matching talent as collected.
	 */
	public class AddMemberFavsTask extends AsyncTask<Void, Void, JsonRet<Void>> {

		private Integer mFavId;
		private Context mContext;

		public AddMemberFavsTask(Integer favId, Context context) {
			mFavId = favId;
			mContext = context;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> result = null;
			try {
				// Uses the statically cached current member, and any exception thrown while
				// building or sending the request is caught below.
				result = JsonApi.addMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(), DateBoxApplication.sCachedCurrentMember.getId(),
						1, mFavId);
			} catch (Exception e) {
				e.printStackTrace();
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a
				// failed request shows no message and changes no row.
				cancel(true);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			mAddMemberFavsTask = null;
			if (result != null) {
				if (result.getCode() == 0) {
					Toaster.showShort(mContext, "收藏成功");
					Talent talent = new Talent();
					talent.setId(String.valueOf(mFavId));
					List<Talent> list = mCategoryTalentAdapter.getList();
					// The row is found through a probe Talent that carries only the id, so the
					// match depends on how Talent's equals compares.
					int index = list.indexOf(talent);
					// Any nonzero collect type switches the row to the cancel icon and sends its
					// next tap to CancelMemberFavsTask.
					list.get(index).setCollectType(123);
					mCategoryTalentAdapter.notifyDataSetChanged();

				} else {
					// A nonzero code shows the server's message and leaves the list unchanged.
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mAddMemberFavsTask = null;
		}
	}

	/**
	 * Works like AddMemberFavsTask but for removal: it sends the same arguments to
	 * cancelMemberFavs and, on success, resets the matching talent's collect type to 0.
	 */
	public class CancelMemberFavsTask extends AsyncTask<Void, Void, JsonRet<Void>> {

		private Integer mPosition;
		private Integer mFavId;
		private Context mContext;

		public CancelMemberFavsTask(Integer favId, Integer position, Context context) {
			mFavId = favId;
			mPosition = position;
			mContext = context;
		}

		@Override
		protected JsonRet<Void> doInBackground(Void... params) {
			JsonRet<Void> result = null;
			try {
				result = JsonApi.cancelMemberFavs(DateBoxApplication.sCachedCurrentMember.getAuthToken(), DateBoxApplication.sCachedCurrentMember.getId(),
						1, mFavId);
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JsonRet<Void> result) {
			super.onPostExecute(result);
			mCancelMemberFavsTask = null;
			if (result != null) {
				if (result.getCode() == 0) {
					Toaster.showShort(mContext, "取消收藏成功！");
					Talent talent = new Talent();
					talent.setId(String.valueOf(mFavId));
					List<Talent> list = mCategoryTalentAdapter.getList();
					int index = list.indexOf(talent);
					// Collect type 0 brings back the follow icon and makes the next tap add the
					// favorite again.
					list.get(index).setCollectType(0);
					mCategoryTalentAdapter.notifyDataSetChanged();
				} else {
					Toaster.showShort(mContext, result.getMsg());
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCancelMemberFavsTask = null;
		}
	}
}
