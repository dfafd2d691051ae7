/*
 * Returns two SVG path strings from the getPathData override, mixing relative v, h and c commands
 * with absolute ones.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class MobileIcon extends IconBase {

    @Override
    public String[] getPathData() {
        // The first string holds an outer rounded rectangle, x 10–38 and y 4–44 with radius-4
        // corners, followed by a second closed subpath: the rectangle x 14–34, y 10–38 inside it.
        // The second string is a closed, rounded three-sided shape. Its left edge is at x 19 from
        // about y 18 to 31, and its rightmost point is near (30,24).
        return new String[]{
                "M14,4" +
                        "C11.8,4" +
                        " 10,5.8" +
                        " 10,8" +
                        "v32" +
                        "c0,2.2" +
                        " 1.8,4" +
                        " 4,4" +
                        "h20" +
                        "c2.2,0" +
                        " 4,-1.8" +
                        " 4,-4" +
                        "L38,8" +
                        "c0,-2.2" +
                        " -1.8,-4" +
                        " -4,-4" +
                        "L14,4" +
                        "z" +
                        "M34,38" +
                        "L14,38" +
                        "L14,10" +
                        "h20" +
                        "L34,38" +
                        "L34,38" +
                        "z",
                "M19.4,31.4" +
                        "c0,0 0,0.1 0.1,0.1" +
                        "c0.4,0.5 1,0.6 1.5,0.2" +
                        "l8.6,-6.3" +
                        "c0.3,-0.2 0.5,-0.6 0.4,-1" +
                        "c0,-0.4 -0.1,-0.8 -0.4,-1" +
                        "L21,17.2" +
                        "c-0.2,-0.1 -0.4,-0.2 -0.7,-0.2" +
                        "c-0.1,0 -0.2,0 -0.2,0" +
                        "c-0.6,0 -1.1,0.5 -1.1,1.1" +
                        "v12.6" +
                        "C19,31 19.1,31.2 19.4,31.4" +
                        "L19.4,31.4" +
                        "z",
        };
    }
}
