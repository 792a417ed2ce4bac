/*
 * Shows each class in the class list by its name alone; the class ID stays on the CClass item that
 * getItem returns for the row.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.callera.xml.classtable.CClass;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**
 * 分类列表的一项：分类名。
 */
public class AdapterClass extends AdapterBase<CClass> {
	public AdapterClass(Context context, List<CClass> data) {
		super(context, data, R.layout.item_class);
	}

	@Override
	protected void bindView(View view, CClass item) {
		((TextView) view.findViewById(R.id.txtClassName)).setText(item.getClassName());
	}
}
