/*
 * Shared base for the list adapters. It holds a list and a row layout, and reports zero rows while
 * the list is null. It inflates the layout only when the ListView offers no recycled row, then
 * hands each row view and its item to the subclass's bindView.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 各列表适配器的共同部分：列表为 null 时不显示任何项，每项用 layout 布局，由 bindView 填写。
 */
public abstract class AdapterBase<T> extends BaseAdapter {
	private Context context;
	private List<T> data;
	private int layout;

	public AdapterBase(Context context, List<T> data, int layout) {
		this.context = context;
		this.data = data;
		this.layout = layout;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		// bindView must set every widget it owns, because a recycled row still shows the previous
		// item's values.
		bindView(convertView, data.get(position));
		return convertView;
	}

	protected abstract void bindView(View view, T item);
}
