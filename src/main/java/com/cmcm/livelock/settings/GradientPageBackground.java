/*
 * Paints a ViewPager's container with a two-color left-to-right gradient that slides through a
 * fixed six-color palette as the user swipes. The constructor builds a per-page color table of
 * viewCount + 1 stops from the palette, registers a page-change listener and paints the current
 * page once. Each scroll callback passes position and offset to updateBackground, which asks
 * computeGradientColors for the blended pair and either recolors the existing GradientDrawable or
 * installs a new one. The colors table is written once in buildPalette and only read afterwards.
 */
package com.cmcm.livelock.settings;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.cmcm.livelock.util.GradientUtil;

public class GradientPageBackground {
    /**
     * ARGB colors stored as signed ints; consecutive pairs form the five segments that
     * buildPalette interpolates across.
     */
    private static final int[] palette = new int[] { -1623740, -2114815, -10305218, -16075315, -12563508, -6023755 };
    private ViewGroup container;
    private ViewPager pager;
    /**
     * Per-page color stops, viewCount + 1 long once built; stays null when the constructor got
     * viewCount <= 0.
     */
    private int[] colors;
    private ArgbEvaluator colorEvaluator;

    /**
     * Only scroll progress is used: every onPageScrolled frame recomputes the gradient, so the
     * colors follow the finger instead of jumping when a page is selected.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageSelected(int position) {}
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            updateBackground(position, positionOffset);
        }
    };



    public GradientPageBackground(ViewGroup container, ViewPager pager, int viewCount) {
        // With viewCount <= 0 nothing is stored and no listener is registered, so the object does
        // nothing.
        if(viewCount > 0) {
            this.container = container;
            this.pager = pager;
            this.colorEvaluator = new ArgbEvaluator();
            buildPalette(viewCount);
            this.pager.addOnPageChangeListener(pageChangeListener);
            // Paints the starting page at once, because no scroll callback arrives until the pager
            // moves.
            updateBackground(this.pager.getCurrentItem(), 0);
        }
    }

    private void updateBackground(int pos, float positionOffset) {
        int[] gradient = computeGradientColors(pos, positionOffset);
        // An empty result, from fewer than two stops, leaves the current background untouched.
        if(gradient != null && gradient.length > 0) {
            Drawable background = container.getBackground();
            // Reusing an existing GradientDrawable avoids allocating a new drawable on every
            // scroll frame.
            if(background instanceof GradientDrawable) {
                GradientDrawable grad = (GradientDrawable) background;
                grad.setColors(gradient);
            }else {
                Drawable drab = GradientUtil.createGradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradient, Color.TRANSPARENT);
                container.setBackground(drab);
            }
        }
    }

    private int[] computeGradientColors(int currentPagePosition, float positionOffset) {
        int N = (colors != null ? colors.length : 0);
        int[] re;
        // Fewer than two stops cannot form a gradient, so an empty array is returned.
        if(N <=1) {
            re = new int[] {};
        }else {
            re = new int[]{colors[0], colors[1]};
            // Page p blends stops p to p+2: the left color moves from colors[p] toward colors[p+1]
            // and the right from colors[p+1] toward colors[p+2], by positionOffset; negative
            // positions are clamped to 0.
            int dest = (currentPagePosition < 0 ? 0 : currentPagePosition) + 2;
            if(N == 2){
                re[0] = colors[0];
                re[1] = colors[1];
            }else {
                // On the last page dest would run past the table, so it is pinned to the final
                // pair at full offset. Example with viewCount 3 (4 stops): page 2 gives dest 4,
                // pinned to 3, result colors[2] and colors[3]; page 0 at offset 0.5 gives the
                // midpoint of colors[0]/colors[1] and of colors[1]/colors[2].
                if(dest >= N){
                    positionOffset = 1;
                    dest = N - 1;
                }
                int bgSrc = dest - 2;
                int bgDest = dest - 1;
                re[0] = (Integer) colorEvaluator.evaluate(positionOffset, (int) colors[bgSrc], (int) colors[bgDest]);

                int gr1Src = bgDest;
                int gr1Dest = dest;
                re[1] = (Integer) colorEvaluator.evaluate(positionOffset, (int) colors[gr1Src], colors[gr1Dest]);
            }
        }
        return re;
    }

    /**
     * Resamples the palette to viewCount steps: each of the five segments is cut into lcm/5
     * slices, so the combined table has lcm entries and divides evenly by viewCount. Example,
     * viewCount 3: lcm(3,5) is 15, 3 slices per segment, stride a is 5, and colors[1..3] become
     * tempColors[4], [9] and [14].
     */
    private void buildPalette(int viewCount) {
        int N = palette.length - 1;
        if(viewCount > 0 && N > 0) {
            int lcm = leastCommonMultiple(viewCount, N);
            int[] tempColors = new int[lcm];
            int offSet = 0;
            for(int i=0; i<N; i++) {
                int src = palette[i];
                int dest = palette[i+1];
                int M = lcm / N;
                int[] res = interpolateColors(src, dest, M);
                System.arraycopy(res, 0, tempColors, offSet, res.length);
                offSet += res.length;
            }
            int a = lcm / viewCount;
            // interpolateColors leaves out each segment's start color, so slot 0 takes the
            // palette's first color directly.
            colors = new int[viewCount + 1];
            colors[0] = palette[0];
            for(int i=1; i<viewCount+1; i++) {
                // i*a - 1 picks the last slice of each stride, so the final stop is the last slice
                // of the last segment.
                colors[i] = tempColors[i*a - 1];
            }
        }
    }

    /**
     * Returns slices colors stepping from just past src up to dest, with alpha forced to 255 and
     * channels truncated to int. Example: red 0 to 100 in 4 slices gives 25, 50, 75, 100.
     */
    private int[] interpolateColors(int src, int dest, int slices) {
        // Zero slices would divide by zero below, so it is raised to one and the result is just
        // dest.
        if(slices == 0) {
            slices = 1;
        }
        int[] dst = new int[slices];
        int srcR = Color.red(src);
        int srcG = Color.green(src);
        int srcB = Color.blue(src);
        int destR = Color.red(dest);
        int destG = Color.green(dest);
        int destB = Color.blue(dest);
        float offsetR = 1f * (destR - srcR) / slices;
        float offsetG = 1f * (destG - srcG) / slices;
        float offsetB = 1f * (destB - srcB) / slices;
        for(int i=1; i<=slices;i++){
            int tr = (int) (srcR + (i * offsetR));
            int tg = (int) (srcG + (i * offsetG));
            int tb = (int) (srcB + (i * offsetB));
            int color = Color.argb(255, tr, tg, tb);
            dst[i-1] = color;
        }
        return dst;
    }

    private int leastCommonMultiple(int M, int N) {
        return M * N / greatestCommonDivisor(M, N);
    }

    // Binary GCD, with a Euclid step when both values are odd
    private int greatestCommonDivisor(int M, int N) {
        // re collects the factors of two removed while both values are even; the loop ends when y
        // reaches 0, leaving the odd part in x. Example gcd(6,4): both even gives 3 and 2 with re
        // 2; y halves to 1; 3 % 1 leaves x 1, y 0; result 2.
        int re = 1;
        int y = N;
        int x = M;
        while(y>0) {
            if((x & 1) > 0) {
                if((y & 1) > 0) {
                    int rest = x % y;
                    x = y;
                    y = rest;
                } else {
                    y >>= 1;
                }
            }else {
                if((y & 1) > 0) {
                    x >>= 1;
                } else {
                    x >>= 1;
                    y >>= 1;
                    re <<= 1;
                }
            }
        }
        return x * re;
    }
}
