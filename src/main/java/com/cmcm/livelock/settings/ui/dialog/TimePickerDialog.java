/*
 * Base dialog holding four number pickers for a start and end time, hours 0 to 23 and minutes 0 to
 * 59, which subclasses title, preset and read. Every show call inflates a new view and builds a
 * new dialog. Subclasses must therefore configure the pickers after super.show returns, when the
 * fields point at the freshly inflated views.
 */
package com.cmcm.livelock.settings.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.security.util.MyAlertDialog;
import com.cmcm.livelock.settings.ui.widget.KNumberPicker;

public class TimePickerDialog{
	
	Activity activity=null;
	View dialogView = null;
	MyAlertDialog dialog = null;
	
	KNumberPicker hourPicker;
	KNumberPicker minutePicker;
	KNumberPicker endHourPicker;
	KNumberPicker endMinutePicker;
	TextView titleView;
	public void createDialog(Activity activity) {
		if (activity == null ) {
			return;
		}
		this.activity=activity;
		dialogView = LayoutInflater.from(this.activity).inflate(R.layout.b6, null);
		titleView=(TextView)dialogView.findViewById(R.id.gs);
		hourPicker=(KNumberPicker) dialogView.findViewById(R.id.gu);
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		hourPicker.setFocusable(true);
		hourPicker.setFocusableInTouchMode(true);
		minutePicker=(KNumberPicker) dialogView.findViewById(R.id.gv);
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setFocusable(true);
		minutePicker.setFocusableInTouchMode(true);
		endHourPicker=(KNumberPicker) dialogView.findViewById(R.id.gw);
		endHourPicker.setMaxValue(23);
		endHourPicker.setMinValue(0);
		endHourPicker.setFocusable(true);
		endHourPicker.setFocusableInTouchMode(true);
		endMinutePicker=(KNumberPicker) dialogView.findViewById(R.id.gx);
		endMinutePicker.setMaxValue(59);
		endMinutePicker.setMinValue(0);
		endMinutePicker.setFocusable(true);
		endMinutePicker.setFocusableInTouchMode(true);
		// No dialog is created for a finishing activity, though the view and pickers are still
		// inflated and set up.
		if (!activity.isFinishing()) {
			dialog = new MyAlertDialog.Builder(this.activity).setViewCanceledOnTouchOutside(dialogView, true).setCancelable(false).create();
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	public void show(Activity activity,ResultListener listener){
		this.createDialog(activity);
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * Does nothing when no dialog has been built or it is already hidden.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public interface ResultListener{
		void onResult(String result);
	}
}
