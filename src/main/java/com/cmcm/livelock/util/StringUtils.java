/*
 * Null-tolerant emptiness checks, plus a compact count formatter that shows values from 1000 up in
 * thousands with a "K" suffix.
 */
package com.cmcm.livelock.util;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
    
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else {
            NumberFormat format = NumberFormat.getNumberInstance();
            // One decimal, rounded away from zero, in the default locale: 1234 gives 1.234, shown
            // as "1.3K"; 1000 gives "1K".
            format.setMaximumFractionDigits(1);
            format.setRoundingMode(RoundingMode.UP);
            format.setGroupingUsed(false);
            return format.format(count / 1000d) + "K";
        }
    }
}
