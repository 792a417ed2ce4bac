/*
 * Fills a bookshelf row from a CBook as stored locally, reading the cover from the file path in
 * its local cover field rather than from the network.
 */
package com.callera.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callera.xml.classtable.CBook;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**
 * 书架上的一本书：封面和书名。
 */
public class AdapterBookshelf extends AdapterBase<CBook> {
	public AdapterBookshelf(Context context, List<CBook> data) {
		super(context, data, R.layout.item_bookshelf);
	}

	/**
	 * A missing or unreadable cover file makes decodeFile return null, which leaves the cover slot
	 * empty.
	 */
	@Override
	protected void bindView(View view, CBook item) {
		((ImageView) view.findViewById(R.id.imgShelfCover)).setImageBitmap(BitmapFactory.decodeFile(item.getLocalCover()));
		((TextView) view.findViewById(R.id.txtShelfName)).setText(item.getBookName());
	}
}
