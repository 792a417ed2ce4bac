/*
 * Sends one GET and ignores the reply, so a failed count passes silently.
 */
package com.callera.config;

public class SendData {
	/** 通知服务器该书被下载了一次。 */
	public static void addDownloadNum(String bookID) {
		GetData.sendGetRequestAndGet(Config.ADDDOWNLOADNUM_URL.replace("@id", bookID));
	}
}
