/*
 * Serves rows straight from the caller's list and hands every row view to the subclass's bindView;
 * add is the one method here that changes the list and also refreshes the view.
 */
package com.example.quanzhilongbiaoqingbao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list that the caller shares; subclasses draw each row in bindView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> list;
	protected LayoutInflater mInflater;
	protected Context mContext;

	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		// The reference is kept, not copied, so changes the caller makes to this list show only
		// after notifyDataSetChanged.
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends one item and refreshes the view.
	 */
	public void add(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when items are inserted ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
