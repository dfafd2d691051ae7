/*
 * Builds GET query strings for the remote content service. Each public method resolves a base
 * endpoint through ServerSetting, then appends a fixed channel tag and the app version name. Some
 * methods also add locale, carrier MCC, paging or screen-size parameters. The class keeps no
 * state, and locale and MCC are read from the App singleton on every call, so two calls can yield
 * different URLs.
 */
package com.cmcm.livelock.download;

import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.device.CarrierInfo;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.settings.LocaleInfo;

public class MarketUrls {

    /**
     * Locale code of the application context, sent as the lang parameter.
     */
    private static String getLanguage() {
        return LocaleInfo.getLocaleCode(App.getInstance());
    }

    /**
     * Mobile country code from the carrier info; of these URLs, only the category video URL sends
     * it.
     */
    private static String getMcc() {
        return CarrierInfo.getMcc(App.getInstance());
    }

    /**
     * Version query URL used by VersionRequest; it carries only channel and version, with no
     * locale.
     */
    public static String getVersionUrl() {
        StringBuilder sb = new StringBuilder()
                .append(ServerSetting.resolve("http://service.example/livelock/audio/version?"))
                .append("cnl=livelock")
                .append("&cv=").append(AppVersion.getVersionName());
        return sb.toString();

    }

    /**
     * page and pageSize are appended as given, with no range check.
     */
    public static String getAudioListUrl(int page, int pageSize) {
        StringBuilder sb = new StringBuilder()
                .append(ServerSetting.resolve("http://service.example/livelock/audio/list?"))
                .append("cnl=livelock")
                .append("&cv=").append(AppVersion.getVersionName())
                .append("&page=").append(page)
                .append("&pagenum=").append(pageSize);
        return sb.toString();
    }


    /**
     * Paging is fixed to the first page of 20 entries.
     */
    public static String getCategoryListUrl() {
        StringBuilder sb = new StringBuilder()
                .append(ServerSetting.resolve("http://service.example/livelock/category/list?"))
                .append("cnl=livelock")
                .append("&cv=").append(AppVersion.getVersionName())
                .append("&lang=").append(getLanguage())
                .append("&pagenum=20&page=1");
        return sb.toString();
    }


    public static String getCategoryVideoUrl(int categoryId, int pageSize, int page) {
        // The smaller screen side is sent as pixel, so portrait and landscape give the same value;
        // a 1080x1920 screen gives pixel=1080.
        int minSize = Math.min(App.getInstance().getScreenWidth(), App.getInstance().getScreenHeight());
        StringBuilder sb = new StringBuilder()
                .append(ServerSetting.resolve("http://service.example/livelock/category/video/list?"))
                .append("cnl=livelock")
                .append("&cv=").append(AppVersion.getVersionName())
                .append("&lang=").append(getLanguage())
                .append("&mcc=").append(getMcc())
                .append("&cateid=").append(categoryId)
                .append("&pagenum=").append(pageSize)
                .append("&page=").append(page)
                .append("&pixel=").append(minSize);
        return sb.toString();
    }


    public static String getEmoticonListUrl(int pageSize, int page) {
        StringBuilder sb = new StringBuilder()
                .append(ServerSetting.resolve("http://service.example/livelock/emoticon/list?"))
                .append("cnl=livelock")
                .append("&cv=").append(AppVersion.getVersionName())
                .append("&lang=").append(getLanguage())
                .append("&pagenum=").append(pageSize)
                .append("&page=").append(page);
        return sb.toString();
    }

}
