/*
 * Shows the books of one class or author, chosen by the arguments that ListClass or ListAuthor
 * leave in shared preferences, and opens Book or the calling list inside the parent
 * ActivityGroup's body. onCreate adds the footer, reads the arguments with getPreferencesConfig
 * and starts load(). load() refetches pages 1 to the saved page on a worker thread, and mHandler
 * then binds the result and scrolls to the saved row. The footer fetches the next page with
 * loadMoreTask while pages remain. editPreferenceConfig writes the current page and row back, so
 * the list is rebuilt at the same place when this activity starts again.
 */
package com.callera.bookshelf;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callera.adapter.AdapterList;
import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.xml.classtable.CList;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**<p><b>书籍列表</b>
 */
public class ListBook extends BaseActivity{
	private ListView listView;
	private Button btnPre,btnNext,btnBack;
	private AdapterList adapterList;
	private ImageButton imgBtn;
	
	/**
	 * All rows shown, pages in order; the adapter holds this same list, and it is null when load()
	 * fails.
	 */
	private List<CList> data = null;

	/**
	 * Highest page fetched so far; load() refetches up to it and each footer click advances it by
	 * one.
	 */
	private int page;
	/**
	 * First visible row, recorded when scrolling stops and restored with setSelection after
	 * binding.
	 */
	private int listPos = 0;
	private int pagesize;
	private int allpage;
	private int urlmodel;
	private int id;
	private int type;
	private int from_activity;
	
	private TextView txtLoadmore;
	private ProgressBar pbLoadMore;
	private ImageView imgLoadMore;
	
	private String path;
	private String url;
	private ProgressDialog myProgressDialog = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listbook);
		listView = (ListView)findViewById(R.id.lvBook);
		
		//设置点击加载更多
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View foot = inflater.inflate(R.layout.listview_loadmore, null);
		txtLoadmore = (TextView)foot.findViewById(R.id.txtLoadMore);
		pbLoadMore = (ProgressBar)foot.findViewById(R.id.pbLoadMore);
		imgLoadMore = (ImageView)foot.findViewById(R.id.imgLoadmore);
		listView.addFooterView(foot);
		foot.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				try{
					// The page count comes from the first row's getPageNum(); with no rows or an
					// unreadable value it is 1, so the footer shows the last-page text. Example:
					// with page 2 and a count of 5, a click fetches page 3.
					allpage = Integer.parseInt(data.get(0).getPageNum());
				}catch(Exception e){	
					allpage = 1;
				}
				if(page < allpage){
					page = page+1;
					loadMoreTask loadmore = new loadMoreTask();
					loadmore.execute(page);
				}else{
					txtLoadmore.setText("已经是最后一页了");
					imgLoadMore.setVisibility(View.GONE);
				}
			}
		});
		setBarTitle("书籍列表");
		// Must run before load(), which builds its requests from page, id, urlmodel and type set
		// here.
		getPreferencesConfig();
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try{
					LinearLayout ll = (LinearLayout)((ActivityGroup)(getParent())).getWindow().findViewById(R.id.body);
		            ll.removeAllViews(); 
		            
		            Intent intent = new Intent();
		            // from_activity is 1 when ListClass opened this list and 2 when ListAuthor
		            // did; any other value returns to ListClass.
		            switch(from_activity){
		            case 1:
		            	intent.setClass(ListBook.this, ListClass.class);
		            	break;
		            case 2:
		            	intent.setClass(ListBook.this, ListAuthor.class);
		            	break;
		            default:
		            	intent.setClass(ListBook.this, ListClass.class);
		            	break;		
		            }
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            ((ActivityGroup)getParent()).getLocalActivityManager().removeAllActivities();
					Window mainwindow = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("fromListbook", intent);
					ll.addView(mainwindow.getDecorView());
					
				}catch(Exception e){
					finish();
				}
			}
		});
		
		imgBtn = (ImageButton)findViewById(R.id.btnSearch);
		imgBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(ListBook.this,Search.class);
				startActivity(intent);
			}
		});
		load();
	}
	
	private final int ERROR = 1;
	private final int SENDMESSAGE = 2;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message message){
			
			// When load() failed nothing is bound, but the dialog is still closed.
			if(data!=null){
				bindListView();
			}
			
			if(myProgressDialog.isShowing()){
				myProgressDialog.dismiss();
			}
		}
	};
	
	private void load(){
		myProgressDialog = new ProgressDialog(this);   
		myProgressDialog.setMessage("正在加载数据,请稍后...");   
		myProgressDialog.setIndeterminate(false);
		myProgressDialog.show();
		// Writes the values read by getPreferencesConfig back before the fetch starts, with
		// listbook_type set to 1.
		this.editPreferenceConfig();
		
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					// The page size read from preferences is replaced by 10, so every request in
					// this activity, including those from loadMoreTask, uses size 10.
					pagesize=10;
					// id is -1 when no list has written listbook_id. Pages 1 to the saved page are
					// fetched, so the saved position points at the same row as before.
					data = GetData.getListBookData(urlmodel,String.valueOf(id),"1",String.valueOf(pagesize),String.valueOf(type));
					// With a saved page of 3 this fetches page 1, then pages 2 and 3, giving 30
					// rows when each page is full; a failure on any page discards all of them.
					for(int p=2;p<=page;p++)
						data.addAll(GetData.getListBookData(urlmodel,String.valueOf(id),String.valueOf(p),String.valueOf(pagesize),String.valueOf(type)));
				}catch(Exception e){
					data = null;
				}
				// The message is empty; mHandler tells success from failure only by whether data
				// is null.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void bindListView(){	
		adapterList = new AdapterList(this,data);
		listView.setAdapter(adapterList);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Only the chosen book's id is passed to Book, through book_bookid in preferences.
				CList currentItem = data.get(position);
				SharedPreferences myPreferences =  getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
			    Editor myEditor = myPreferences.edit();
				myEditor.putString("book_bookid",currentItem.getBookID());
				myEditor.commit();
				
				//处理多窗口
				LinearLayout ll = null;
				try{
		            ll = (LinearLayout)((ActivityGroup)(getParent())).getWindow().findViewById(R.id.body);
			        ll.removeAllViews(); 
			        
			        Intent intent = new Intent(ListBook.this, Book.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window window = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("book", intent);
				  
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					window.getDecorView().setLayoutParams(param);
					ll.addView(window.getDecorView());
				}catch(Exception e){
					Intent intent = new Intent(ListBook.this, Book.class);
					startActivity(intent);
				}
				// Saves page and the last idle scroll position, so when this list starts again
				// load() refetches enough pages to show that row.
				editPreferenceConfig();
			}
		});
		
		//设置刷新到上次位置
		listView.setOnScrollListener(new OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) { 
					listPos = listView.getFirstVisiblePosition();
				}
			}
		});
		
		// Restores the row saved in preferences; when a list has just opened this one it is 0.
		listView.setSelection(listPos);
	}
	
	/**
	 * Defaults apply when a key was never written: size 10, page 1, id -1, urlmodel 2, type 1,
	 * from_activity 1, position 0.
	 */
	private void getPreferencesConfig(){
		SharedPreferences mPreferences = this.getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
		pagesize = mPreferences.getInt("listbook_pagesize",10);
		page = mPreferences.getInt("listbook_page",1);
		id = mPreferences.getInt("listbook_id",-1);
		urlmodel = mPreferences.getInt("listbook_urlmodel",2);
		type = mPreferences.getInt("listbook_type",1);
		from_activity = mPreferences.getInt("from_activity",1);
		listPos = mPreferences.getInt("listview_pos",0);
	}
	
	/**
	 * Writes listbook_type as 1 rather than the type field, and leaves from_activity unchanged, so
	 * the back button keeps returning to the list that opened this one.
	 */
	private void editPreferenceConfig(){
		SharedPreferences mPreferences = this.getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
		Editor myEditor = mPreferences.edit();	
		myEditor.putInt("listbook_pagesize",pagesize);
		myEditor.putInt("listbook_page",page);
		myEditor.putInt("listbook_id",id);
		myEditor.putInt("listbook_urlmodel",urlmodel);
		myEditor.putInt("listbook_type",1);
		myEditor.putInt("listview_pos",listPos);
		myEditor.putInt("pre_activity", 1);
		myEditor.commit();
	}
	
	/*=========================书籍列表点击更多============================*/
	class loadMoreTask extends AsyncTask<Integer, Integer,String>{
		/**
		 * Rows of the next page; null when the fetch returned nothing.
		 */
		List<CList> newData;
		@Override
		protected String doInBackground(Integer... params) {
			// params[0] is the page that the footer click advanced to, and pagesize is 10 from load().
			newData = GetData.getListBookData(urlmodel,String.valueOf(id),String.valueOf(params[0]),String.valueOf(pagesize),String.valueOf(type));
			return "ok";
		}
		
		@Override
		protected void onPreExecute() {
			pbLoadMore.setVisibility(View.VISIBLE);
			txtLoadmore.setVisibility(View.GONE);
			imgLoadMore.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Called on the main thread, so the adapter's list changes only here. A failed fetch
			// appends nothing.
			if(newData != null){
				for(int i=0;i<newData.size();i++){
					data.add(newData.get(i));
				}
			}
			adapterList.notifyDataSetChanged();
			pbLoadMore.setVisibility(View.GONE);
			txtLoadmore.setVisibility(View.VISIBLE);
			imgLoadMore.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}
}
