/*
 * Returns four SVG path strings from the getPathData override. Each is a closed square 12 units
 * wide with corners rounded at radius 2, arranged two by two over x and y 8–40 with an 8-unit gap
 * between tiles.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

/**
 * The strings start at (10,8), (10,28), (30,8) and (30,28), so the tiles cover x 8–20 or 28–40 by
 * y 8–20 or 28–40.
 */
public class GridIcon extends IconBase {
    /**
     * The command mix differs: the first string ends with absolute C, L and C, the second with one
     * absolute C, and the last two are relative after M. Only those last two move as a whole when
     * M alone is changed; the absolute commands in the first two pin their left edges at x 8.
     */
    @Override
    public String[] getPathData() {
        // Trace of the first string: move to (10,8), right 8 to (18,8), relative cubic to (20,10),
        // down 8 to (20,18), cubic to (18,20), left 8 to (10,20), then absolute curves and a line
        // through (8,18) and (8,10) back to (10,8). The handle offset 1.108 is 0.554 of the
        // radius, close to the common cubic approximation of a quarter circle. Each call allocates
        // a new array over the same literals.
        return new String[]{
                "M10" +
                        " 8" +
                        "l8" +
                        " 0" +
                        "c1.108" +
                        " 0" +
                        " 2" +
                        " 0.892" +
                        " 2" +
                        " 2" +
                        "l0" +
                        " 8" +
                        "c0" +
                        " 1.108" +
                        " -0.892" +
                        " 2" +
                        " -2" +
                        " 2" +
                        "l-8" +
                        " 0" +
                        "C8.892" +
                        " 20" +
                        " 8" +
                        " 19.108" +
                        " 8" +
                        " 18" +
                        "L8" +
                        " 10" +
                        "C8" +
                        " 8.892" +
                        " 8.892" +
                        " 8" +
                        " 10" +
                        " 8" +
                        "Z",
                "M10" +
                        " 28" +
                        "l8" +
                        " 0" +
                        "c1.108" +
                        " 0" +
                        " 2" +
                        " 0.892" +
                        " 2" +
                        " 2" +
                        "l0" +
                        " 8" +
                        "c0" +
                        " 1.108" +
                        " -0.892" +
                        " 2" +
                        " -2" +
                        " 2" +
                        "l-8" +
                        " 0" +
                        "C8.892" +
                        " 40" +
                        " 8" +
                        " 39.108" +
                        " 8" +
                        " 38" +
                        "l0" +
                        " -8" +
                        "c0" +
                        " -1.108" +
                        " 0.892" +
                        " -2" +
                        " 2" +
                        " -2" +
                        "z",
                "M30" +
                        " 8" +
                        "l8" +
                        " 0" +
                        "c1.108" +
                        " 0" +
                        " 2" +
                        " 0.892" +
                        " 2" +
                        " 2" +
                        "l0" +
                        " 8" +
                        "c0" +
                        " 1.108" +
                        " -0.892" +
                        " 2" +
                        " -2" +
                        " 2" +
                        "l-8" +
                        " 0" +
                        "c-1.108" +
                        " 0" +
                        " -2" +
                        " -0.892" +
                        " -2" +
                        " -2" +
                        "l0" +
                        " -8" +
                        "c0" +
                        " -1.108" +
                        " 0.892" +
                        " -2" +
                        " 2" +
                        " -2" +
                        "z",
                "M30" +
                        " 28" +
                        "l8" +
                        " 0" +
                        "c1.108" +
                        " 0" +
                        " 2" +
                        " 0.892" +
                        " 2" +
                        " 2" +
                        "l0" +
                        " 8" +
                        "c0" +
                        " 1.108" +
                        " -0.892" +
                        " 2" +
                        " -2" +
                        " 2" +
                        "l-8" +
                        " 0" +
                        "c-1.108" +
                        " 0" +
                        " -2" +
                        " -0.892" +
                        " -2" +
                        " -2" +
                        "l0" +
                        " -8" +
                        "c0" +
                        " -1.108" +
                        " 0.892" +
                        " -2" +
                        " 2" +
                        " -2" +
                        "z",
        };
    }
}
