/*
 * Only shows the file name and byte length of the BookPath extra; it never opens the book.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for the FBReader e-book reader, which no registry serves: it shows which book it was
 * asked to open (the file in the "BookPath" extra), with its name and size.
 */
public class FBReader extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File book = new File(getIntent().getStringExtra("BookPath"));
		TextView text = new TextView(this);
		text.setText(book.getName() + " (" + book.length() + " bytes)");
		setContentView(text);
	}
}
