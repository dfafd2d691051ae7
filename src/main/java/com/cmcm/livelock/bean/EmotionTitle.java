/*
 * Plain key/value pair with public fields, held in an Emotion's entries list.
 */
package com.cmcm.livelock.bean;

public class EmotionTitle {

    public String key;
    public String value;
}
