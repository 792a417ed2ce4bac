/*
 * Keeps downloaded books in a SQLite table named book, with one text column per stored CBook
 * field. insertBook writes a CBook's identity and local fields, and isExists tests for a BookID.
 * getBook reads the stored books back one page at a time, earliest inserted first.
 */
package com.callera.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callera.xml.classtable.CBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地书架，每本书按 BookID 只存一行。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "book";

	public DBHelper(Context context) {
		// Version 1 with an empty onUpgrade, so raising the version leaves the existing table as
		// it is.
		super(context, "bookshelf.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE book (BookID TEXT PRIMARY KEY, BookName TEXT, AuthorName TEXT, ClassName TEXT,"
				+ " FileLength TEXT, LastOpenTime TEXT, LocalCover TEXT, LocalFilePath TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 返回新行的 rowid，书已在书架上或出错时返回 -1。 */
	public long insertBook(CBook book) {
		ContentValues values = new ContentValues();
		values.put("BookID", book.getBookID());
		values.put("BookName", book.getBookName());
		values.put("AuthorName", book.getAuthorName());
		values.put("ClassName", book.getClassName());
		values.put("FileLength", book.getFileLength());
		values.put("LastOpenTime", book.getLastOpenTime());
		values.put("LocalCover", book.getLocalCover());
		values.put("LocalFilePath", book.getLocalFilePath());
		// The duplicate case rests on the BookID primary key: SQLiteDatabase.insert catches the
		// constraint failure and returns -1 rather than throwing.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public boolean isExists(String bookID) {
		Cursor cursor = getReadableDatabase().query(TABLE, null, "BookID = ?", new String[] { bookID }, null, null, null);
		// moveToFirst is true exactly when the query matched at least one row.
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/** 第 page 页（从 1 开始），每页 pagesize 本。 */
	public List<CBook> getBook(int page, int pagesize) {
		// Ordered by rowid, so earlier inserts come first; page 2 with pagesize 20 binds LIMIT 20
		// OFFSET 20, which gives rows 21 to 40.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM book ORDER BY rowid LIMIT ? OFFSET ?",
				new String[] { String.valueOf(pagesize), String.valueOf((page - 1) * pagesize) });
		List<CBook> books = new ArrayList<CBook>();
		while (cursor.moveToNext()) {
			CBook book = new CBook();
			book.setBookID(cursor.getString(cursor.getColumnIndex("BookID")));
			book.setBookName(cursor.getString(cursor.getColumnIndex("BookName")));
			book.setAuthorName(cursor.getString(cursor.getColumnIndex("AuthorName")));
			book.setClassName(cursor.getString(cursor.getColumnIndex("ClassName")));
			book.setFileLength(cursor.getString(cursor.getColumnIndex("FileLength")));
			book.setLastOpenTime(cursor.getString(cursor.getColumnIndex("LastOpenTime")));
			book.setLocalCover(cursor.getString(cursor.getColumnIndex("LocalCover")));
			book.setLocalFilePath(cursor.getString(cursor.getColumnIndex("LocalFilePath")));
			books.add(book);
		}
		cursor.close();
		return books;
	}
}
