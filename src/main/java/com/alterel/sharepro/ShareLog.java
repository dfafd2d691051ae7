/*
 * Logging hook whose log method discards every message.
 */
package com.alterel.sharepro;

public class ShareLog {
	public static String TAG = "CMSHARE";
	
	public static void log(String msg){
	}
}
