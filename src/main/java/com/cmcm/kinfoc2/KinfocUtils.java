/*
 * Static, stateless helpers: hex encoding and decoding between strings and byte arrays, stream
 * copying and quiet closing, choosing an unused numbered file name, coercing loosely typed values
 * into byte[], short, int, long or String, and classifying the active network connection. The
 * methods do not call one another, except that hexToBytes uses hexValue and toBytes uses
 * hexToBytes.
 */
package com.cmcm.kinfoc2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class KinfocUtils {

    public static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Indexed by a nibble from 0 to 15, so bytesToHex output is always uppercase.
     */
    public static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * ASCII '0'-'9' subtract 0x30, 'A'-'F' subtract 0x37 and 'a'-'f' subtract 0x57, so 'C' (0x43)
     * and 'c' (0x63) both give 12; any other code returns the -1 sentinel.
     */
    private static int hexValue(int c) {
        if (c >= 0x30 && c <= 0x39) {
            return c - 0x30;
        } else if (c >= 0x41 && c <= 0x46) {
            return c - 0x37;
        } else if (c >= 0x61 && c <= 0x66) {
            return c - 0x57;
        } else {
            return -1;
        }
    }

    /**
     * Accepts either case. A trailing odd character is ignored because the array holds length / 2
     * bytes, and any non-hex character throws IllegalArgumentException carrying the whole input.
     * Example: "3F" gives (3 << 4) + 15 = 63, and "FF" casts 255 to -1.
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            char c1, c2;
            int high, low;
            c1 = hexString.charAt(i * 2);
            c2 = hexString.charAt(i * 2 + 1);
            high = hexValue(c1);
            low = hexValue(c2);
            if (high != -1 && low != -1) {
                low += high << 4;
                bytes[i] = (byte) low;
            } else {
                throw new IllegalArgumentException(hexString);
            }
        }

        return bytes;
    }

    /**
     * Encodes b[offset] to b[offset + len - 1], high nibble first; the range must lie inside the
     * array.
     */
    public static String bytesToHex(byte[] b, int offset, int len) {
        StringBuilder builder = new StringBuilder(b.length * 2);
        int valueIndex;
        for (int i = offset, end = offset + len; i < end; ++i) {
            for (int j = 1; j >= 0; --j) {
                // The mask drops the sign extension of negative bytes: -1 >> 4 is still -1, which
                // masks to 15, so byte -1 encodes as "FF".
                valueIndex = (b[i] >> j * 4) & 0xF;
                builder.append(hexDigits[valueIndex]);
            }
        }

        return builder.toString();
    }

    /**
     * Returns the byte count; neither stream is flushed or closed here, so the caller owns both.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        long total = 0;
        byte[] data = new byte[8192];
        int nread = 0;
        while ((nread = in.read(data)) > 0) {
            out.write(data, 0, nread);
            total += nread;
        }

        return total;
    }

    /**
     * Any failure is printed, not thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void deleteFiles(ArrayList<File> files) {
        for (File f : files) f.delete();
    }

    /**
     * 找到可用的用于保存日志的文件，循环查找直到空余文件或者到达限制
     */
    public static File nextAvailableFile(File baseDir, String fileName, int max) {
        File f = null;
        // fileName is a format pattern with one integer placeholder; indices 0 to max - 1 are
        // tried in order and the first name not on disk wins.
        for (int i = 0; i < max; i++) {
            f = new File(baseDir, String.format(fileName, i));
            if (!f.exists()) {
                return f;
            }
        }

        // If every candidate exists, or max is 0 or less, the unformatted pattern is used as the
        // name.
        f = new File(baseDir, fileName);
        return f;
    }

    /**
     * Values that are not byte[] are decoded as hex text via toString.
     */
    public static byte[] toBytes(Object value) {
        return value instanceof byte[] ? (byte[]) value : hexToBytes(value.toString());
    }

    /**
     * Boxed integers narrow by cast and keep the low 16 bits, so Integer 70000 becomes 4464;
     * anything else is parsed as int text and throws NumberFormatException on bad input.
     */
    public static short toShort(Object value) {
        if (value instanceof Short) {
            return ((Short) value).shortValue();
        } else if (value instanceof Byte) {
            return ((Byte) value).shortValue();
        } else if (value instanceof Integer) {
            return ((Integer) value).shortValue();
        } else if (value instanceof Long) {
            return ((Long) value).shortValue();
        } else {
            return (short) Integer.parseInt(value.toString());
        }
    }

    /**
     * A Long outside int range keeps its low 32 bits.
     */
    public static int toInt(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        } else if (value instanceof Byte) {
            return ((Byte) value).intValue();
        } else if (value instanceof Short) {
            return ((Short) value).intValue();
        } else if (value instanceof Long) {
            return ((Long) value).intValue();
        } else {
            return Integer.parseInt(value.toString());
        }
    }

    public static long toLong(Object value) {
        if (value instanceof Long) {
            return ((Long) value).longValue();
        } else if (value instanceof Byte) {
            return ((Byte) value).longValue();
        } else if (value instanceof Short) {
            return ((Short) value).longValue();
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else {
            return Long.parseLong(value.toString());
        }
    }

    public static String toStringValue(Object value) {
        return value instanceof String ? (String) value : value.toString();
    }

    /**
     * No active or connected network gives NETWORK_DISCONNECTED; Wi-Fi and WiMAX give
     * NETWORK_WIFI; mobile is split by radio subtype into 2G, 3G or 4G; any other type is
     * NETWORK_UNKNOWN.
     */
    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = ( (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        NetworkType result;
        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result = NetworkType.NETWORK_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            result = NetworkType.NETWORK_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            result = NetworkType.NETWORK_3G;
                            break;
                        // Subtypes not listed above share the UNKNOWN branch.
                        default:
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            result = NetworkType.NETWORK_UNKNOWN;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    result = NetworkType.NETWORK_WIFI;
                    break;
                default:
                    result = NetworkType.NETWORK_UNKNOWN;
            }
        } else {
            result = NetworkType.NETWORK_DISCONNECTED;
        }
        return result;
    }
}
