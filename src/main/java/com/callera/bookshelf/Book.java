/*
 * Shows one book fetched from the server with its first comments, and downloads the book file to
 * local storage and records it in the local database. onCreate reads the book id from shared
 * preferences. load() then fetches the book on a worker thread and posts to mHandler, which fills
 * the views on the main thread and closes the loading dialog. The download button runs
 * downloadFile on another thread, which drives myProgressHandler with numbered messages: 0 opens
 * the progress dialog, 1 starts a 100 ms poll of downloadedFilesize against fileLength, and 2
 * closes the dialog. The shared book field is written by the load thread and read by the download
 * thread.
 */
package com.callera.bookshelf;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.FileUtils;
import com.callera.config.GetData;
import com.callera.config.Md5Util;
import com.callera.config.SendData;
import com.callera.sqlite.DBHelper;
import com.callera.xml.classtable.CBook;
import com.callera.xml.classtable.CComment;
import com.github.droidfu.widgets.WebImageView;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Book extends BaseActivity {
	/**
	 * Stays null until load() finishes, and is null again after a failed fetch.
	 */
	private CBook book; 
	private DBHelper db;
	private TextView txtAuthorName;
	private TextView txtBookName;
	private TextView txtClassName;
	private TextView txtNum;
	private TextView txtSize;
	private RatingBar rbScore;
	private WebImageView imgCover;
	private TextView txtDescription;
	private ProgressDialog myProgressDialog;
	private String bookID;
	private Button btnBack;
	private Button btnDownload;
	private Button btnMoreComment;
	/**
	 * Written by the download thread and read by the main-thread poll in myProgressHandler.
	 */
	private int downloadedFilesize = 0;
	/**
	 * Taken from the response's Content-Length, which is negative when the server sends none.
	 */
	private long fileLength; 
	private ImageButton imgBtn;
	/**
	 * Read from preferences, and every value currently leads back to ListBook.
	 */
	private int book_from_activity=0;	
	private ProgressDialog downloadProgressDialog;
	/**
	 * Percentage from 0 to 100, and the value 100 also stops the poll.
	 */
	private int mProgress;
	 
	

	/**
	 * Created on the main thread, so handleMessage may touch views. It dismisses the loading
	 * dialog even when the fetch failed, leaving the views empty.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(book!=null){
				
				btnMoreComment.setText("更多评论（"+book.getCommentNum()+"）");
				txtAuthorName.setText(book.getAuthorName());
				txtBookName.setText(book.getBookName());
				txtClassName.setText(book.getClassName());			
				txtNum.setText("浏览："+book.getShowNum()+" 下载："+book.getDownloadNum()+" 推荐："+book.getRecommendNum());
				txtSize.setText("("+book.getSize()+")");
				rbScore.setNumStars(5);
				try{
					// The score must be an integer string: "4" gives four stars, while "4.5" or
					// null throws and falls back to three.
					rbScore.setRating(Integer.valueOf(book.getScore()));
				}catch(Exception ex){
					rbScore.setRating(3);
				}
				
				
				// Reset first so the view loads the new URL instead of keeping an earlier image.
				imgCover.reset();
				String imgUrl = Config.DOMAIN+book.getCover();
		    	imgCover.setImageUrl(imgUrl);
		    	imgCover.loadImage();			
				// Html.fromHtml collapses ordinary spaces, so &nbsp; entities are needed to indent
				// the first line.
				txtDescription.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+book.getDescription()+"<br><br>==========================<br>本内容由用户"+book.getUserName()+"上传分享"));
				setBarTitle(book.getBookName());
			}
			
            // myProgressDialog is created in load() before the worker thread starts, so it is
            // never null here.
            if (myProgressDialog.isShowing()){
            	myProgressDialog.dismiss(); 
            }
			
			
		}	
    };     
    
    /**
     * Message codes: 0 opens the progress dialog, 1 polls progress, 2 closes the dialog and ends
     * the poll, 3 reports success, 4 reports a database error, 5 reports a network error, 100
     * reports a missing SD card.
     */
    private Handler myProgressHandler = new Handler(){  
        public void handleMessage(Message msg){  
            switch (msg.what){     
                case 0:
                	downloadProgressDialog = new ProgressDialog(Book.this);
                	downloadProgressDialog.setTitle("下载中"); 
                	downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
                	downloadProgressDialog.setMax(100);  
                	downloadProgressDialog.setProgress(0);  
                	downloadProgressDialog.show(); 
                	mProgress = 0;
                break;
                
                case 1:
                	// poll the download progress until it reaches 100%
                	if(mProgress ==100){
                		sendMsg(2);
                	}else{
                		// Integer percentage; for example, 512 of 2048 bytes gives 25. Without a length
                		// from the server it stays put until message 2 ends the poll.
                		if(fileLength > 0)
                			mProgress = (int) (downloadedFilesize*100/ fileLength);
                		downloadProgressDialog.setProgress(mProgress);  
                    	sendMsg(1,100);
                	}
                
                break;
                
                case 2:
                	// Ends the poll too, whether or not it reached 100.
                	mProgress = 100;
                	if (downloadProgressDialog.isShowing()){
                		downloadProgressDialog.dismiss();  
                    }
                break;  
                
                case 3:
                	Toast.makeText(Book.this, "下载完成", Toast.LENGTH_SHORT).show();
                break;
                
                case 4:
                	Toast.makeText(Book.this, "保存数据时出错", Toast.LENGTH_SHORT).show();
                break;
                
                case 5:
                	Toast.makeText(Book.this, "下载时出错，可能由于网络问题", Toast.LENGTH_SHORT).show();
                break;
                
                case 100:
                	Toast.makeText(Book.this, "未检测到SD卡，无法下载书籍", Toast.LENGTH_LONG).show();
                break;  
                
            } 
        } 
    }; 
    
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.book);		
		
		db = new DBHelper(this); 		
		txtAuthorName = (TextView)findViewById(R.id.txtAuthorName);
		txtBookName = (TextView)findViewById(R.id.txtBookTitle);
		txtClassName = (TextView)findViewById(R.id.txtClassName);	
		txtNum = (TextView)findViewById(R.id.txtNum);
		txtSize = (TextView)findViewById(R.id.txtSize);		
		rbScore = (RatingBar) findViewById(R.id.rbScore);
		imgCover = (WebImageView)findViewById(R.id.imgCover);			
		txtDescription = (TextView)findViewById(R.id.txtDescription);	
		
		// Must run before load() and LoadListView, because both read bookID.
		getPreferencesConfig();
		load();		
		LoadListView load = new LoadListView();
		// The comment fetch runs alongside the book fetch and does not wait for it.
		load.execute(1);	
		
		
		
		btnDownload = (Button)findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
		
		//返回按钮
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
                try {
                    // Assumes this activity is hosted in an ActivityGroup whose window has a body
                    // layout. A missing or different parent throws and falls through to finish().
                    LinearLayout mainBody = (LinearLayout)((ActivityGroup) getParent()).getWindow().findViewById(R.id.body);
                    mainBody.removeAllViews(); 	
					Intent intent = new Intent();				
					switch(book_from_activity){
						case 1:
							intent.setClass(Book.this, ListBook.class);
						break;
						default:
							intent.setClass(Book.this, ListBook.class);
						break;
					}
               
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);						
					((ActivityGroup) getParent()).getLocalActivityManager().removeAllActivities();
					Window window = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("frombook",intent);
					View view = window.getDecorView(); 
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);							        
					view.setLayoutParams(params);
					mainBody.addView(view);
					
				} catch (Exception e) {
					finish(); 
				}
			}
		});		
		
		imgBtn = (ImageButton) findViewById(R.id.btnSearch);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			           public void onClick(View v) {
				       Intent i = new Intent(Book.this,Search.class);
				       Book.this.startActivity(i);    
			
                 }
		});  
		
		btnMoreComment =(Button)findViewById(R.id.btnMoreComment);
		btnMoreComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
			       Intent i = new Intent(Book.this,BookComment.class);
			       // The comment screen reads this extra to know which book's comments to page
			       // through.
			       i.putExtra("bookid",bookID);
			       Book.this.startActivity(i);    
                 }
		});
		
		

		
	}
	
	/**
	 * The dialog is shown on the main thread before the fetch starts. Any exception from the fetch
	 * leaves book null, and the empty message is still sent so mHandler always runs.
	 */
	private void load() {
		myProgressDialog = new ProgressDialog(this);   
		myProgressDialog.setMessage("正在加载数据,请稍后..."); 
		myProgressDialog.setIndeterminate(false);       
		myProgressDialog.show();   
		
		new Thread() {
			@Override
			public void run() {
				Message m = new Message();
				try {  		
					
					book = GetData.getBook(bookID)	;
					
				} catch (Exception e) {	
					book = null;
				} 
				
				mHandler.sendMessage(m);
			}
		}.start();	
	}
	
    private void getPreferencesConfig()
    {
   	 SharedPreferences m_Preferences = getSharedPreferences(Config.PREFERENCE_NAME,
   			 MODE_PRIVATE);
   	 // Falls back to id "1" and source 1 when the keys are absent.
   	 bookID = m_Preferences.getString("book_bookid","1"); 
   	 book_from_activity = m_Preferences.getInt("pre_activity",1);   
    }
    
    
	
	/**
	 * Keeps the network and file work off the main thread. Exceptions that escape downloadFile,
	 * such as a null book, are only printed.
	 */
	private void download() {
		new Thread() {
			@Override
			public void run() {
				try {
					downloadFile(Config.DOMAIN+book.getFilePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	 /**
	  * Reports a missing SD card with message 100. Otherwise it opens the dialog, streams the
	  * response into BOOK_DIR under an MD5-of-id .epub name in 1024-byte chunks, saves the cover,
	  * and closes the dialog. It then inserts the book into the database if it is absent, and
	  * shows 3 or 4. A protocol or IO failure closes the dialog and shows 5.
	  */
	 public void downloadFile(String url) throws IOException {
		  boolean isSuccess = true;	
		  // Reset so the poll does not start from an earlier download's byte count.
		  downloadedFilesize = 0;
		  if(!FileUtils.HasSDcard()){
			  sendMsg(100);
			  SendData.addDownloadNum(bookID);
			  return;
		  }
		  
		 
		  HttpClient client = new DefaultHttpClient();
		  HttpGet get = new HttpGet(url);
		  HttpResponse response;
		  try {
			  
			  sendMsg(0);
			  response = client.execute(get);
			  HttpEntity entity = response.getEntity();
		
			  // When the length is unknown the poll leaves the bar at 0 until message 2.
			  fileLength = entity.getContentLength();  
			  InputStream is = entity.getContent(); 
			  FileOutputStream fileOutputStream = null;
			  if (is != null) {
				  // Set before the record is inserted, so the stored book points at this file.
				  // Because the name comes from the id, downloading the same book again overwrites
				  // the same file.
				  book.setLocalFilePath(
						  Config.BOOK_DIR+Md5Util.md5(bookID)+".epub"
				  );
				  File file = new File(
						    Config.BOOK_DIR,
						    Md5Util.md5(bookID)+".epub"
						  );
				  // Creates the books directory the first time a book is saved.
				  if(!file.getParentFile().exists()) 
				  file.getParentFile().mkdirs(); 
			   fileOutputStream = new FileOutputStream(file);
			   byte[] buf = new byte[1024]; 
			   int ch = -1;
			   // Polling starts just before the read loop, so it sees the count grow from 0.
			   sendMsg(1);
			   while ((ch = is.read(buf)) != -1) {
				  fileOutputStream.write(buf, 0, ch);
				  downloadedFilesize += ch;
			   }  
			   
			   
			   
			  }  
			  
			  fileOutputStream.flush();
			  fileOutputStream.close();			  
			  if (is != null) is.close();
			  
			  // The cover is also copied locally and kept on the book before the record is stored.
			  book.setLocalCover( FileUtils.saveBitmapToSDCardFromUrl(bookID,Config.DOMAIN+book.getCover()));
			  
			  sendMsg(2);
		  }  catch (ClientProtocolException e) {
			  isSuccess = false;
			  e.printStackTrace();
		  }  catch (IOException e) {
			  isSuccess = false;
			  e.printStackTrace();
		  }  
		  
		  if(isSuccess){
			  // A book already in the database is not inserted again, and no completion toast is
			  // shown for it.
			  if(!db.isExists(book.getBookID())){				  
			      if(db.insertBook(book)==-1){
			    	  sendMsg(4);
			      }else{
			    	  sendMsg(3);
			      }
			  }
		  }else{
			  // The dialog was opened before the request.
			  sendMsg(2);
			  sendMsg(5);
		  }
		  
		  // Counted on every path that returns normally, including the missing SD card case above
		  // and failed downloads.
		  SendData.addDownloadNum(bookID);
		  
	 }
	 
	    
	   /**
	    * Fetches comments with page 1 and page size 2 and shows them as plain text under the
	    * description. commentData starts empty, so a fetch that returns nothing shows an empty
	    * string.
	    */
	   class LoadListView extends AsyncTask<Integer, Integer, String> {

			List<CComment> commentData = new ArrayList<CComment>();
			@Override
			protected String doInBackground(Integer... arg0) {	
				commentData = GetData.getBookComment(bookID,1,2);
				return "执行完毕";
			}	
			
			@Override
			protected void onPreExecute() {		
				super.onPreExecute();
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}
			
			@Override
			protected void onPostExecute(String result) { 
				TextView txt = (TextView)findViewById(R.id.txtComment);
				String content = "";
				for(int i=0;i<commentData.size();i++){
					CComment c = commentData.get(i);
					// Timestamps have their "T" turned into a space and a literal "+08:00" suffix
					// removed. Any other offset is left in the text.
					content += c.getUserName()+" 于 "+c.getPubDate().replace("T", " ").replace("+08:00", "")+"：\n"+c.getComment()+"\n\n";
					
				}

				txt.setText(content);
				super.onPostExecute(result);
			}
		}
	 
    /**
     * Handler messages run on the main thread, so the download thread can drive the dialog through
     * this method.
     */
    private void sendMsg(int flag) {         
         Message msg = new Message();
         msg.what = flag;
         myProgressHandler.sendMessage(msg);  
   }  
    /**
     * Sends the message after delay ms.
     */
    private void sendMsg(int flag,int delay) {         
        Message msg = new Message();
        msg.what = flag;
        myProgressHandler.sendMessageDelayed(msg,delay);
  }  
	 
}
