/*
 * Scales a w-by-h image to the target width and offsets by how far its height exceeds the target
 * height. For example, w=1080, h=2400, width=540, height=960 gives a ratio of 0.5 and an overflow
 * of 240. Mode 1 yields 120, mode 2 yields 14.4, mode 4 yields -14.4, mode 5 yields -120, and
 * other modes yield 0.
 */
package com.cmcm.livelock.util.image;

public class OffsetCalculator {
    public static float computeOffset(int mode, int w, int h, int width, int height) {
        float ratio = ratio(w, width);

        float offset;

        switch (mode) {
            case 1:
                offset = (ratio * h * 1f - height) / 2;
                break;
            case 2:
                offset = (ratio * h * 1f - height) / 2 - (height * 11f / 100f);
                break;
            case 4:
                offset = height * 11f / 100f - (ratio * h * 1f - height) / 2;
                break;
            case 5:
                offset = -(ratio * h * 1f - height) / 2;
                break;
            default:
                offset = 0f;
                break;
        }

        return offset;
    }

    private static float ratio(int base, int target) {
        if (target > 0 && base > 0) {
            return (float) (target * 1.0 / base);
        } else {
            // A non-positive size falls back to ratio 1, leaving the height unscaled.
            return 1f;
        }
    }
}
