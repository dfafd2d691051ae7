package com.alterel.base.crash;

import com.cmcm.livelock.R;

/** Views of the log viewer layout. */
public class LogViewIds {
    public static final int nodata = R.id.nodata;
    public static final int loglist = R.id.loglist;
    public static final int log_text = R.id.log_text;
}
