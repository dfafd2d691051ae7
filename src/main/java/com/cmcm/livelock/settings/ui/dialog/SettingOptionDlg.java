/*
 * Presents a single-choice list of radio options in a dialog, each carrying a caller-supplied tag,
 * and reports the tag of the clicked option before closing. The caller builds it with an activity,
 * adds options, optionally sets a title and a preselected tag, then calls show. Button ids run 0,
 * 1, 2 in insertion order, which lets selectTag look buttons up by index.
 */
package com.cmcm.livelock.settings.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.security.util.MyAlertDialog;

public class SettingOptionDlg implements DialogInterface.OnKeyListener {
	
	private RadioGroup radioGroup = null;
	private int nextId = 0;
	private Object selectedTag = -1;
	private SelectionListener listener = null;
	private int selectedIndex = 0;

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	Context context = null;
	View view = null;
	MyAlertDialog dialog = null;

	public SettingOptionDlg(Activity activity) {
		if (activity != null) {
			context = activity;
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.dq, null);
			if (!activity.isFinishing()) {
				initViews();
			}
		}
	}

	/**
	 * Returns false and adds nothing when there is no radio group, as after a constructor call
	 * with a null or finishing activity.
	 */
	public boolean addOption(String optionText, Object tag) {
		if (radioGroup != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View optionView = inflater.inflate(R.layout.dp, null);
			RadioButton radioButton = (RadioButton) optionView.findViewById(R.id.pl);
			radioButton.setId(nextId);
			radioButton.setText(optionText);
			radioButton.setTag(tag);
			radioButton.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			OptionClickListener clickListener = new OptionClickListener();
			radioButton.setOnClickListener(clickListener);
			radioGroup.addView(optionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			nextId++;
			return true;
		}
		return false;
	}
	
	public void selectTag(Object tag){
		if (radioGroup == null) {
			return;
		}
		// Scans ids 0 to childCount-1. With options A, B, C added, selectTag on C's tag checks id
		// 2 and sets selectedIndex to 2; an unmatched tag leaves the check state unchanged.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View v=radioGroup.findViewById(i);
			if(v!=null&&v instanceof RadioButton){
				if(v.getTag()!=null&&v.getTag().equals(tag)){
					radioGroup.check(i);
					selectedIndex=i;
					break;
				}
			}
		}
	}

	private void initViews() {
		radioGroup = (RadioGroup) view.findViewById(R.id.pr);
		view.setFocusableInTouchMode(true);
	}

	public void show(Activity activity) {
		if (activity != null) {
			// Built only on the first call and reused afterwards; options added in between still
			// appear because the same view is wrapped.
			if (dialog == null) {
				dialog = new MyAlertDialog.Builder(activity).setViewWithPadding(view, 0, 0, 0, 0).setCanceledOnTouchOutside(true).setExtraFlag(false)
						.create();
				dialog.setCanceledOnTouchOutside(true);
			}
			if (!dialog.isShowing() && !activity.isFinishing()) {
				dialog.show();
			}
		}
	}

	public void setTitle(String title){
		((TextView) view.findViewById(R.id.pp)).setText(title);
	}
	
	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key is never consumed here
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		}
		return false;
	}

	private class OptionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// RadioGroup only manages RadioButtons that are its direct children, and each button
			// here sits inside its own inflated row, so clearing by hand keeps the clicked one the
			// only checked button.
			radioGroup.clearCheck();
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			radioGroup.check(v.getId());
			// A button with a null tag notifies nobody, but the dialog still closes.
			if (v != null && rb.getTag() != null) {
				selectedTag = rb.getTag();
				if (listener != null) {
					listener.onSelected(selectedTag);
				}
			}
			SettingOptionDlg.this.dismiss();
		}

	}

	public static interface SelectionListener {
		void onSelected(Object tag);
	}
}
