/*
 * Returns three SVG path strings from the getPathData override, all coordinates lying within 6–42
 * on both axes.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class EditIcon extends IconBase {
    @Override
    public String[] getPathData() {
        // The first string holds two subpaths with no close between them. One starts at (38,8) and
        // returns there with an L; the other, explicitly closed, starts at (38,6) and spans x
        // 6–42, y 6–42. The second string is a closed quadrilateral through (25,26), (36,26),
        // (36,30) and (21,30). The third runs from (12,30) up to (12,25.1), diagonally to
        // (25.8,11.3), around to (30.7,16.2) and down to (16.9,30) before closing.
        return new String[]{
                "M38 8" +
                        "c1.1 0" +
                        " 2 0.9" +
                        " 2 2" +
                        "l0 22" +
                        "c0 1.1" +
                        " -0.9 2" +
                        " -2 2" +
                        "L14 34" +
                        " 13.3 34" +
                        " 12.8 34.4" +
                        " 8 38" +
                        " 8 10" +
                        "C8 8.9" +
                        " 8.9 8" +
                        " 10 8" +
                        "L38 8" +
                        "M38 6" +
                        "L10 6" +
                        "C7.8 6" +
                        " 6 7.8" +
                        " 6 10" +
                        "l0 32" +
                        " 8 -6" +
                        " 24 0" +
                        "c2.2 0" +
                        " 4 -1.8" +
                        " 4 -4" +
                        "L42 10" +
                        "C42 7.8" +
                        " 40.2 6" +
                        " 38 6" +
                        "l0 0" +
                        "z",
                "M25 26" +
                        "l11 0" +
                        " 0 4" +
                        " -15 0" +
                        "z",
                "M12 30" +
                        "l0 -4.9" +
                        " 13.8 -13.8" +
                        "c0.4 -0.4" +
                        " 1 -0.4" +
                        " 1.4 0" +
                        "l3.5 3.5" +
                        "c0.4 0.4" +
                        " 0.4 1" +
                        " 0 1.4" +
                        "L16.9 30" +
                        " 12 30" +
                        "l0 0" +
                        "z",
        };
    }
}
