/*
 * Wraps one public mutable boolean so it can be shared and changed by reference.
 */
package com.cmcm.livelock.holder;

public class FlagHolder {

	public boolean flag;

	public FlagHolder(boolean flag) {
		super();
		this.flag = flag;
	}
}
