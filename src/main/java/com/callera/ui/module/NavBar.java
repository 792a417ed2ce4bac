/*
 * A plain LinearLayout; the two-argument constructor lets layouts inflate it from XML.
 */
package com.callera.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 页面顶部的标题栏：返回按钮、标题和搜索按钮。
 */
public class NavBar extends LinearLayout {
	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
