/*
 * On a long press, reads the row's file through LogFileReader and offers its text to other apps
 * through a share chooser, with the file name as subject and chooser title.
 */
package com.alterel.base.crash;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/** Sends the long-pressed log file's text to another app. */
public class LogItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final LogActivity activity;

    public LogItemLongClickListener(LogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        File file = activity.logFiles[position];
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        intent.putExtra(Intent.EXTRA_TEXT, LogFileReader.read(file));
        // Starting the chooser can throw, for example when no activity can handle it; the
        // exception is printed and the press still counts as handled.
        try {
            activity.startActivity(Intent.createChooser(intent, file.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes the long press, so the list does not also report a normal click
        // for it.
        return true;
    }
}
