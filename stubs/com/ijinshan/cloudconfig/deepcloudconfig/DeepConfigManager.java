/*
 * Stand-in for the vendor's cloud-config SDK (com.ijinshan.cloudconfig): keeps the config values in
 * memory, read from the config file in the app's files dir (written by CloudConfig). The file is a
 * JSON object {"<function id>": {"<section>": {"<key>": value}}}. No file, a bad file or no context
 * (CloudConfigSdk.init not called in this process) leaves it empty, so readers get their defaults.
 */
package com.ijinshan.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.util.Log;

import com.ijinshan.cloudconfig.sdk.CloudConfigSdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DeepConfigManager {

    static final String FILE_NAME = "cloud_config.json";

    private static DeepConfigManager instance;

    private volatile JSONObject config;

    public static synchronized DeepConfigManager getInstance() {
        if (instance == null) {
            instance = new DeepConfigManager();
        }
        return instance;
    }

    /** The config file, or null before CloudConfigSdk.init. */
    File getFile() {
        Context context = CloudConfigSdk.getContext();
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    /** Reads the config file again (before CloudConfigSdk.init there is none to read). */
    public void refresh() {
        File file = getFile();
        if (file == null) {
            return;
        }
        JSONObject loaded = new JSONObject();
        if (file.exists()) {
            try {
                loaded = new JSONObject(new String(readAll(new FileInputStream(file)), "UTF-8"));
            } catch (Exception e) {
                Log.w("CloudConfig", "bad config file " + file + ": " + e);
            }
        }
        config = loaded;
    }

    /** The section of a function, or null when absent. */
    JSONObject getSection(int functionId, String section) {
        if (config == null) {
            refresh();
        }
        JSONObject current = config;
        if (current == null) {
            return null;
        }
        JSONObject function = current.optJSONObject(String.valueOf(functionId));
        return function == null || section == null ? null : function.optJSONObject(section);
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
