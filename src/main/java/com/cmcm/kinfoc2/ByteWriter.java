/*
 * Static helpers that store an int, long or short into a byte array at a given byte offset, in the
 * byte order the caller chooses.
 */
package com.cmcm.kinfoc2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteWriter {

    public static void putInt(byte[] buffer, int offset, int value, ByteOrder order) {
        // This is an absolute put on a fresh wrapper, so no position carries over between calls;
        // an offset too close to the array's end throws IndexOutOfBoundsException.
        ByteBuffer.wrap(buffer).order(order).putInt(offset, value);
    }

    public static void putLong(byte[] buffer, int offset, long value, ByteOrder order) {
        ByteBuffer.wrap(buffer).order(order).putLong(offset, value);
    }

    public static void putShort(byte[] buffer, int offset, short value, ByteOrder order) {
        ByteBuffer.wrap(buffer).order(order).putShort(offset, value);
    }
}
