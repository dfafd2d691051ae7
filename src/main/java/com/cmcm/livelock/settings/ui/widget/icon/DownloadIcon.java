/*
 * Supplies two SVG path strings to PathIconDrawable, which parses each, scales it from its 48-unit
 * grid to the bounds and unions the results into the drawn path. The first string spans x 0–34 and
 * y 14.1–36, the second roughly x 3–30 and y 0–23. The shape therefore fills at most a 34 by 36
 * area at the top-left of the grid.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class DownloadIcon extends PathIconDrawable {
    @Override
    public String[] getPathData() {
        // Each + piece must keep its leading space or command letter. Runs such as "L29.5 14.1 27
        // 16.4 …" rely on SVG's implicit repeat, where extra coordinate pairs after L or C
        // continue the same command. Example: at 96-pixel bounds the scale is 2, so the far corner
        // (34,36) maps to (68,72).
        return new String[]{
                "M33.9" +
                        " 19.9" +
                        "L29.5" +
                        " 14.1" +
                        " 27" +
                        " 16.4 29.6 20 24.3 20" +
                        "C24.1 20 24 20.1 24 20.3" +
                        "l0 4" +
                        "C24 24.7 23.7 25 23.3 25" +
                        "L10.7 25" +
                        "C10.3 25 10 24.7 10 24.3" +
                        "l0 -4" +
                        "C10 20.1 9.8 20 9.7 20" +
                        "L4.4 20 6.9 16.5 4.5 14.2" +
                        " 0.1 19.9" +
                        "C0.1 20" +
                        " 0 20.1" +
                        " 0 20.3" +
                        " 0 20.3" +
                        " 0 33" +
                        " 0 33" +
                        "c0 1.7" +
                        " 1.3 3" +
                        " 3 3" +
                        "l28 0" +
                        "c1.7 0" +
                        " 3 -1.3" +
                        " 3 -3" +
                        "L34 20.3" +
                        "C34 20.1 33.9 20 33.9 19.9" +
                        "ZM31 32" +
                        "c0 0.5" +
                        " -0.4 1" +
                        " -1 1" +
                        "L4 33" +
                        "C3.4 33" +
                        " 3 32.5" +
                        " 3 32" +
                        "l0 -9" +
                        " 4 0 0 3.6" +
                        "C7 27.4" +
                        " 7.6 28" +
                        " 8.4 28" +
                        "l17.2 0" +
                        "c0.8 0" +
                        " 1.4 -0.6" +
                        " 1.4 -1.4" +
                        "l0 -3.6 4 0 0 9z",
                "M19.1 20.9l-4.2 0 10.9 -10.8C26.5 9.3 27 8.3 27 7.2 27 6.1 26.7 5 25.9 4.2 25.2 3.4 24.3 3 23.3 3" +
                        " 22.4 3 21.5 3.4 20.8 4L19.1 5.7 17 7.8 14.9 5.7 13.2 4C12.5 3.3 11.6 3 10.7 3 9.7 3 8.7 3.4 8 4.2" +
                        " 6.5 5.9 6.6 8.5 8.2 10.1L19.1 20.9ZM5.8 2.2C7.1 0.8 8.9 0 10.7 0 12.4 0 14 0.7 15.3 1.9L17 3.6" +
                        " 18.7 1.9C19.9 0.7 21.6 0 23.3 0c1.8 0 3.6 0.8 4.9 2.2 1.2 1.4 1.9 3.2 1.8 5.1 -0.1 1.9 -0.8 3.6 -2.1" +
                        " 4.9L17 23 6.1 12.2C3.4 9.6 3.3 5.1 5.8 2.2Z",
        };
    }
}
