/*
 * Resolves the app's channel number and region string, each cached in a static field. Each value
 * is looked up in three tiers: the cache, the value saved in PrefsStore, then a one-line asset
 * file (cn or cn2). The asset is read at most once per process, and its value is written back to
 * PrefsStore. Both getters are static synchronized, so the class lock guards the cache fields and
 * load flags.
 */
package com.cmcm.livelock.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.security.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelInfo {
    private static int channel = 0;
    private static boolean channelLoaded = false;

    private static String region = null;
    private static boolean regionLoaded = false;

    public static String getChannelString() {
        return Integer.valueOf(getChannel()).toString();
    }

    public static synchronized int getChannel() {
        int result = channel;
        // These values count as unresolved, so a cached 200001 is looked up again on every call.
        if (0 == result || 200001 == result || 200013 == result || 100009 == result) {
            PrefsStore config = PrefsStore.getInstance(App.getInstance());
            if (null != config) {
                result = config.getAppChannelId();
                // A stored value is accepted and cached unless it is 0, 100000, 200000 or in 1 to
                // 5. A rejected value is still returned when the asset was already read: a stored
                // 3 then comes back uncached.
                if (0 != result && 100000 != result && 200000 != result && (result < 1 || result > 5)) {
                    channel = result;
                    return result;
                }
            }

            if (!channelLoaded) {
                // Set before parsing. A non-numeric line makes parseInt throw
                // NumberFormatException out of this method, and the asset is not read again.
                channelLoaded = true;
                String channelString = readAssetLine("cn");
                if (!TextUtils.isEmpty(channelString)) {
                    result = Integer.parseInt(channelString);
                    channel = result;
                    if (null != config) {
                        config.setAppChannelId(result);
                    }
                }
            }
        }

        return result;
    }

    public static synchronized String getRegion() {
        String result = region;
        // Unlike the channel, any non-empty stored region is accepted.
        if (TextUtils.isEmpty(result)) {
            PrefsStore config = PrefsStore.getInstance(App.getInstance());
            if (null != config) {
                result = config.getAppChannelId2();
                if (!TextUtils.isEmpty(result)) {
                    region = result;
                    return result;
                }
            }

            if (!regionLoaded) {
                regionLoaded = true;
                result = readAssetLine("cn2");
                if (!TextUtils.isEmpty(result)) {
                    region = result;
                    if (null != config) {
                        config.setAppChannelId2(result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 从assets目录读取只有一行的配置文件, 比如channel文件
     */
    private static String readAssetLine(String name) {
        String result = null;
        Context context = App.getInstance();
        if (null != context) {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                inputStream = assetManager.open(name);
                if (null == inputStream) {
                    return result;
                }
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                result = bufferedReader.readLine();
                if (null != result) {
                    result = result.trim();
                }
            } catch (IOException e) {
                System.err.println("Commons.readAssetsFileLineString :" + name + "错误");
            } finally {
                // Closes in reverse order of opening; each close ignores null and its own errors.
                KinfocUtils.closeQuietly(bufferedReader);
                KinfocUtils.closeQuietly(inputStreamReader);
                KinfocUtils.closeQuietly(inputStream);
            }
        }
        return result;
    }

}
