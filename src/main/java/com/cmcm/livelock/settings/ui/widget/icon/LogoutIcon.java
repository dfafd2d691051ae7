/*
 * Returns two SVG path strings from the getPathData override, both built only from absolute M, L
 * and C commands with comma-separated pairs.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class LogoutIcon extends IconBase {
    @Override
    public String[] getPathData() {
        // The first string closes a bar spanning x 19–33 and y 22–26 that widens at x 33 into a
        // head whose tip lies near x 43.6 at y 24. The second is an outline with side walls at x
        // 7–10 and 29–32, a top at y 6–10 and a bottom at y 39–43. Its right wall is open between
        // y 15 and 33, the band the bar crosses.
        return new String[]{
                "M33,26" +
                        "L19,26" +
                        "L19,22" +
                        "L33,22" +
                        "L33,17" +
                        "C33,16.45" +
                        " 33.37,16.27" +
                        " 33.81,16.59" +
                        "L43.19,23.41" +
                        "C43.64,23.74" +
                        " 43.63,24.27" +
                        " 43.19,24.59" +
                        "L33.81,31.41" +
                        "C33.36,31.74" +
                        " 33,31.56" +
                        " 33,31" +
                        "L33,26" +
                        "Z",
                "M32,33" +
                        "L32,39" +
                        "C32,41.2" +
                        " 30.2,43" +
                        " 28,43" +
                        "L11,43" +
                        "C8.8,43" +
                        " 7,41.2" +
                        " 7,39" +
                        "L7,10" +
                        "C7,7.8" +
                        " 8.8,6" +
                        " 11,6" +
                        "L28,6.02" +
                        "C30.2,6.02" +
                        " 32,7.8" +
                        " 32,10" +
                        "L32,15" +
                        "L29,15" +
                        "L29,10" +
                        "L10,10" +
                        "L10,39" +
                        "L29,39" +
                        "L29,33" +
                        "L32,33" +
                        "Z",
        };
    }
}
