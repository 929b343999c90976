/*
 * Shows topics as image tiles in a RecyclerView and reports taps through an optional
 * OnItemClickListener, passing the tapped position. getItemCount and onBindViewHolder both read
 * the list held by setList. setList calls no notify method itself.
 */
package com.sydevio.datebox.ui.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Topic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryTopicAdapter extends RecyclerView.Adapter<CategoryTopicAdapter.ViewHolder> {
	private List<Topic> mList;
	private LayoutInflater mInflater;
	CategoryTopicAdapter mCategoryTopicAdapter;

	/**
	 * A null list is replaced by a new empty ArrayList, so getItemCount returns 0 instead of
	 * throwing.
	 */
	public void setList(List<Topic> list) {
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Topic>();
		}
	}

	public List<Topic> getList() {
		return mList;
	}

	public CategoryTopicAdapter(Context context, List<Topic> list) {
		mInflater = LayoutInflater.from(context);
		setList(list);
	}

	public static interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public CategoryTopicAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.category_topic_recycler_item, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(CategoryTopicAdapter.ViewHolder holder, final int position) {

		// The position is captured when the row is bound and passed to the listener as it stands.
		// If no listener is set, a tap does nothing.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}

		});

		Topic topic = getList().get(position);
		ImageLoader.getInstance().displayImage("http://" + topic.getImage(), holder.mCategoryTopicIv,
				new DisplayImageOptions.Builder().cacheOnDisk(true).build());

	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView mCategoryTopicIv;

		public ViewHolder(View view) {
			super(view);
			mCategoryTopicIv = (ImageView)view.findViewById(R.id.category_topic_iv);
		}
	}
}
