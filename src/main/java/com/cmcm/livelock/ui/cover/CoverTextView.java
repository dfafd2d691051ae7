/*
 * A TextView for the lock cover that fades its text color between dark and bright grey. The mode
 * comes from the content style type, or from the saved "cover_text_type" preference when the style
 * type is 0. The mode is read again on every visibility change and applied once the view becomes
 * visible. Type 2 fades to bright and any other type fades to dark, and each fade runs for 300 ms.
 */
package com.cmcm.livelock.ui.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.config.PrefsStore;

public class CoverTextView extends TextView  {

    boolean customAlphaEnabled;
    protected boolean initialized = false;
    /**
     * 2 is the bright mode; the constructors replace this value with the configured one.
     */
    protected int textType = 2;


    public CoverTextView(Context context) {
        super(context);
        loadTypeSetting();
    }

    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTypeSetting();
    }

    public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTypeSetting();
    }

    private void loadTypeSetting() {
        textType = readConfiguredType();
        initialized = true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The mode is read again on every visibility change. setType is posted so the fade starts
        // after the visibility change has been handled.
        textType = readConfiguredType();
        if (visibility == View.VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    setType(textType);
                }
            });
        }
    }

    public void setType(int type) {
        this.textType = type;
        // Until the constructor has loaded the type setting, every type fades to bright.
        if (textType == 2 || !initialized) {
            fadeToBright();
        } else {
            fadeToDark();
        }
    }

    /**
     * The last fade started (1 dark, 2 bright, 0 none yet); repeated setType calls with the same
     * mode start no new animation.
     */
    private int currentAnimType = 0;

    private void fadeToBright() {
        if (currentAnimType != 2) {
            currentAnimType = 2;
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    // Grey rises from 35 to 255; for example, at value 0.5 it is 110 + 35 = 145
                    // for each channel.
                    int rgb = (int) (value * 220) + 35;
                    if (rgb > 255) {
                        rgb = 255;
                    }
                    setTextColor(Color.argb(getCustomAlpha(), rgb, rgb, rgb));
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
            animator.setDuration(300).start();
        }
    }

    private void fadeToDark() {
        if (currentAnimType != 1) {
            currentAnimType = 1;
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    // Grey falls from 255 to 35; for example, at value 0.5 it is 255 - 110 = 145.
                    int rgb = 255 - (int) (value * 220);
                    setTextColor(Color.argb(getCustomAlpha(), rgb, rgb, rgb));
                    invalidate();
                }
            });
            animator.setDuration(300).start();
        }
    }

    /**
     * With custom alpha on, the fade keeps the alpha of the current text color; otherwise the text
     * is fully opaque (255).
     */
    int getCustomAlpha() {
        if (customAlphaEnabled) {
            return Color.alpha(getCurrentTextColor());
        } else {
            return 255;
        }
    }

    public void setTypeface(String path) {
        Typeface typeface = TypefaceManager.getTypeface(getContext(), path);
        // If TypefaceManager returns no typeface for the path, the current typeface stays.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private int readConfiguredType() {
        // A style type of 0 defers to the stored preference, which defaults to 2 (bright); any
        // other style type is used as the text type directly.
        if (ContentSettings.getInstance().getStyleType() == 0) {
            return PrefsStore.getInstance(getContext())
                    .getInt2("cover_text_type", 2);
        } else {
            return ContentSettings.getInstance().getStyleType();
        }
    }


    public void setCustomAlpha(boolean custom) {
        this.customAlphaEnabled = custom;
    }
}
