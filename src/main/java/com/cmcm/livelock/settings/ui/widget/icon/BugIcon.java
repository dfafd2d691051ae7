/*
 * Supplies two SVG-style path strings to the PathIconDrawable base through IconBase, which sets
 * the icon's default size to 24 dp square.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class BugIcon extends IconBase {

    @Override
    public String[] getPathData() {
        // A new array is built on each call, so a caller that edits the result does not change
        // later results.
        return new String[] {"M40,41c0,1.1 0.9,2 2,2c1.1,0 2,-0.9 2,-2V25l-4,5.8V41z",
                "M44.5,13.2c0,0 -3.6,3.6 -6.2,3.6s-7.3,-3.5 -8.5,-3.5s-2.9,0.4 -2.9,0.4s1.3,-2.6 1.3,-3.6s-2,-4.7 -4,-4.7s-4.1,2.7 -4.1,4.7c0,1.7 1,2.9 1.2,3.3c-0.2,-0.1 -0.8,-0.3 -2.8,-0.3c-2.9,0 -5.3,3.5 -8.4,3.5c-3.1,0 -6.6,-3.2 -6.6,-3.2s0.4,9.3 3,12.9s5.3,4.5 9.2,4.5s8.4,-2.2 8.4,-2.2s4.9,2.2 8.8,2.3c3.9,0.1 5.4,-0.5 8.2,-4.3C44,22.8 44.5,13.2 44.5,13.2zM14.6,24.1c-2.9,0 -4.6,-3.8 -4.6,-3.8s1,-1 5.1,-1s6.3,4.1 6.3,4.1S17.6,24.1 14.6,24.1zM33.8,23.9c-2.9,0 -6.8,-0.7 -6.8,-0.7s2.3,-4.1 6.3,-4.1s5.1,1 5.1,1S36.7,23.9 33.8,23.9z"
        };
    }

}
