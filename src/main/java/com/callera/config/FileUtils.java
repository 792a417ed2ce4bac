/*
 * Checks for mounted external storage and streams network content into a cover file; copy is the
 * loop GetData also uses.
 */
package com.callera.config;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {
	public static boolean HasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 下载封面保存到 Config.COVER_DIR，返回保存的路径。
	 */
	public static String saveBitmapToSDCardFromUrl(String bookID, String url) throws IOException {
		// The name is the MD5 hex of the book ID, so fetching the same book's cover again
		// overwrites one file.
		File file = new File(Config.COVER_DIR, Md5Util.md5(bookID) + ".jpg");
		file.getParentFile().mkdirs();
		InputStream is = new URL(url).openStream();
		FileOutputStream os = new FileOutputStream(file);
		try {
			copy(is, os);
		} finally {
			is.close();
			os.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Writes only the bytes each read returned and stops at -1; the caller closes both streams.
	 */
	static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[4096];
		int c;
		while (-1 != (c = is.read(bytes))) {
			os.write(bytes, 0, c);
		}
	}
}
