/*
 * Stand-in for the vendor's cloud-config SDK (com.ijinshan.cloudconfig): reads a value by function
 * id, section and key from the stored config (DeepConfigManager), or gives the default when the
 * value is absent or of another kind.
 */
package com.ijinshan.cloudconfig.deepcloudconfig;

import org.json.JSONObject;

public class CloudConfigReader {

    private static JSONObject section(int functionId, String section) {
        return DeepConfigManager.getInstance().getSection(functionId, section);
    }

    public static int getValue(int functionId, String section, String key, int defValue) {
        JSONObject s = section(functionId, section);
        return s == null ? defValue : s.optInt(key, defValue);
    }

    public static String getValue(int functionId, String section, String key, String defValue) {
        JSONObject s = section(functionId, section);
        return s == null || s.isNull(key) ? defValue : s.optString(key, defValue);
    }

    public static boolean getValue(int functionId, String section, String key, boolean defValue) {
        JSONObject s = section(functionId, section);
        return s == null ? defValue : s.optBoolean(key, defValue);
    }

    public static int getInt(Integer functionId, String section, String key, int defValue) {
        return getValue(functionId, section, key, defValue);
    }

    public static long getLong(Integer functionId, String section, String key, long defValue) {
        JSONObject s = section(functionId, section);
        return s == null ? defValue : s.optLong(key, defValue);
    }

    public static boolean getBoolean(Integer functionId, String section, String key, boolean defValue) {
        return getValue(functionId, section, key, defValue);
    }

    public static String getString(Integer functionId, String section, String key, String defValue) {
        return getValue(functionId, section, key, defValue);
    }

    public static String getStringValue(Integer functionId, String section, String key, String defValue) {
        return getValue(functionId, section, key, defValue);
    }

    public static String getConfigValue(Integer functionId, String section, String key, String defValue) {
        return getValue(functionId, section, key, defValue);
    }

    public static int getIntValue(Integer functionId, String section, String key, int defValue) {
        return getValue(functionId, section, key, defValue);
    }
}
