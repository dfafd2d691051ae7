/*
 * Handles a tap on a row of the log list: reads that row's file through LogFileReader, puts the
 * text into the activity's logText view and makes the view visible.
 */
package com.alterel.base.crash;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/** Shows the tapped log file's text. */
public class LogItemClickListener implements AdapterView.OnItemClickListener {

    private final LogActivity activity;

    public LogItemClickListener(LogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes activity.logFiles directly, so this array must be the one the list
        // adapter is showing.
        File file = activity.logFiles[position];
        activity.logText.setText(LogFileReader.read(file));
        activity.logText.setVisibility(View.VISIBLE);
    }
}
