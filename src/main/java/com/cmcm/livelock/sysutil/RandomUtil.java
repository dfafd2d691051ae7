/*
 * Shares one Random: randomInt gives 0 to 9999, randomIntBelow gives 0 to bound minus one.
 */
package com.cmcm.livelock.sysutil;

import java.util.Random;

public class RandomUtil {
	
	
	private static final Random random = new Random(); 
	
	
	public static int randomInt() {
		return random.nextInt(10000);
	}
	
	public static int randomIntBelow(int bound) {
		return random.nextInt(bound);
	}
    
	
}
