/*
 * Converts four bytes into an int in either byte order.
 */
package com.cmcm.livelock.message.filter;

import java.nio.ByteOrder;

/**
 * 字节转换类
 */
public class ByteUtils {
    /**
     * Reads b[0..3], so b needs at least four elements. BIG_ENDIAN treats b[0] as most significant
     * and any other order treats b[3] that way: {0x12,0x34,0x56,0x78} gives 0x12345678 or
     * 0x78563412.
     */
    public static int bytesToInt(byte[] b, ByteOrder byteOrder) {
        int len = 4;
        int value = 0;
        int pos = 0;
        int step = 1;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            pos = 0;
            step = 1;
        } else {
            pos = len - 1;
            step = -1;
        }
        for (int i = 0; i < len; i++) {
            value <<= 8;
            int v = b[pos] & 0xFF;
            value |= v;
            pos += step;
        }
        return value;
    }
}
