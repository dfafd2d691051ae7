/*
 * Chooses how the lock cover is shown, mode 1 (floating window) or mode 2 (activity), and caches
 * the choice in a static field. Android N or later with a navigation bar is checked first, then
 * Samsung without usable fingerprint. Otherwise the device brand or manufacturer is matched
 * against a brand list from cloud config, with a built-in list as fallback.
 */
package com.cmcm.livelock.ui.cover.controller;

import android.os.Build;
import android.text.TextUtils;

import com.cmcm.livelock.fingerprint.FingerprintSupport;
import com.cmcm.livelock.helper.NavBarDetector;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfigReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模式：1 为悬浮窗，2 为activity
 */
public class CoverControlModeUtils {

    private static final String TAG = "CoverControllModeUtils";

    /**
     * Built-in list, used when the cloud value is empty, cannot be parsed, or yields an empty
     * array; matching ignores case.
     */
    private static final String[] defaultBrands = {
            "samsung",
            "lge",
            "asus",
            "motorola",
            "Sony",
            "Lenovo",
            "OPPO",
            "google",
            "onePlus"
    };

    /**
     * -1 means not computed yet; once set, the mode stays fixed for the life of the process, so
     * cloud config changes only apply after a restart.
     */
    private static int cachedMode = -1;

    public static boolean isFloatWindowMode() {
        return getMode2() == 1;
    }

    private static int getMode2() {
        if (cachedMode == -1) {
            cachedMode = computeMode();
        }

        StorageCheckUtil.logIfEnabled(TAG, "getMode() mode : " + cachedMode);
        return cachedMode;
    }

    private static int computeMode() {

        // N版本以上且有导航栏时使用activity锁屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                NavBarDetector.hasNavigationBar(App.getInstance())) {
            StorageCheckUtil.logIfEnabled(TAG, "SDK_INT >= N && hasNavBar so need MODE_ACTIVITY");
            return 2;
        }

        // 三星且指纹不可用时使用activity锁屏
        if (isSamsung() && !FingerprintSupport.isFingerprintUsable()) {
            return 2;
        }

        String brand = getBrand();
        String manufacturer = getManufacturer();

        // Example: brand "Google" matches "google" ignoring case and gives mode 1; a device whose
        // brand and manufacturer match no entry gets mode 2.
        String[] brands = getCloudBrands();
        if (brands != null && brands.length > 0) {
            for (String s : brands) {
                // Blank entries are skipped so they cannot match a brand or manufacturer that was
                // normalized to an empty string.
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (brand.equalsIgnoreCase(s) || manufacturer.equalsIgnoreCase(s)) {
                    return 1;
                }
            }
            return 2;
        }
        return 2;
    }

    private static boolean isSamsung() {
        String brand = getBrand();
        String manufacturer = getManufacturer();
        if (brand.equalsIgnoreCase("samsung") || manufacturer.equalsIgnoreCase("samsung")) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty Build values become an empty string, so equalsIgnoreCase can be called on the
     * result without a null check.
     */
    private static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "";
        }
        return manufacturer;
    }

    private static String getBrand() {
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            brand = "";
        }
        return brand;
    }

    private static String[] getCloudBrands() {
        // Expects a JSON object such as {"brands":["samsung","google"]}; any parse error is logged
        // and the built-in list is kept.
        String configValue = CloudConfigReader.getConfigValue(Integer.valueOf(3), "section_cover_control", "key_need_float_windows_brands", null);
        StorageCheckUtil.logIfEnabled(TAG, "CloudConfigExtra brands : " + configValue);
        String[] strArr = defaultBrands;
        if (!TextUtils.isEmpty(configValue)) {
            try {
                String[] parseBrands = parseBrands(new JSONObject(configValue).getJSONArray("brands"));
                // An empty brands array also keeps the built-in list.
                if (parseBrands != null && parseBrands.length > 0) {
                    strArr = parseBrands;
                }
            } catch (Exception e) {
                LogUtil.info(TAG, "getCloudBrands Exception : " + e.getMessage());
            }
        }
        return strArr;
    }

    private static String[] parseBrands(JSONArray jSONArray) {
        String[] strArr = null;
        if (jSONArray != null) {
            // Each item is read with optString, so non-string values are taken in their string
            // form.
            strArr = new String[jSONArray.length()];
            for (int i = 0; i < strArr.length; i++) {
                strArr[i] = jSONArray.optString(i);
            }
        }
        return strArr;
    }


}
