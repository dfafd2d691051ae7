/*
 * Stores a text with its age in milliseconds, measured once at construction from a given
 * timestamp.
 */
package com.cmcm.livelock.holder;

public class ExpiringString {
	
	public String text;
	public long elapsed;
	
	private boolean expired = false;
	public ExpiringString(String text, long time){
		this.text = text;
		elapsed = (System.currentTimeMillis() - time);
		
		// The flag is fixed here: an age of 40,001 ms or more counts as expired, and it never
		// updates later.
		expired = (elapsed > 40 * 1000);
	}
	public boolean isExpired(){
		return expired;
	}
	
	public String getText(){
		return text;
	}
}
