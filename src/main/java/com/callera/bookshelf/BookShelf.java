/*
 * Shows the books stored in the local database as a shelf grid and opens a tapped book in
 * FBReader. The grid is rebuilt in onCreate and again in every onResume, so books saved by a
 * download appear when the user returns. Each rebuild reads books through db.getBook(1, 20), binds
 * them to an AdapterBookshelf, and closes the database helper.
 */
package com.callera.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callera.adapter.AdapterBookshelf;
import com.callera.base.BaseActivity;
import com.callera.sqlite.DBHelper;
import com.callera.view.BookShelfView;
import com.callera.xml.classtable.CBook;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class BookShelf extends BaseActivity {
    /**
     * Holds the list the adapter was built from, so a grid position indexes it directly.
     */
    private List<CBook> books;
    int downLoadFileSize;
    TextView txtText;
    ProgressBar pb;
    private DBHelper db;
    private BookShelfView gvBookList;
    String fileEx,filename;
    int fileSize;
    String FileNa;
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
  
        setContentView(R.layout.main1);
        setBookShelf();        
        setBarTitle("本地书库");
    } 
    
    @Override
    protected void onResume() {
    	// onResume also follows onCreate, so the shelf is loaded twice on first display.
    	setBookShelf();
    	super.onResume();
    }
    
    private void setBookShelf(){
        // A new helper is opened on each rebuild and closed at the end of this method.
        db = new DBHelper(this);
        try{    
        	books = db.getBook(1,20);
    	    gvBookList = (BookShelfView) findViewById(R.id.gvBookList);		
    	    gvBookList.setTextFilterEnabled(true);
    	    gvBookList.setAdapter(new AdapterBookshelf(this, books));                 
    	    gvBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View view, int position,
    			                        long id) { 		
    			    try { 
    			    	CBook b = books.get(position); 
						// Passes the local file path stored with the book under "BookPath".
						// Book.downloadFile sets that path before inserting the record.
						Intent intent = new Intent(BookShelf.this, FBReader.class)
					    .setAction(Intent.ACTION_VIEW)
					    .putExtra("BookPath",b.getLocalFilePath())
					    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    BookShelf.this.startActivity(intent);   								
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    		});        	
        }catch(Exception ex){
        	// On failure the grid keeps whatever adapter and listener it had before.
        	books = null;
        	ex.printStackTrace();
        }   
         
        // Closed once the list has been read, and the adapter keeps using the list it was given.
        db.close();    	
    }

    private void sendMsg(int flag) {         
        Message msg = new Message();
        msg.what = flag;
  }  
    
    
}
