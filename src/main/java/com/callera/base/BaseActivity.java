/*
 * Lets screens set the title text; call it only after setContentView has loaded a layout holding
 * txtTitle.
 */
package com.callera.base;

import android.app.Activity;
import android.widget.TextView;

import com.goldenlibrary.bookshelf.wubaidaojcj.R;

/**
 * 各页面的基类，页面布局的标题栏（NavBar）中有 txtTitle。
 */
public class BaseActivity extends Activity {
	public void setBarTitle(String title) {
		((TextView) findViewById(R.id.txtTitle)).setText(title);
	}
}
