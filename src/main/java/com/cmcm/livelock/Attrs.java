package com.cmcm.livelock;

/**
 * Styleable attribute tables of the app's custom views (declared in res/values/attrs_widgets.xml).
 * Views read the arrays by index; ThemeTextView and ThemeShaderView look the fields up by name.
 */
public final class Attrs {

    public static final class FrameRotateStyleable {
        /** [0] iconType */
        public static final int[] PinWheelButton = R.styleable.PinWheelButton;
        /** [0] ratio (width / height) */
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        /** [0] arrowCount, [1] arrowIcon, [2] arrowSpacing (dp) */
        public static final int[] SlideArrowView = R.styleable.SlideArrowView;
        /** [0] arrowCount, [1] arrowIcon, [2] arrowSpacing (dp) */
        public static final int[] SlideUpToUnlockTipArrowView = R.styleable.SlideUpToUnlockTipArrowView;
        /** [0] arrowDirection (1 up, else right) */
        public static final int[] SlideToUnlockArrowView = R.styleable.SlideToUnlockArrowView;
        public static final int[] ThemeTextView = R.styleable.ThemeTextView;
        public static final int ThemeTextView_fontPath = R.styleable.ThemeTextView_fontPath;
        public static final int ThemeTextView_fixAlign = R.styleable.ThemeTextView_fixAlign;
        public static final int[] ThemeShaderView = R.styleable.ThemeShaderView;
        public static final int ThemeShaderView_edgeColor = R.styleable.ThemeShaderView_edgeColor;
        public static final int ThemeShaderView_vertical = R.styleable.ThemeShaderView_vertical;
    }
}
