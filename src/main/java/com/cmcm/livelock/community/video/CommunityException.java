/*
 * A checked exception holding an integer result code, exposed through getCode and shown by
 * toString.
 */
package com.cmcm.livelock.community.video;

public class CommunityException extends Exception {

    private int code;

    public CommunityException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CommunityException { code = " + code + " } ";
    }
}
