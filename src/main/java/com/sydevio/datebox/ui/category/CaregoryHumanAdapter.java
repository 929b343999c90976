/*
 * Shows a horizontal strip of people, each row a remotely loaded picture with a name underneath.
 * The fragment creates it with no list, fills it later through setList, and then calls
 * notifyDataSetChanged. Row taps go to the one listener set through setOnItemClickListener.
 */
package com.sydevio.datebox.ui.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.Human;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CaregoryHumanAdapter extends	RecyclerView.Adapter<CaregoryHumanAdapter.ViewHolder> {
	CaregoryHumanAdapter mCaregoryHumanAdapter;
	 private List<Human> mList;
	 private LayoutInflater mInflater;

	  /**
	   * A null list becomes an empty list, so getItemCount and onBindViewHolder never meet a null
	   * mList.
	   */
	  public void setList(List<Human> list) {
			if (list != null) {
				mList = list;
			} else {
				mList = new ArrayList<Human>();
			}
		}

		public List<Human> getList() {
			return mList;
		}
		
	public CaregoryHumanAdapter(Context context, List<Human> list) {
		mInflater = LayoutInflater.from(context);
		setList(list);
	}

	public static interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(
			OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new ViewHolder(mInflater.inflate(
				R.layout.fragment_category_human_item, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		// The listener keeps the position from this bind, and it is checked for null only when the
		// tap comes, so a listener set after binding still receives taps.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}

			}
		});
		Human human = getList().get(position);
		ImageLoader.getInstance().displayImage(
						"http://" + human.getImage(), viewHolder.y_img, new DisplayImageOptions.Builder().cacheOnDisk(true).build());
		viewHolder.y_text.setText(human.getName());

	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView y_img;
		TextView y_text;
		public ViewHolder(View itemView) {
			super(itemView);
			y_img = (ImageView) itemView.findViewById(R.id.y_img);
			y_text = (TextView) itemView.findViewById(R.id.y_text);
		}
	}


}
