/*
 * Computes MD5 digests of a file, a string or a stream, and renders each through toHex as 32
 * lowercase hex characters. The file and stream variants read in 1 KB blocks, and every variant
 * returns null when its input is absent or an error occurs. moveCompleteFile compares these
 * lowercase strings against expected names.
 */
package com.cmcm.livelock.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {

    /**
     * 求文件的MD5
     * @param file 文件
     * @return MD5字符串. 文件不存在或发生错误时, 返回null
     */
    public static String md5OfFile(File file) {
        MessageDigest messagedigest = null;

        final int BUFF_SIZE = 1024;
        byte[] buffer = new byte[BUFF_SIZE];
        // A missing path or a directory skips hashing and returns null.
        if (file.isFile()) {
            FileInputStream in = null;
            try {
                messagedigest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while (true) {
                    int len = in.read(buffer, 0, BUFF_SIZE);
                    if (len == -1) {
                        break;
                    }
                    messagedigest.update(buffer, 0, len);
                }
                in.close();
            } catch(Exception e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            return toHex(messagedigest.digest());
        }

        return null;
    }


    /**
     * 求字符串的MD5
     *
     * @param str
     * @return MD5字符串, 当且仅当发生错误时, 返回null
     */
    public static String md5OfString(String str) {
        MessageDigest messagedigest = null;

        try {
            messagedigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that encoding; a null str throws inside the try and so gives null.
            messagedigest.update(str.getBytes());
        } catch (Exception e) {
            return null;
        }

        return toHex(messagedigest.digest());
    }


    /**
     * 求文件流的MD5
     *
     * @param in
     * @return MD5字符串. 流为null或发生错误时, 返回null
     */
    public static String md5OfStream(InputStream in) {
        final int BUFF_SIZE = 1024;
        byte[] buffer = new byte[BUFF_SIZE];
        MessageDigest messagedigest = null;
        // The stream is closed in every case, including on error, so the caller must not read it
        // afterwards.
        if (in != null) {
            try {
                messagedigest = MessageDigest.getInstance("MD5");
                while (true) {
                    int len = in.read(buffer, 0, BUFF_SIZE);
                    if (len == -1) {
                        break;
                    }
                    messagedigest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }

            return toHex(messagedigest.digest());

        }

        return null;
    }


    /**
     * Bytes 转换成 Hex,  返回一个全是小写字符的字符串;
     * <p>如果bytes为null,则返回null</p>
     *
     * @param bytes 字节
     * @return 一个全是小写字符的字符串
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final char[] chars = "0123456789abcdef".toCharArray();
        int len = bytes.length;
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i=0; i < len; i++) {
            // Writes the high nibble first: byte 0x3C gives "3c", and -1 gives "ff" because the
            // mask drops the sign extension before the shift.
            sb.append(chars[(bytes[i] & 0xf0) >>> 4]);
            sb.append(chars[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }
}
