/*
 * Returns three SVG path strings from the getPathData override, all written with absolute M, L and
 * C commands.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class SyncIcon extends IconBase {
    /**
     * The second and third strings are rounded triangles. The second has a vertical side at x
     * 29.19 from about y 28 to 41 and its tip near (38.7,34.4). The third has its vertical side at
     * x 18.93 from about y 7 to 20 and its tip near (9.5,13.4). Each ends with a zero-length L
     * back to its start before Z.
     */
    @Override
    public String[] getPathData() {
        // The first string has two closed subpaths. One runs from (13.99,12) along y 12 to x 31,
        // curves through (42,23) and stops at (40.92,27.77). The other runs from (6,25), curves
        // down to y 36 and along to x 34, and stops at (37.94,35.28). Each returns along an inner
        // curve 3 units in, at y 15 or y 33, before closing.
        return new String[]{
                "M13.99,12" +
                        "L31.01,12" +
                        "C37.08,12" +
                        " 42,16.93" +
                        " 42,23" +
                        "C42,24.71" +
                        " 41.61,26.32" +
                        " 40.92,27.77" +
                        "L38.46,25.91" +
                        "C38.81,25.01" +
                        " 39,24.03" +
                        " 39,23" +
                        "C39,18.59" +
                        " 35.42,15" +
                        " 31.01,15" +
                        "L13.99,15" +
                        "C13.79,15" +
                        " 13.59,15.01" +
                        " 13.39,15.02" +
                        "L14.14,14.03" +
                        "L11.76,12.23" +
                        "C12.48,12.08" +
                        " 13.23,12" +
                        " 13.99,12" +
                        "ZM6,25" +
                        "C6,31.07" +
                        " 10.92,36" +
                        " 16.99,36" +
                        "L34.01,36" +
                        "C35.39,36" +
                        " 36.72,35.74" +
                        " 37.94,35.28" +
                        "L34.86,32.96" +
                        "C34.58,32.98" +
                        " 34.29,33" +
                        " 34.01,33" +
                        "L16.99,33" +
                        "C12.58,33" +
                        " 9,29.41" +
                        " 9,25" +
                        "C9,23.46" +
                        " 9.43,22.02" +
                        " 10.19,20.8" +
                        "L7.78,18.99" +
                        "C6.66,20.72" +
                        " 6,22.78" +
                        " 6,25" +
                        "Z",
                "M38.33,33.8" +
                        "C38.77,34.13" +
                        " 38.77,34.66" +
                        " 38.33,34.99" +
                        "L29.99,41.2" +
                        "C29.55,41.53" +
                        " 29.19,41.35" +
                        " 29.19,40.8" +
                        "L29.19,27.99" +
                        "C29.19,27.44" +
                        " 29.55,27.26" +
                        " 29.99,27.59" +
                        "L38.33,33.8" +
                        "L38.33,33.8" +
                        "Z",
                "M9.8,12.8" +
                        "C9.36,13.13" +
                        " 9.35,13.66" +
                        " 9.8,13.99" +
                        "L18.13,20.2" +
                        "C18.57,20.53" +
                        " 18.93,20.35" +
                        " 18.93,19.8" +
                        "L18.93,6.99" +
                        "C18.93,6.44" +
                        " 18.58,6.26" +
                        " 18.13,6.59" +
                        "L9.8,12.8" +
                        "L9.8,12.8" +
                        "Z",
        };
    }
}
