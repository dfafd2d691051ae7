package com.alterel.base.crash;

import com.cmcm.livelock.R;

/** Layout of the log viewer. */
public class LogLayoutIds {
    public static final int main = R.layout.crash_log;
}
