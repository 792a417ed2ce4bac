/*
 * Shows each author row by name only; the author ID and the Num field stay on the CAuthor item
 * that getItem returns.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.callera.xml.classtable.CAuthor;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**
 * 作者列表的一项：作者名。
 */
public class AdapterListAuthor extends AdapterBase<CAuthor> {
	public AdapterListAuthor(Context context, List<CAuthor> data) {
		super(context, data, R.layout.item_author);
	}

	@Override
	protected void bindView(View view, CAuthor item) {
		((TextView) view.findViewById(R.id.txtAuthorName)).setText(item.getAuthorName());
	}
}
