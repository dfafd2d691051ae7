/*
 * Keeps one SVG path string with three closed subpaths in a field and hands it out, wrapped in a
 * fresh one-element array, from the getPathData override.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class ClockIcon extends IconBase {

    /**
     * The + chain of string literals is a constant expression, joined at compile time. Each piece
     * starts with a command letter or a space so numbers never run together. The second and third
     * subpaths are four cubics each, through points 18 and 15 units from (24,24). The first
     * subpath spans x 22–33 and y 12–27.
     */
    String pathData = "M26,23" +
            "L26,14.01" +
            "C26,12.9" +
            " 25.1,12" +
            " 24,12" +
            "C22.89,12" +
            " 22,12.9" +
            " 22,14.01" +
            "L22,23.99" +
            "C22,24.17" +
            " 22.02,24.34" +
            " 22.06,24.5" +
            "C22.02,24.66" +
            " 22,24.83" +
            " 22,25" +
            "C22,26.11" +
            " 22.89,27" +
            " 23.99,27" +
            "L31.01,27" +
            "C32.1,27" +
            " 33,26.1" +
            " 33,25" +
            "C33,23.89" +
            " 32.11,23" +
            " 31.01,23" +
            "L26,23" +
            "ZM24,42" +
            "C33.94,42" +
            " 42,33.94" +
            " 42,24" +
            "C42,14.06" +
            " 33.94,6" +
            " 24,6" +
            "C14.06,6" +
            " 6,14.06" +
            " 6,24" +
            "C6,33.94" +
            " 14.06,42" +
            " 24,42" +
            "ZM24,39" +
            "C15.72,39" +
            " 9,32.28" +
            " 9,24" +
            "C9,15.72" +
            " 15.72,9" +
            " 24,9" +
            "C32.28,9" +
            " 39,15.72" +
            " 39,24" +
            "C39,32.28" +
            " 32.28,39" +
            " 24,39" +
            "Z";

    @Override
    public String[] getPathData() {
        // A new array is built on each call, so a caller changing its element leaves the field
        // untouched.
        return new String[] {pathData};
    }
}
