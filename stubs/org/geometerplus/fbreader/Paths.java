/*
 * Two settable static strings with no behaviour.
 */
package org.geometerplus.fbreader;

/**
 * Stand-in for the FBReader library's Paths: the two static folders that TabManager sets.
 */
public class Paths {
	public static String AppWorkPath;
	public static String BookPath;
}
