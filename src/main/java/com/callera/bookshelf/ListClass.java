/*
 * Shows the top-level list of classes fetched from the network and opens ListBook for the tapped
 * class inside the parent ActivityGroup's body. load() shows a dialog and fetches on a worker
 * thread, reporting MESSAGE_READY or ERROR_NETWORK to mHandler. mHandler binds the list only on
 * success and closes the dialog in both cases. Tapping a class stores ListBook's arguments and
 * this list's scroll position in shared preferences. scrollTo reads that position back after each
 * bind, so a return here lands on the same row.
 */
package com.callera.bookshelf;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callera.adapter.AdapterClass;
import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.ui.module.NavBar;
import com.callera.xml.classtable.CClass;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

/**<p><b>分类列表</b>
 */
public class ListClass extends BaseActivity{
	private ListView listView;
	private ImageButton imgBtn;
	/**
	 * Filled by the worker thread in load() and read by the adapter and click handler only after
	 * mHandler receives MESSAGE_READY.
	 */
	private List<CClass> data;
	private NavBar myNavBar;
	
	private ProgressDialog myProgressDialog = null;
	private final int STOP_PROGRESSDIALOG = 9;
	private final int ERROR_NETWORK = 1;
	private final int MESSAGE_READY = 2;
	/**
	 * First visible row, updated when scrolling stops and saved under listclass_pos when a class
	 * is tapped.
	 */
	private int listPos = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.listclass);
	    listView = (ListView)findViewById(R.id.lvClass);
	    ((Button)findViewById(R.id.btnBack)).setVisibility(View.GONE);
	    imgBtn = (ImageButton)findViewById(R.id.btnSearch);
	    imgBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(ListClass.this,Search.class);
				startActivity(intent);
			}
		});
	    
	    //加载提示框
	    load();
	    setBarTitle("分类列表");
	}
	
	private void load(){
		myProgressDialog = new ProgressDialog(this);   
		myProgressDialog.setMessage("正在加载数据,请稍后...");   
		myProgressDialog.setIndeterminate(false);
		myProgressDialog.show();

		new Thread(){
			public void run(){
				try{
					data = GetData.getListClassData();
					// A null result is reported as a network error, the same as an exception.
					if(data != null){
						Message msg = new Message();
						msg.what = MESSAGE_READY;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = ERROR_NETWORK;
						mHandler.sendMessage(msg);
					}
				}catch(Exception e){
					Message msg = new Message();
					msg.what = ERROR_NETWORK;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// Any other what value, such as ERROR_NETWORK, binds nothing but still closes the
			// dialog.
			if(msg.what==MESSAGE_READY){
				try{
					bindListView();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(myProgressDialog.isShowing()){//停止对话框
				myProgressDialog.dismiss();
			}
		}
	};

	private void bindListView(){
		listView.setAdapter(new AdapterClass(ListClass.this,data));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				CClass currentItem = data.get(position);
				SharedPreferences myPreferences =  getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
			    Editor myEditor = myPreferences.edit();
				// These are the arguments for ListBook: size 20, page 1, the class id (which must
				// parse as an int), urlmodel 2, from_activity 1 and its own starting position 0.
				// This list's position is kept apart under listclass_pos.
				myEditor.putInt("listbook_pagesize",20);
				myEditor.putInt("listbook_page",1);
				myEditor.putInt("listbook_id",Integer.parseInt(currentItem.getClassID()));
				myEditor.putInt("listbook_urlmodel",2);
				myEditor.putInt("from_activity",1);
				myEditor.putInt("listview_pos",0);
				myEditor.putInt("listclass_pos",listPos);
				myEditor.commit();
				
				// The parent ActivityGroup's body layout is emptied and refilled with ListBook's
				// decor view, started under the id listbook and sized to fill the body.
				LinearLayout ll = (LinearLayout)((ActivityGroup)(getParent())).getWindow().findViewById(R.id.body);
				ll.removeAllViews(); 
				
		        Intent intent = new Intent(ListClass.this, ListBook.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("listbook", intent);
			  
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				window.getDecorView().setLayoutParams(param);
				ll.addView(window.getDecorView());
			}
		});	
		
		listView.setOnScrollListener(new OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) { 
					listPos = listView.getFirstVisiblePosition();
				}
			}
		});
		// Runs after the adapter is set, so the selection applies to the new rows.
		scrollTo();
	}
	private void scrollTo(){
		SharedPreferences mPreferences = this.getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
		// The position saved when a class was last tapped.
		listPos = mPreferences.getInt("listclass_pos",0);
		listView.setSelection(listPos);
	}
}
