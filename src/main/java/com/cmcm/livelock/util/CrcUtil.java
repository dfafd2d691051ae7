package com.cmcm.livelock.util;

import android.text.TextUtils;

import java.util.zip.CRC32;

public class CrcUtil {
    /**
     * Create a crc32 of the given byte array.
     *
     * @param bytes the byte array.
     * @return the crc32 of the bytes, or 0 if the byte array is null or empty.
     */
    private static long crc32(byte[] bytes) {
        long result = 0;
        if (bytes != null && bytes.length > 0) {
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            result = crc32.getValue();
        }

        return result;
    }

    public static long crc32(String str) {
        // Null and empty strings both map to 0. The bytes use the platform default charset, so the
        // value depends on that charset.
        return TextUtils.isEmpty(str) ? 0 : crc32(str.getBytes());
    }
}
