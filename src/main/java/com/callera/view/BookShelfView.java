/*
 * A plain GridView whose attribute constructor lets layouts declare it in XML.
 */
package com.callera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 书架的网格。
 */
public class BookShelfView extends GridView {
	public BookShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
