/*
 * Generic list adapter that holds a mutable item list and a LayoutInflater. Every mutator changes
 * the list and then calls notifyDataSetChanged so bound rows refresh. Subclasses build rows in
 * getConvertView, and getView calls onLastItemVisible whenever the final row is bound.
 */
package com.sydevio.datebox.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	private final Context mContext;

	private final LayoutInflater mInflater;

	private List<T> mList;

	public BaseAdapter(Context context, List<T> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList, so getCount returns 0 instead of throwing. A
		// non-null list is kept as the same object, so changes made through the caller's reference
		// show up here.
		mList = list != null ? list : new ArrayList<T>();
	}

	public Context getContext() {
		return mContext;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public List<T> getList() {
		return mList;
	}

	public void addAll(Collection<? extends T> items) {
		mList.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	public void removeAll(Collection<?> items) {
		mList.removeAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getConvertView(position, convertView, parent);
		// With 5 items this fires when position 4 is bound, and fires again each time that last
		// row is bound after scrolling.
		if (position == getCount() - 1) {
			onLastItemVisible();
		}
		return view;
	}

	protected abstract View getConvertView(int position, View convertView, ViewGroup parent);

	protected abstract void onLastItemVisible();

}
