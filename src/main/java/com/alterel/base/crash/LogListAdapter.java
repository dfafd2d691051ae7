/*
 * Adapter that shows the activity's logFiles array as one text row per file. It reads the field on
 * each call, so it reflects whatever array the activity holds at that moment, and item ids are
 * simply the positions.
 */
package com.alterel.base.crash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/** Lists the log files by name. */
public class LogListAdapter extends BaseAdapter {

    private final LogActivity activity;

    public LogListAdapter(LogActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null array, before the files are loaded, counts as an empty list.
        return activity.logFiles == null ? 0 : activity.logFiles.length;
    }

    @Override
    public File getItem(int position) {
        return activity.logFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView row is reused; otherwise the platform's single-line list item is
        // inflated.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(activity, android.R.layout.simple_list_item_1, null);
        File file = getItem(position);
        // Each row shows the name and the size in bytes, e.g. "crash.log (1024)".
        view.setText(file.getName() + " (" + file.length() + ")");
        return view;
    }
}
