/*
 * Loads a packaged asset file and decodes it as a run of 4-byte big-endian integers.
 * readAssetBytes pulls the whole file into memory through the application's AssetManager, and
 * readIntsFromAsset slices the bytes into words and converts each one with ByteUtils.bytesToInt.
 */
package com.cmcm.livelock.message.filter;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.livelock.security.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class AssetIntReader {
    /**
     * 读取asset中的int文件并按照大端读取
     */
    public static ArrayList<Integer> readIntsFromAsset(String filename) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        byte[] assetBytes = readAssetBytes(filename);
        if (assetBytes != null) {
            // Trailing bytes that don't fill a word are dropped: a 10-byte asset gives count 2 and
            // ignores its last 2 bytes. A null byte array leaves the result empty, never null.
            int count = assetBytes.length / 4;
            // One scratch buffer is reused for every word, because bytesToInt reads it before the
            // next iteration overwrites it.
            byte[] temp = new byte[4];
            int pos = 0;
            for (int i = 0; i < count; i++) {
                temp[0] = assetBytes[pos];
                temp[1] = assetBytes[pos + 1];
                temp[2] = assetBytes[pos + 2];
                temp[3] = assetBytes[pos + 3];
                result.add(ByteUtils.bytesToInt(temp, ByteOrder.BIG_ENDIAN));
                pos += 4;
            }
        }
        return result;
    }

    private static byte[] readAssetBytes(String filename) {
        byte[] bytes = null;
        // Null comes back for an empty name, and also when open or the copy throws, because the
        // IOException is swallowed.
        if (!TextUtils.isEmpty(filename)) {

            AssetManager am = App.getInstance().getAssets();
            InputStream ins = null;
            try {
                ins = am.open(filename);
                if (ins != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    KinfocUtils.copyStream(ins, out);
                    bytes = out.toByteArray();
                }
            } catch (IOException e) {
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return bytes;
    }

}
