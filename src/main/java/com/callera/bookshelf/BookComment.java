/*
 * Lists a book's comments in pages of ten. onCreate takes the book id from the intent, adds a
 * tappable footer and runs LoadDataTask, which builds the adapter over the shared data list. Each
 * footer tap increments page and runs LoadMoreTask, which appends that page's comments to the same
 * list and notifies the adapter. LoadMoreTask relies on data and adapterList that LoadDataTask has
 * already set.
 */
package com.callera.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callera.adapter.AdapterComment;
import com.callera.base.BaseActivity;
import com.callera.config.GetData;
import com.callera.xml.classtable.CComment;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

public class BookComment extends BaseActivity {
    private ListView lvComment;
    private AdapterComment adapterList;
    /**
     * Starts at 1, and each footer tap adds 1.
     */
    private int page;
    private int pagesize;
    private int allpage;
    private int type;
    private int id;
    private int urlmodel;
    /**
     * Comes from the "bookid" extra that Book sets.
     */
    private String bookid;
    /**
     * The adapter shows this same list, so appending to it and notifying the adapter is enough to
     * grow the view.
     */
    private List<CComment> data = null;
    private TextView txtLoadmore;
    private ProgressBar pbLoadMore;
    ProgressBar pBar = null;
    private int from_activity;
    private ImageView imgLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_comment);  
        setBarTitle("用户评论");
        
        lvComment = (ListView)findViewById(R.id.lvComment);     
        pBar = (ProgressBar)findViewById(R.id.progressBar1);
        page =1;
        pagesize = 10;
        bookid = this.getIntent().getStringExtra("bookid");       
        
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        ImageButton imgBtn = (ImageButton) findViewById(R.id.btnSearch);
        imgBtn.setOnClickListener(new View.OnClickListener() {			
                 public void onClick(View v) {
                        Intent i = new Intent(BookComment.this, Search.class);
                        BookComment.this.startActivity(i);
                      }  
        }); 
        
        
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View foot = inflater.inflate(R.layout.listview_loadmore,null); 
        // The page is advanced and handed to the task, so each click while loading fetches the
        // page after the one before.
        foot.setOnClickListener( new Button.OnClickListener() { 
            public void onClick(View v) { 
                page +=1;
                LoadMoreTask loadTask = new LoadMoreTask();
                loadTask.execute(page);
          } 
         }); 
        txtLoadmore = (TextView)foot.findViewById(R.id.txtLoadMore);
        pbLoadMore = (ProgressBar)foot.findViewById(R.id.pbLoadMore);
        imgLoadMore = (ImageView)foot.findViewById(R.id.imgLoadmore);
        
        // The footer is added before LoadDataTask sets the adapter, which older Android versions
        // require for addFooterView.
        lvComment.addFooterView(foot);
        LoadDataTask task = new LoadDataTask();
        // The argument is ignored, because LoadDataTask reads the page field, which is 1 at this
        // point.
        task.execute(0);

    }    
	
	 class LoadDataTask extends AsyncTask<Integer, Integer, String> {	
			@Override
			protected String doInBackground(Integer... arg0) {					
				data = GetData.getBookComment(bookid,page,pagesize);			            
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) { 
				// The adapter wraps data itself, which is the list LoadMoreTask appends to.
				adapterList = new AdapterComment(BookComment.this, data);
				lvComment.setAdapter(adapterList);
				pBar.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
	
			@Override
			protected void onPreExecute() {
				pBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}	
	}
	 
	 
		 
     class LoadMoreTask extends AsyncTask<Integer, Integer, String> {	
			List<CComment> newData;
			@Override
			protected String doInBackground(Integer... arg0) {					
				// Uses the page number passed at click time rather than the field, which a later
				// click may already have advanced.
				newData = GetData.getBookComment(bookid,arg0[0],pagesize);
				return "ok";
			}
			
			@Override
			protected void onPreExecute() {	
				// Swaps the footer's label and icon for a spinner until the page arrives.
				pbLoadMore.setVisibility(View.VISIBLE);
				txtLoadmore.setVisibility(View.GONE);
				imgLoadMore.setVisibility(View.GONE);
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(String result) { 
				// Appended in server order after the existing comments, here on the main thread.
				// The appended rows appear only after this notification.
				for(int i=0;i<newData.size();i++)
					data.add(newData.get(i));
				adapterList.notifyDataSetChanged();
				pbLoadMore.setVisibility(View.GONE);
				txtLoadmore.setVisibility(View.VISIBLE);
				imgLoadMore.setVisibility(View.VISIBLE);
				super.onPostExecute(result);
			}
	}
	 
 

}
