/*
 * Fills a comment row with the commenter, the publish date and the text of a CComment.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.callera.xml.classtable.CComment;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**
 * 评论列表的一项：用户、时间和内容。
 */
public class AdapterComment extends AdapterBase<CComment> {
	public AdapterComment(Context context, List<CComment> data) {
		super(context, data, R.layout.item_comment);
	}

	/**
	 * Every T in the date string becomes a space, which splits an ISO-style date-time into its
	 * date and time parts for display.
	 */
	@Override
	protected void bindView(View view, CComment item) {
		((TextView) view.findViewById(R.id.txtUserName)).setText(item.getUserName());
		((TextView) view.findViewById(R.id.txtPubDate)).setText(item.getPubDate().replace("T", " "));
		((TextView) view.findViewById(R.id.txtComment)).setText(item.getComment());
	}
}
