/*
 * Stand-in for the vendor's ffmpeg wrapper (com.a.a.a): thrown when this machine cannot run ffmpeg.
 */
package com.a.a.a.a;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
