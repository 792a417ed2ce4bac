/*
 * Searches books by keyword. The button trims the input, refuses an empty one with a toast, and
 * runs SearchTask. SearchTask fetches CList rows off the main thread, then swaps in a new
 * AdapterList. The data field is the list behind the current adapter, so a tapped position indexes
 * it directly; the tap stores that book's ID in the shared preferences and opens Book.
 */
package com.callera.bookshelf;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.callera.adapter.AdapterList;
import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.xml.classtable.CList;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**<p><b>搜索</b>：书名或作者含关键字的书，点击打开书籍详情。
 */
public class Search extends BaseActivity {
	private EditText txtKeyword;
	private ListView lvResult;
	private List<CList> data;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		setBarTitle("搜索");
		txtKeyword = (EditText) findViewById(R.id.txtKeyword);
		lvResult = (ListView) findViewById(R.id.lvResult);
		findViewById(R.id.btnGo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword = txtKeyword.getText().toString().trim();
				if (keyword.equals("")) {
					Toast.makeText(Search.this, "请输入关键字", Toast.LENGTH_SHORT).show();
					return;
				}
				new SearchTask().execute(keyword);
			}
		});
		lvResult.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Book reads book_bookid from preferences.
				Editor myEditor = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE).edit();
				myEditor.putString("book_bookid", data.get(position).getBookID());
				// commit writes synchronously, so the ID is stored before Book starts and reads
				// it.
				myEditor.commit();
				startActivity(new Intent(Search.this, Book.class));
			}
		});
	}

	class SearchTask extends AsyncTask<String, Integer, List<CList>> {
		@Override
		protected List<CList> doInBackground(String... params) {
			return GetData.getSearchData(params[0]);
		}

		@Override
		protected void onPostExecute(List<CList> result) {
			// A failed request yields null; AdapterBase then counts zero rows, so the list simply
			// empties and no row can be tapped.
			data = result;
			lvResult.setAdapter(new AdapterList(Search.this, data));
		}
	}
}
