/*
 * Presets the shared time pickers with the stored night-mode start and end times. On confirm it
 * saves the chosen range and passes the same string to the listener.
 */
package com.cmcm.livelock.settings.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.config.LockerSettings;

public class BrightScreenTimeDialog extends TimePickerDialog implements View.OnClickListener {


	TimePickerDialog.ResultListener listener;
	LockerSettings settings = LockerSettings.getInstance();


	@Override
	public void show(Activity activity, TimePickerDialog.ResultListener listener) {
		super.show(activity, listener);
		// dialogView is null when no view has ever been inflated, as when the first show got a
		// null activity.
		if (dialogView == null) {
			return;
		}
		this.listener = listener;
		dialogView.findViewById(R.id.eq).setOnClickListener(this);
		dialogView.findViewById(R.id.gy).setOnClickListener(this);
		titleView.setText(R.string.fc);
		hourPicker.setValue(settings.getNightModeStartTime().getHours());
		minutePicker.setValue(settings.getNightModeStartTime().getMinutes());
		endHourPicker.setValue(settings.getNightModeEndTime().getHours());
		endMinutePicker.setValue(settings.getNightModeEndTime().getMinutes());
	}


	@Override
	public void onClick(View view) {
		// Both buttons close the dialog; only gy saves and reports.
		dismiss();
		switch(view.getId()){
		case R.id.gy:
			// Format is start hour, colon, start minute, the literal "- -", then end hour, colon,
			// end minute.
			String res = hourPicker.getValueDes() + ":" + minutePicker.getValueDes() + "- -" + endHourPicker.getValueDes() + ":" + endMinutePicker.getValueDes();
			settings.setNightModeTime(res);
			listener.onResult(res);
			break;
		}
	}

}
