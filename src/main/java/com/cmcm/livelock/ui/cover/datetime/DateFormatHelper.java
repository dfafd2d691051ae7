/*
 * Builds the date and time strings for the lock cover by formatting the current instant with
 * SimpleDateFormat in the device's default time zone. A table keyed by ISO language code picks the
 * order of weekday, day and month, and English uses month-first only for certain SIM operator
 * prefixes. getInstance refreshes the cached default locale on every call, so formatDate follows
 * locale changes. Two formatter instances are kept: one bare, reconfigured per call, and one bound
 * to a locale, rebuilt only when the target locale changes. Chinese weekday output is then
 * rewritten to the traditional or simplified character based on the stored locale settings.
 */
package com.cmcm.livelock.ui.cover.datetime;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatHelper {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile DateFormatHelper instance;
    SimpleDateFormat dateFormat;
    /**
     * Maps a language code from Locale.getLanguage() to a pattern; languages not present fall back
     * to "EEE dd/MM" in patternFor.
     */
    private HashMap<String, String> patternsByLanguage = new HashMap<>();
    private Locale locale;
    /**
     * Locale that localizedFormat was built with; compared in formatDateWithPattern to decide
     * between reuse and rebuilding.
     */
    private Locale formatLocale;
    private SimpleDateFormat localizedFormat;

    public static DateFormatHelper getInstance() {
        if (instance == null) {
            synchronized (DateFormatHelper.class) {
                if (instance == null) {
                    instance = new DateFormatHelper();
                }
            }
        }
        // Runs on every access, not only on creation, so the default locale read later by
        // formatDateWithOffset is current.
        instance.refreshLocale();
        return instance;
    }

    private DateFormatHelper() {
        this.patternsByLanguage.put("hu", "MM/dd EEE");
        this.patternsByLanguage.put("ja", "MM/dd EEE");
        this.patternsByLanguage.put("ko", "MM/dd EEE");
        this.patternsByLanguage.put("zh", "MM/dd EEE");
        this.patternsByLanguage.put("zh-rCN", "MM/dd EEE");
        this.patternsByLanguage.put("zh-rTW", "MM/dd EEE");
        this.patternsByLanguage.put("ar", "EEE dd/MM");
        this.patternsByLanguage.put("az", "EEE dd/MM");
        this.patternsByLanguage.put("iw", "EEE dd/MM");
        this.patternsByLanguage.put("cs", "EEE dd/MM");
        this.patternsByLanguage.put("da", "EEE dd/MM");
        this.patternsByLanguage.put("de", "EEE dd/MM");
        this.patternsByLanguage.put("el", "EEE dd/MM");
        this.patternsByLanguage.put("es", "EEE dd/MM");
        this.patternsByLanguage.put("fa", "EEE dd/MM");
        this.patternsByLanguage.put("fi", "EEE dd/MM");
        this.patternsByLanguage.put("fr", "EEE dd/MM");
        this.patternsByLanguage.put("hr", "EEE dd/MM");
        this.patternsByLanguage.put("in", "EEE dd/MM");
        this.patternsByLanguage.put("it", "EEE dd/MM");
        this.patternsByLanguage.put("ms", "EEE dd/MM");
        this.patternsByLanguage.put("nl", "EEE dd/MM");
        this.patternsByLanguage.put("pl", "EEE dd/MM");
        this.patternsByLanguage.put("pt-rBR", "EEE dd/MM");
        this.patternsByLanguage.put("pt-rPT", "EEE dd/MM");
        this.patternsByLanguage.put("ro", "EEE dd/MM");
        this.patternsByLanguage.put("tr", "EEE dd/MM");
        this.patternsByLanguage.put("ru", "EEE dd/MM");
        this.patternsByLanguage.put("sk", "EEE dd/MM");
        this.patternsByLanguage.put("sr", "EEE dd/MM");
        this.patternsByLanguage.put("sv", "EEE dd/MM");
        this.patternsByLanguage.put("th", "EEE dd/MM");
        this.patternsByLanguage.put("uk", "EEE dd/MM");
        this.patternsByLanguage.put("vi", "EEE dd/MM");
        this.patternsByLanguage.put("en", "EEE MM/dd");
    }

    /**
     * Only updates the cached locale; formatDate and formatDateWithOffset read it, while
     * formatDateForLocale takes its locale as an argument.
     */
    public void refreshLocale() {
        this.locale = Locale.getDefault();
    }

    /**
     * One shared formatter is reused, so each call applies its own pattern and zone before
     * formatting; the result is the current time, not a passed-in date.
     */
    public String formatWithPattern(int offset, String pattern) {
        if (this.dateFormat == null) {
            this.dateFormat = new SimpleDateFormat();
        }
        this.dateFormat.applyPattern(pattern);
        this.dateFormat.setTimeZone(getTimeZone(offset));
        return this.dateFormat.format(new Date());
    }

    public String formatTime(boolean is24h, int offsetDays) {
        // "HH" gives 00-23 and "hh" gives 01-12 with no AM/PM marker, so 13:05 becomes "13:05" or
        // "01:05".
        String pattern = is24h ? "HH:mm" : "hh:mm";
        return formatWithPattern(offsetDays, pattern);
    }

    /**
     * Null locale or empty language gives "EEE dd/MM". Examples: "fr" gives "EEE dd/MM", "ja"
     * gives "MM/dd EEE", and "en" gives "EEE MM/dd" only when the SIM operator prefix is 310, 311
     * or 316, otherwise "EEE dd/MM".
     */
    public String patternFor(Locale locale) {
        String pattern;
        String language;
        if (locale != null) {
            language = locale.getLanguage();
        } else {
            language = "";
        }
        if (TextUtils.isEmpty(language) || this.patternsByLanguage == null || !this.patternsByLanguage.containsKey(language)) {
            pattern = "EEE dd/MM";
        } else {
            String pattern2 = this.patternsByLanguage.get(language);
            if (!TextUtils.isEmpty(pattern2) && language.equals("en")) {
                String mccMnc = ActivityLauncher.getSimOperatorPrefix();
                if (!TextUtils.isEmpty(mccMnc) && (mccMnc.equals("310") || mccMnc.equals("311") || mccMnc.equals("316"))) {
                    pattern = pattern2;
                } else {
                    pattern = "EEE dd/MM";
                }
            } else {
                pattern = pattern2;
            }
        }
        return pattern;
    }

    /**
     * Every formatting path takes its zone from here, so all output uses the device's default time
     * zone.
     */
    public TimeZone getTimeZone(int dayOffset) {
        return TimeZone.getDefault();
    }

    public String formatDate(Context context) {
        return formatDateWithOffset(context, 0);
    }

    public String formatDateWithOffset(Context context, int dayOffset) {

        return formatDateForLocale(dayOffset, this.locale);
    }

    public String formatDateForLocale(int offsetDays, Locale targetLocale) {
        return formatDateWithPattern(offsetDays, targetLocale, patternFor(targetLocale));
    }

    /**
     * A SimpleDateFormat keeps the locale it was constructed with, so a new one is built when the
     * target locale differs; with the same locale only the pattern is reapplied.
     */
    public String formatDateWithPattern(int offset, Locale targetLocale, String pattern) {
        if (this.localizedFormat == null || this.formatLocale == null || !this.formatLocale.equals(targetLocale)) {
            this.formatLocale = targetLocale;
            this.localizedFormat = new SimpleDateFormat(pattern, this.formatLocale);
        } else {
            this.localizedFormat.applyPattern(pattern);
        }
        this.localizedFormat.setTimeZone(getTimeZone(offset));
        String formatted = this.localizedFormat.format(new Date());
        return localizeWeekday(targetLocale, formatted);
    }

    /**
     * Replaces the first two-character weekday prefix with a single character, then for Chinese
     * locales converts every instance of that character to the traditional form when the stored
     * country is TW, or to the simplified form otherwise.
     */
    private static String localizeWeekday(Locale targetLocale, String formattedDate) {
        boolean tw = isTraditionalChinese();
        String result = formattedDate;
        if (result.contains("星期")) {
            result = result.replaceFirst("星期", tw ? "週" : "周");
        }
        if (targetLocale.getLanguage().equals("zh")) {
            if (tw && result.contains("周")) {
                result = result.replace("周", "週");
            } else if (!tw && result.contains("週")) {
                result = result.replace("週", "周");
            }
        }
        return result;
    }

    /**
     * Reads the country from the app's stored locale settings, not from the system locale, through
     * the App singleton's application context.
     */
    private static boolean isTraditionalChinese() {
        Context ctx = App.getInstance().getApplicationContext();
        return "TW".equals(PrefsStore.getInstance(ctx).createLocaleSettings(ctx).getCountry());
    }
}
