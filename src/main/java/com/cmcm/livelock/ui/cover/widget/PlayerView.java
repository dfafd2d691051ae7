/*
 * Stacks a full-size TextureView for video under a SubtitleLayout that is inset horizontally by a
 * dimension resource. Both views are built in code by initViews, which every constructor reaches.
 * Callers take the TextureView to attach a surface listener and pass subtitle cues in through
 * setCues.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.cmcm.livelock.R;
import com.cmcm.livelock.util.LogUtil;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;

import java.util.List;

public class PlayerView extends FrameLayout {
	private TextureView textureView;
    private SubtitleLayout subtitleLayout;

	public PlayerView(Context context) {
		this(context, null);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

    public final TextureView getTextureView() {
		return textureView;
	}

	private void initViews(Context context) {
		// The texture view is added first, so the subtitle layout added after it draws on top.
		textureView = new TextureView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(textureView, params);
        subtitleLayout = new SubtitleLayout(context);
        LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        subParams.setMargins((int) getResources().getDimension(R.dimen.fk), 0, (int) getResources().getDimension(R.dimen.fk), 0);
        addView(subtitleLayout, subParams);
        setupSubtitles();
	}

    private void setupSubtitles() {
        // Subtitle text size is a fraction of the layout height: 0.5 × 0.0533 ≈ 0.0267.
        subtitleLayout.setFractionalTextSize(0.5f * 0.0533f);
    }

    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Forces the texture to fill the whole frame from its top-left corner, whatever position
		// the FrameLayout gravity produced.
		textureView.layout(0, 0, right - left, bottom - top);
	}

    public void setBufferProgress(int percent) {
    }

    /**
     * The cues are logged and then handed on unchanged; each new list replaces the subtitles on
     * screen.
     */
    public void setCues(List<Cue> cues) {
        LogUtil.info("PlayerView", "cues: " + cues);
        subtitleLayout.setCues(cues);
    }

    public void setSubtitleVisibility(int visibility) {
        if (subtitleLayout != null) {
            subtitleLayout.setVisibility(visibility);
        }
    }
}
