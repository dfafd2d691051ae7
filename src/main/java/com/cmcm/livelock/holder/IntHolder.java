/*
 * Wraps one int that is fixed at construction and read through getValue.
 */
package com.cmcm.livelock.holder;

public class IntHolder {

	private int value;
	public IntHolder(int value){
		super();
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	
}
