/*
 * Holds one mutable int percent; the constructor overwrites the initial 100.
 */
package com.cmcm.livelock.util;

public class PercentValue {
    public PercentValue(int percent){
        this.percent = percent;
    }

    public int percent = 100;
}
