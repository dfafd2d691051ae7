/*
 * Supplies three SVG path strings to PathIconDrawable, which scales them from its 48-unit grid and
 * unions them into one gradient-filled path. Coordinates run x 3–45 and y 9–39.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class VideoIcon extends PathIconDrawable {
    @Override
    public String[] getPathData() {
        // The first string is an inner rounded rectangle, x 6–33 and y 12–36, followed by an outer
        // one, x 3–36 and y 9–39. The second is a capsule spanning x 8–17 and y 14–17, drawn with
        // A commands of radius 1.5. Reading 0,0 1 as rotation 0, large-arc 0 and sweep 1, each arc
        // is a clockwise quarter turn, and the L right after the first and third arcs is
        // zero-length. The third string has two subpaths over x 33–45 whose vertical edges at x 33
        // and 36 overlap the first string's right wall, which the union merges.
        return new String[]{
                "M6,35.03" +
                        "C6,35.55" +
                        " 6.45,36" +
                        " 7.04,36" +
                        "L31.96,36" +
                        "C32.55,36" +
                        " 33,35.55" +
                        " 33,35.03" +
                        "L33,12.97" +
                        "C33,12.45" +
                        " 32.55,12" +
                        " 31.96,12" +
                        "L7.04,12" +
                        "C6.45,12" +
                        " 6,12.45" +
                        " 6,12.97" +
                        "L6,35.03" +
                        "ZM7.04,9" +
                        "L31.96,9" +
                        "C34.19,9" +
                        " 36,10.78" +
                        " 36,12.97" +
                        "L36,35.03" +
                        "C36,37.22" +
                        " 34.19,39" +
                        " 31.96,39" +
                        "L7.04,39" +
                        "C4.81,39" +
                        " 3,37.22" +
                        " 3,35.03" +
                        "L3,12.97" +
                        "C3,10.78" +
                        " 4.81,9" +
                        " 7.04,9" +
                        "Z",
                "M9.5,14" +
                        "L15.5,14" +
                        "A1.5,1.5 0,0 1,17 15.5" +
                        "L17,15.5" +
                        "A1.5,1.5 0,0 1,15.5 17" +
                        "L9.5,17" +
                        "A1.5,1.5 0,0 1,8 15.5" +
                        "L8,15.5" +
                        "A1.5,1.5 0,0 1,9.5 14" +
                        "z",
                "M35.61,19.55" +
                        "L34.37,20.18" +
                        "L33,17.51" +
                        "L36,17.51" +
                        "L36,18.98" +
                        "L36,29.02" +
                        "L36,30.49" +
                        "L33,30.49" +
                        "L34.37,27.82" +
                        "L35.61,28.45" +
                        "L42.59,32.03" +
                        "C42.34,31.9 42,32.13 42,32.16" +
                        "L42,15.84" +
                        "C42,15.87 42.34,16.1 42.59,15.97" +
                        "L35.61,19.55" +
                        "ZM41.22,13.3" +
                        "C43.03,12.37 45,13.7 45,15.84" +
                        "L45,32.16" +
                        "C45,34.3 43.03,35.63 41.22,34.7" +
                        "L34.24,31.12" +
                        "L33,30.49" +
                        "L33,29.02" +
                        "L33,18.98" +
                        "L33,17.51" +
                        "L34.24,16.88" +
                        "L41.22,13.3" +
                        "Z",
        };
    }
}
