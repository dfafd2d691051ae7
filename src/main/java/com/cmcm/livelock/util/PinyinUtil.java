/*
 * Maps a character, or the first character of a string, to a char read from a 20902-byte table in
 * the asset chinese_letters.bin, loaded once into a static field. Characters outside the table's
 * range come back unchanged, and a null or empty string gives char 0.
 */
package com.cmcm.livelock.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class PinyinUtil {
    private static byte[] pinyinTable = null;

    public static char getFirstLetter(Context context, String str) {
        if (str == null || str.length() == 0) return 0;
        return getInitial(context, str.charAt(0));
    }

    public static char getInitial(Context context, char c) {
        // The table is indexed from 0x4e00: c = 0x4e00 reads byte 0, while anything below 0x4e00
        // or at 0x4e00 + 20902 and above skips the table.
        int i = c - 0x4e00;
        if (i < 0 || i >= 20902) return c;
        byte[] bytes = loadTable(context);
        // A byte above 127 is sign-extended before the cast to char.
        return (char) bytes[i];
    }

    private static byte[] loadTable(Context context) {
        // The outer null check lets later calls skip the lock. With no second check inside,
        // threads that pass it together each read the asset in turn, and the field is assigned
        // only after a full read.
        if (pinyinTable == null) {
            synchronized (PinyinUtil.class) {
                InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open("chinese_letters.bin");
                    byte[] bytes = new byte[20902];
                    // One read must return all 20902 bytes. A short read throws, and the catch
                    // wraps it in another RuntimeException, so callers get an unchecked error and
                    // the field stays null.
                    if (inputStream.read(bytes, 0, 20902) != 20902) {
                        throw new RuntimeException("table count incorrect!");
                    }
                    inputStream.close();
                    pinyinTable = bytes;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return pinyinTable;
    }
}
