/*
 * Shows a paged list of authors fetched from the network and, when one is tapped, swaps the parent
 * ActivityGroup's body to ListBook. onCreate sets page 1 and size 20, then starts load(), whose
 * worker thread fills data and posts a message. mHandler then builds the adapter on the main
 * thread via bindListView and closes the dialog. The footer row runs loadMoreTask for the next
 * page, appending to the same data list the adapter shows. The fields page, pagesize, data and url
 * are used both by the main thread and by the background work.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callera.adapter.AdapterListAuthor;
import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.xml.classtable.CAuthor;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**<p><b>作者列表</b>
 */
public class ListAuthor extends BaseActivity{
	private ListView listView;
	private Button btnPre,btnNext;
	
	private AdapterListAuthor adapterlist;

	/**
	 * Holds every author shown, page 1 first and then each appended page; it is null when the
	 * first load fails, and the adapter reads this same list, so loadMoreTask appends to it in
	 * place.
	 */
	private List<CAuthor> data;
	
	private int page;
	/**
	 * Total page count read from the first author's getNum() in load(); falls back to 1 when that
	 * load fails.
	 */
	private int allpage;
	private int pagesize;
	
	String path;
	String url;
	
	private ProgressDialog myProgressDialog = null;
	
	private TextView txtLoadmore;
	private ProgressBar pbLoadMore;
	private ImageView imgLoadMore;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listauthor);
		setBarTitle("作者列表");
		listView = (ListView)findViewById(R.id.lvAuthor);
		
		page = 1;
		pagesize = 20;
		
		// load() runs before the footer is added, but mHandler handles its message on this main
		// thread only after onCreate returns, so the footer is already in the list when setAdapter
		// is called.
		load();
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View foot = inflater.inflate(R.layout.listview_loadmore, null);
		
		foot.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
					// Nothing to append to until a first page has loaded. page is advanced before
					// the task is created and handed to it, so each task builds its URL with its
					// own page.
					if(data == null)
						return;
					page++;
					loadMoreTask loadmore = new loadMoreTask();
					loadmore.execute(page);
			}
		});
		
		txtLoadmore = (TextView)foot.findViewById(R.id.txtLoadMore);
		pbLoadMore = (ProgressBar)foot.findViewById(R.id.pbLoadMore);
		imgLoadMore = (ImageView)foot.findViewById(R.id.imgLoadmore);
		
		listView.addFooterView(foot);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views; the message
	 * carries nothing and only signals that load() has finished, successfully or not.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			bindListView();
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

		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					// Page size and page number go into the URL template by text replacement; with
					// size 20 and page 1, @pagesize becomes 20 and @@page becomes 1.
					url = Config.LISTAUTHOR_URL.replace("@pagesize", pagesize+"").replace("@@page", page+"");
					data = GetData.getListAuthorData(url);
					// A null or empty result makes this line throw, which lands in the catch and
					// leaves data null.
					allpage = Integer.parseInt(data.get(0).getNum());
				}catch(Exception e){
					data = null;
					allpage = 1;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private final int ERROR = 1;
	private final int SENDMESSAGE = 2;
	
	private void bindListView(){
		adapterlist = new AdapterListAuthor(this,data);
		listView.setAdapter(adapterlist);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				CAuthor currentItem = data.get(position);
				// These preferences are the arguments ListBook reads on start: size 20, page 1,
				// the author id (which must parse as an int), urlmodel 1, position 0, and
				// from_activity 2 so its back button returns here.
				SharedPreferences myPreferences =  getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
			    Editor myEditor = myPreferences.edit();
				myEditor.putInt("listbook_pagesize",20);
				myEditor.putInt("listbook_page",1);
				myEditor.putInt("listbook_id",Integer.parseInt(currentItem.getAuthorID()));
				myEditor.putInt("listbook_urlmodel",1);
				myEditor.putInt("listview_pos",0);
				myEditor.putInt("from_activity",2);
				myEditor.commit();
				
				// The parent must be an ActivityGroup whose window holds a LinearLayout with id
				// body; its content is replaced by the decor view of ListBook, started under the
				// id listbook and sized to fill the body.
				LinearLayout ll = (LinearLayout)((ActivityGroup)(getParent())).getWindow().findViewById(R.id.body);
				ll.removeAllViews(); 
				
		        Intent intent = new Intent(ListAuthor.this, ListBook.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("listbook", intent);
			  
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				window.getDecorView().setLayoutParams(param);
				ll.addView(window.getDecorView());
			}
		});		
	}
	
	/*=========================作者列表点击更多============================*/
	class loadMoreTask extends AsyncTask<Integer, Integer,String>{
		List<CAuthor> newdata;
		/**
		 * Fetches the page chosen by the footer click. onPostExecute appends it to data on the
		 * main thread and notifies the adapter.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			url = Config.LISTAUTHOR_URL.replace("@pagesize", pagesize+"").replace("@@page", params[0]+"");
			newdata = GetData.getListAuthorData(url);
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
			// A failed fetch appends nothing.
			if(newdata != null){
				for(int i=0;i<newdata.size();i++){
					data.add(newdata.get(i));
				}
			}
			adapterlist.notifyDataSetChanged();
			pbLoadMore.setVisibility(View.GONE);
			txtLoadmore.setVisibility(View.VISIBLE);
			imgLoadMore.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}
}
