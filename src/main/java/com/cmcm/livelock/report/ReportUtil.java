/*
 * Turns the secure lock type from KeyguardUtils into a report code by adding 1; for example, type
 * 0 becomes 1.
 */
package com.cmcm.livelock.report;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.KeyguardUtils;

public class ReportUtil {
    public static byte getFromType(){
        return (byte)(KeyguardUtils.getSecureLockType(App.getInstance()) + 1);
    }
}
