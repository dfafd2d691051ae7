/*
 * Header row holder that fills the view with id iv with a left-to-right gradient from color d7 to
 * d6, resolving the colors through the Context taken from the row view in the constructor.
 */
package com.cmcm.livelock.album.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;
import com.cmcm.livelock.util.GradientUtil;

public class HeaderViewHolder extends BaseViewHolder {
	private Context context;
	public HeaderViewHolder(View view) {
		super(view);
		context = view.getContext();
	}
	public void setGradientBackground(){
	    int[] colors = new int[] { context.getResources().getColor(R.color.d7),
	            context.getResources().getColor(R.color.d6) };
	    getView(R.id.iv).setBackground(GradientUtil.createGradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors, 0));
	}
}
