/*
 * Holds content-related switches, counters and version markers as a singleton on top of
 * BaseSettings, with each key paired to a getter and usually a setter. A key that was never stored
 * reads as its getter's default: true for the first-open flag, -1 for the audio version, category
 * total and both market video versions, and otherwise 0 or false. Turning on the secret-protect
 * switch also sends a homepage report. The preview hint is kept as a running sum rather than
 * replaced.
 */
package com.cmcm.livelock.config;

import com.cmcm.livelock.report.HomepageReport;

public class ContentSettings extends BaseSettings {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share one object.
     */
    private static ContentSettings instance = new ContentSettings();

    public static ContentSettings getInstance() {
        return instance;
    }

    /**
     * No method here writes this key, so getStyleType returns 0 unless something else stores a
     * value under it.
     */
    private static final String KEY_STYLE_TYPE = "style_type_500";

    public int getStyleType() {
        return getInt(KEY_STYLE_TYPE, 0);
    }

    private static final String KEY_FIRST_OPEN_MAIN_ACTIVITY = "first_open_main_activity";

    public boolean isFirstOpenMainActivity() {
        // Defaults to true, so the first read on a clean install reports a first open until
        // setFirstOpenMainActivity(false) is stored.
        return getBoolean(KEY_FIRST_OPEN_MAIN_ACTIVITY, true);
    }

    public void setFirstOpenMainActivity(boolean value) {
        putBoolean(KEY_FIRST_OPEN_MAIN_ACTIVITY, value);
    }

    private static final String KEY_MESSAGE_NOTIFY_SECRET_PROTECT = "message_notify_secret_protect";

    public boolean isMessageNotifySecretProtect() {
        return getBoolean(KEY_MESSAGE_NOTIFY_SECRET_PROTECT, false);
    }

    public void setMessageNotifySecretProtect(boolean value) {
        // Only switching on sends report 21, and the report is sent before the value is stored, so
        // enabling an already enabled switch reports again.
        if (value) {
            HomepageReport.report((byte) 21);
        }
        putBoolean(KEY_MESSAGE_NOTIFY_SECRET_PROTECT, value);
    }

    private static final String KEY_DISABLE_SCREEN_ON_IN_POCKET = "disable_screen_on_in_pocket";

    public boolean isDisableScreenOnInPocket() {
        return getBoolean(KEY_DISABLE_SCREEN_ON_IN_POCKET, false);
    }

    private static final String KEY_AUDIO_LIST_VERSION_CODE = "audio_list_version_code";

    public void setAudioListVersionCode(int value) {
        putInt(KEY_AUDIO_LIST_VERSION_CODE, value);
    }

    public int getAudioListVersionCode() {
        // -1 means no audio list version has been stored yet, which keeps it apart from a real
        // version 0.
        return getInt(KEY_AUDIO_LIST_VERSION_CODE, -1);
    }

    private static final String KEY_AUDIO_LIST_TOTAL_SIZE = "audio_list_total_size";

    public void setAudioListTotalSize(int value) {
        putInt(KEY_AUDIO_LIST_TOTAL_SIZE, value);
    }

    public int getAudioListTotalSize() {
        return getInt(KEY_AUDIO_LIST_TOTAL_SIZE, 0);
    }

    private static final String KEY_MARKET_VIDEO_CATEGORY_TOTAL = "market_video_category_total";

    public void setMarketVideoCategoryTotal(int value) {
        putInt(KEY_MARKET_VIDEO_CATEGORY_TOTAL, value);
    }

    public int getMarketVideoCategoryTotal() {
        return getInt(KEY_MARKET_VIDEO_CATEGORY_TOTAL, -1);
    }

    private static final String KEY_MARKET_VIDEO_CATEGORY_VERSION = "market_video_category_version";

    public void setMarketVideoCategoryVersion(long value) {
        putLong(KEY_MARKET_VIDEO_CATEGORY_VERSION, value);
    }

    public long getMarketVideoCategoryVersion() {
        // Both market video version keys are longs defaulting to -1, while the category total is
        // an int with the same -1 default.
        return getLong(KEY_MARKET_VIDEO_CATEGORY_VERSION, -1);
    }

    private static final String KEY_MARKET_VIDEO_VERSION = "market_video_version";

    public long getMarketVideoVersion() {
        return getLong(KEY_MARKET_VIDEO_VERSION, -1);
    }

    public void setMarketVideoVersion(long version) {
        putLong(KEY_MARKET_VIDEO_VERSION, version);
    }

    private static final String KEY_PREVIEW_LOCK_SCREEN_HINT = "preview_lock_screen_hint";

    public void addPreviewLockScreenHint(int value) {
        // The base is 0 when nothing is stored, so adding 2 and then 3 leaves 5; a negative value
        // lowers the total.
        int t = getPreviewLockScreenHint();
        t = t + value;
        putInt(KEY_PREVIEW_LOCK_SCREEN_HINT, t);
    }

    public int getPreviewLockScreenHint() {
        return getInt(KEY_PREVIEW_LOCK_SCREEN_HINT, 0);
    }

    private static final String KEY_COMMUNITY_IS_SYNCHRONIZED_MY_DATA = "community_is_synchronized_my_data";

    public boolean isCommunitySynchronized() {
        return getBoolean(KEY_COMMUNITY_IS_SYNCHRONIZED_MY_DATA, false);
    }

    public void setCommunitySynchronized(boolean value) {
        putBoolean(KEY_COMMUNITY_IS_SYNCHRONIZED_MY_DATA, value);
    }
}
