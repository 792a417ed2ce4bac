/*
 * Fills a book-list row with a CList's title and author; search results and the paged author and
 * class book lists all come back from GetData as CList rows.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.callera.xml.classtable.CList;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**
 * 书籍列表的一项：书名和作者。
 */
public class AdapterList extends AdapterBase<CList> {
	public AdapterList(Context context, List<CList> data) {
		super(context, data, R.layout.item_list);
	}

	@Override
	protected void bindView(View view, CList item) {
		((TextView) view.findViewById(R.id.txtBookName)).setText(item.getBookName());
		((TextView) view.findViewById(R.id.txtAuthorName)).setText(item.getAuthorName());
	}
}
