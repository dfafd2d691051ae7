/*
 * Lists the crash log files from CrashLogManager, showing a no-data view when there are none. It
 * sets click and long-click handlers and an adapter on the list, each built with this activity.
 * Back hides the log text editor if it is showing, and closes the activity only once that editor
 * is already hidden.
 */
package com.alterel.base.crash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

public class LogActivity extends Activity {
	ListView logList = null;
	EditText logText = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LogLayoutIds.main);
        
        logFiles = CrashLogManager.getInstance().getLogFiles();
        
        if (logFiles.length <= 0){
        	findViewById(LogViewIds.nodata).setVisibility(View.VISIBLE);
        }else {
        	findViewById(LogViewIds.nodata).setVisibility(View.GONE);
        }
        logList = (ListView)findViewById(LogViewIds.loglist);
        logText = (EditText)findViewById(LogViewIds.log_text);
        
        logList.setOnItemClickListener(new LogItemClickListener(this));
        logList.setOnItemLongClickListener(new LogItemLongClickListener(this));
        logList.setAdapter(new LogListAdapter(this));
    }

    @Override
    public void onBackPressed() {
    	if (logText.getVisibility() == View.VISIBLE){
    		logText.setVisibility(View.GONE);
    	}else {
    		super.onBackPressed();
    		
			this.finish();
    	}
    }

	/**
	 * Set in onCreate from CrashLogManager. An empty array shows the no-data view and hides
	 * nothing else.
	 */
	File[] logFiles = null;
}
