/*
 * Hosts three child screens (BookShelf, ListClass, ListAuthor) inside one body layout and switches
 * between them from three menu buttons, marking the chosen button with a pressed background. On
 * creation two background tasks start. OpenTask copies a bundled book and cover out of raw
 * resources, records them in the database and then shows the shelf. UpdateTask fetches an update
 * descriptor, compares it with the "version|flag" preference and can download and open an install
 * package. Shared preferences hold the launch count, that update flag and two list positions.
 */
package com.callera.bookshelf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.callera.config.Config;
import com.callera.config.FileUtils;
import com.callera.config.GetData;
import com.callera.sqlite.DBHelper;
import com.callera.xml.classtable.CBook;
import com.goldenlibrary.bookshelf.wubaidaojcj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 标签管理器，用于管理书架和分类页面切换。
 */
public class TabManager extends ActivityGroup{
	
	/**
	 * View_body is the container that receives each child screen's decor view; the three menu
	 * layouts act as the tab buttons.
	 */
	LinearLayout View_body, View_menuAuthor, View_menuClass,View_menuLocal;
	/**
	 * Read in onCreate before setOpenTimes increments the stored value, so the first launch sees 0
	 * and UpdateTask uses the pre-increment count.
	 */
	int openTimes = 0;
	/**
	 * Stored as "version|flag", defaulting to "0|0"; flag 1 means the user chose to download that
	 * version.
	 */
	String updateInfo = "";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabmanager);
	
		SharedPreferences mPreferences = this.getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
		updateInfo = mPreferences.getString("updateInfo", "0|0");
		openTimes = mPreferences.getInt("openTimes", 0);
		
		View_body = (LinearLayout) findViewById(R.id.body);
		View_menuAuthor = (LinearLayout) findViewById(R.id.menu_author);
		View_menuClass = (LinearLayout) findViewById(R.id.menu_class);
		View_menuLocal = (LinearLayout) findViewById(R.id.menu_local);
		// The local tab is highlighted up front because OpenTask shows view 0 once the copy
		// finishes; the body stays empty until then.
		setNoPressedbg();
		View_menuLocal.setBackgroundResource(R.drawable.frame_button_background);
		// Resets the stored list positions to 0 so the child lists open at the top.
		setPreference();
        
        View_menuLocal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNoPressedbg();
                View_menuLocal.setBackgroundResource(R.drawable.frame_button_background);
                showView(0);
            }
        });
        View_menuClass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNoPressedbg();
                View_menuClass.setBackgroundResource(R.drawable.frame_button_background);
                // Switching to the class or author list also resets the saved positions; the local
                // tab does not.
                showView(1);
                setPreference();
            }
        });
        View_menuAuthor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setNoPressedbg();
                View_menuAuthor.setBackgroundResource(R.drawable.frame_button_background);
                showView(2);

                setPreference();
            }
        });
        
        OpenTask openTask = new OpenTask();
        openTask.execute(0);
        
        // Runs alongside OpenTask; it only contacts the server when openTimes is a multiple of
        // five.
        UpdateTask updateTask = new UpdateTask();
        updateTask.execute(0);
        
        // Increments the stored count after the field was read, so this launch's update check
        // still used the previous value.
        setOpenTimes();
	}
	protected void onDestroy() {
		super.onDestroy();
		// Terminates the whole process once the group is destroyed, taking the embedded child
		// activities and any running download thread with it.
		System.exit(0);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	 
        // Back is consumed by returning true; the group finishes only when the user confirms, and
        // the negative button just dismisses the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
             
                new AlertDialog.Builder(this)
                        .setTitle("确定退出？")
                        .setMessage("确定退出吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        finish();
                                    }
                                })                            
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                    }
                                }).show();
            
            return true;
        }
 
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Clears the highlight on all three buttons; callers then set the pressed background on the
     * selected one.
     */
    private void setNoPressedbg() {
        View_menuAuthor.setBackgroundResource(R.drawable.frame_button_nopressbg);
        View_menuClass.setBackgroundResource(R.drawable.frame_button_nopressbg);
        View_menuLocal.setBackgroundResource(R.drawable.frame_button_nopressbg);
    }
    // 根据点击的菜单项，显示相关视图
    private void showView(int flag) {
        // Each case empties the body, starts the child activity under a fixed id through the local
        // activity manager and adds its decor view sized to fill the body; any other flag leaves
        // the body unchanged.
        Intent intent;
        switch (flag) {
            case 0:
                View_body.removeAllViews();
                intent = new Intent(this, BookShelf.class);
                View localbook = getLocalActivityManager().startActivity("localbook", intent).getDecorView();
                LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                		FrameLayout.LayoutParams.FILL_PARENT);
                localbook.setLayoutParams(params0);
                View_body.addView(localbook);
                break;
            case 1:
                View_body.removeAllViews();
                intent = new Intent(this, ListClass.class);
                View listclass = getLocalActivityManager().startActivity("listclass", intent).getDecorView();
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                		FrameLayout.LayoutParams.FILL_PARENT);
                listclass.setLayoutParams(params1);
                View_body.addView(listclass);
                break;
            case 2:
                View_body.removeAllViews();
                intent = new Intent(this, ListAuthor.class);
                View listauthor = getLocalActivityManager().startActivity("listauthor", intent).getDecorView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                		FrameLayout.LayoutParams.FILL_PARENT);
                listauthor.setLayoutParams(params);
                View_body.addView(listauthor);
                break;
        }
    }
	/**
	 * Builds a book record with id "0" and the app name, copies the bundled epub and cover to
	 * external storage when a card is present or else to the cache dir, and inserts the record. A
	 * failed copy leaves an empty path in the record, while IOExceptions from closing streams or
	 * from opening the cache-branch outputs propagate to OpenTask.
	 */
	public void saveFile() throws IOException{
		InputStream is = null;
		OutputStream os = null;
    	String filePath = "";
    	String coverPath = "";
        CBook mBook = new CBook();
    	File cache = getCacheDir();
        mBook.setBookID("0");
        mBook.setAuthorName("");
        mBook.setBookName(getString(R.string.app_name));
        mBook.setFileLength("");
        mBook.setClassName("");
        mBook.setLastOpenTime("");
				
		if(FileUtils.HasSDcard()){
	        // Dots are stripped from the package name, so "com.a.b" yields "comab.epub" under
	        // BOOK_DIR.
	        filePath = Config.BOOK_DIR + getPackageName().replace(".", "") + ".epub";
	        coverPath = Config.COVER_DIR + getPackageName().replace(".", "") + ".jpg";
	        new File(filePath).getParentFile().mkdirs();// 创建文件夹
	        org.geometerplus.fbreader.Paths.AppWorkPath = Config.BOOK_DIR;
			
			try { 
				File bookFile = new File(filePath);
				if (bookFile.exists())
					bookFile.delete();
				// After a successful delete this check is true and a fresh copy is written; if
				// delete fails, the old file is kept and no copy runs.
				if (!bookFile.exists()){
					is = getResources().openRawResource(R.raw.book);
					os = new FileOutputStream(filePath);
					byte[] bytes = new byte[4096];
					int c;
					// Copies in 4096-byte chunks until read returns -1, writing only the c bytes
					// actually read.
					while (-1 != (c = (is.read(bytes)))) {
						os.write(bytes, 0, c);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				filePath = "";
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}

			try { 
				File coverFile = new File(coverPath);
				// The cover directory is created separately from the book directory because the
				// two paths come from different Config constants.
				coverFile.getParentFile().mkdirs();
				if (coverFile.exists())
					coverFile.delete();
				if (!coverFile.exists()){
					is = getResources().openRawResource(R.raw.cover);
					os = new FileOutputStream(coverPath);
					byte[] bytes = new byte[4096];
					int c;
					while (-1 != (c = (is.read(bytes)))) {
						os.write(bytes, 0, c);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				coverPath = "";
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
		}else{
	        filePath = cache.getAbsolutePath() + File.separator + getPackageName().replace(".", "") + ".epub";
	        coverPath = cache.getAbsolutePath() + File.separator + getPackageName().replace(".", "") + ".jpg";
	        org.geometerplus.fbreader.Paths.AppWorkPath = cache.getAbsolutePath();

			// Opened outside the try, so a failure here skips the catch and surfaces to OpenTask,
			// which shows the error toast.
			os = new FileOutputStream(filePath);
			try { 
				is = getResources().openRawResource(R.raw.book);
				byte[] bytes = new byte[4096];
				int c;
				while (-1 != (c = (is.read(bytes)))) {
					os.write(bytes, 0, c);
				}
			} catch (Exception e) {
				e.printStackTrace();
				filePath = "";
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}

			os = new FileOutputStream(coverPath);
			is = null;
			try { 
				is = getResources().openRawResource(R.raw.cover);
				byte[] bytes = new byte[4096];
				int c;
				while (-1 != (c = (is.read(bytes)))) {
					os.write(bytes, 0, c);
				}
			} catch (Exception e) {
				e.printStackTrace();
				coverPath = "";
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
		}

		DBHelper mHelper = new DBHelper(this);
    	// BookPath is set to BOOK_DIR in both branches, while AppWorkPath differs between the card
    	// and cache cases.
    	org.geometerplus.fbreader.Paths.BookPath = Config.BOOK_DIR;
    	mBook.setLocalCover(coverPath);
    	mBook.setLocalFilePath(filePath);
    	// Any exception from insertBook is swallowed, so the task still reports success.
    	try{
    		mHelper.insertBook(mBook);
    	}catch(Exception e){
    		
    	}
        mHelper.close();
    }
	/**
	 * Wraps saveFile with a progress dialog created on the UI thread in onPreExecute and dismissed
	 * in onPostExecute.
	 */
	class OpenTask extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog myProgressDialog;

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				saveFile();
				return 1;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0)
				Toast.makeText(TabManager.this, "发生了未知错误。", Toast.LENGTH_LONG).show();

			if (myProgressDialog.isShowing())
				myProgressDialog.dismiss();

			// The shelf is shown whether or not the copy succeeded, and only after the database
			// insert has run.
			showView(0);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(TabManager.this);
			myProgressDialog.setMessage("正在加载数据,请稍后...");
			myProgressDialog.setIndeterminate(false);
			myProgressDialog.show();
			super.onPreExecute();
		}

	}
    /**
     * Writes 0 to both stored list positions and commits synchronously.
     */
    private void setPreference(){
    	SharedPreferences mPreferences = this.getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor myEditor=mPreferences.edit();
		myEditor.putInt("listview_pos", 0);
		myEditor.putInt("listclass_pos", 0);
		myEditor.commit();
    }
    /**
     * Re-reads the count from preferences instead of the field and stores it plus one, e.g. 4
     * becomes 5, so the next launch performs a check.
     */
    private void setOpenTimes(){
    	SharedPreferences mPreferences = this.getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
    	int openTimes = mPreferences.getInt("openTimes", 0);
		SharedPreferences.Editor myEditor=mPreferences.edit();
		openTimes++;
		myEditor.putInt("openTimes", openTimes);
		myEditor.commit();
    }
    /**
     * Checks for updates in the background and, on the UI thread, offers the download; the parsed
     * fields below carry the result between the two.
     */
    class UpdateTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int checkTime = 5;
			// With checkTime 5, counts 0, 5, 10 trigger a request and counts 1 to 4 return 0 at
			// once.
			if(openTimes % checkTime == 0){
				try{
					// The response must contain "Version:", "Name:", "Url:" and "Description:" in
					// that order; each search starts at the previous end, and the description runs
					// to the end of the text.
					String getUpdate = GetData.sendGetRequestAndGet(Config.URL_GETUPDATE);
					if(!getUpdate.equals("")){
						String versionItemName = "Version:";
						// For "Version:3;Name:X;…" iStart is 0+8=8 and the ';' sits at 9, so
						// substring(8,9) gives "3".
						int iStart = getUpdate.indexOf(versionItemName) + versionItemName.length();
						int iEnd = getUpdate.indexOf(";", iStart);
						Version = Integer.valueOf(getUpdate.substring(iStart, iEnd));
						
						String versionNameName = "Name:";
						iStart = getUpdate.indexOf(versionNameName , iEnd) + versionNameName.length();
						iEnd = getUpdate.indexOf(";", iStart);
						Name = getUpdate.substring(iStart, iEnd);
						
						String versionUrlName = "Url:";
						iStart = getUpdate.indexOf(versionUrlName , iEnd) + versionUrlName.length();
						iEnd = getUpdate.indexOf(";", iStart);
						Url = getUpdate.substring(iStart, iEnd);
						
						String versionDescriptionName = "Description:";
						iStart = getUpdate.indexOf(versionDescriptionName , iEnd) + versionDescriptionName.length();
						description = getUpdate.substring(iStart);
						//提示更新
						int nowVersion = Integer.valueOf(updateInfo.substring(0,updateInfo.indexOf("|")));
						int isUpdated = Integer.valueOf(updateInfo.substring(updateInfo.indexOf("|")+1));
						
						// A newer server version always prompts; the same version prompts only if
						// the user has not yet chosen to download it; an older one returns 0.
						// Server 3 with "3|0" prompts, with "3|1" it does not.
						if(Version > nowVersion)
							return 1;
						else if(Version == nowVersion)
							return isUpdated == 0 ? 1 : 0;
					}
				}catch(Exception ex){
					
				}
			}
			return 0;
		}
		
		/**
		 * Filled in by doInBackground and read when onPostExecute builds the dialog.
		 */
		int Version = 0;
		String Name, Url, description;
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				new AlertDialog.Builder(TabManager.this)
				.setTitle(Name + "有更新")
				.setMessage(description)
				.setPositiveButton("下载更新",
				        new DialogInterface.OnClickListener()
				        {
				            public void onClick(DialogInterface dialog,
				                    int which)
				            {
				        		// Storing flag 1 stops the same version from being offered again
				        		// before the download starts; "下次再说" stores 0 so it is offered at
				        		// the next check.
				        		SharedPreferences mPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
				        		SharedPreferences.Editor myEditor=mPreferences.edit();
				        		myEditor.putString("updateInfo", String.valueOf(Version) + "|1");
				        		myEditor.commit();
				            	getFile(Url);
				            }
				        })                            
				.setNegativeButton("下次再说",
				        new DialogInterface.OnClickListener()
				        {
				            public void onClick(DialogInterface dialog,
				                    int which)
				            {
				            	SharedPreferences mPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
				        		SharedPreferences.Editor myEditor=mPreferences.edit();
				        		myEditor.putString("updateInfo", String.valueOf(Version) + "|0");
				        		myEditor.commit();
				            }
				        })
				.show();
				break;
				
			case 0:
				break;
			}
			super.onPostExecute(result);
		}
		
		
		/**
		 * currentFilePath remembers the last requested URL; currentTempFilePath is the downloaded
		 * package's location.
		 */
		String currentFilePath = "";
		String currentTempFilePath = "";
	    String fileEx = "";
	    String fileName = "";
		/**
		 * Records strPath and starts a new thread running getDataSource. If strPath matches the
		 * previous request, getDataSource also runs on the calling thread first. All exceptions
		 * are ignored.
		 */
		private void getFile(final String strPath) {
	        try {
	            if (strPath.equals(currentFilePath)) {
	            	getDataSource(strPath);
	            }
	            currentFilePath = strPath;
	            Runnable r = new Runnable() {
	                public void run() {
	                    try {
	                        getDataSource(strPath);
	                    } catch (Exception e) {
	                    }
	                }
	            };
	
	            new Thread(r).start();
	        } catch (Exception e) {
	        }
	    }
		
		private void getDataSource(String strPath) throws Exception {
		    	fileEx = "apk";
		    	// The name is the last URL segment without its extension, e.g. ".../app-v2.apk"
		    	// gives "app-v2"; createTempFile rejects prefixes shorter than three characters.
		    	fileName = strPath.substring(strPath.lastIndexOf("/") + 1, strPath.lastIndexOf("."));
		            URL myURL = new URL(strPath);
		            URLConnection conn = myURL.openConnection();
		            conn.connect();
		            InputStream is = conn.getInputStream();
		            if (is == null) {
		                throw new RuntimeException("stream is null");
		            }
		            // In the cache folder that the file provider shares with the installer.
		            File myTempFile = File.createTempFile(fileName, "." + fileEx, getCacheDir());
		            currentTempFilePath = myTempFile.getAbsolutePath();
		            FileOutputStream fos = new FileOutputStream(myTempFile);
		            byte buf[] = new byte[128];
		            // Copies in 128-byte reads until read returns -1, or 0 for an empty buffer,
		            // then stops.
		            do {
		                int numread = is.read(buf);
		                if (numread <= 0) {
		                    break;
		                }
		                fos.write(buf, 0, numread);
		            } while (true);
		            // Launched right after the copy loop ends, before the input stream is closed.
		            openFile(myTempFile);
		            try {
		                is.close();
		            } catch (Exception ex) {
		           
		            }
		 }
		 /**
		  * Asks the system to open the package via a content URI from the FileProvider authority
		  * "<package>.fileprovider"; the read grant lets the handling app read it, and
		  * getUriForFile throws if the file's directory is not configured for that provider.
		  */
		 private void openFile(File f){
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileProvider.getUriForFile(TabManager.this, getPackageName() + ".fileprovider", f), type);
			startActivity(intent);
		
		}
    }
}
