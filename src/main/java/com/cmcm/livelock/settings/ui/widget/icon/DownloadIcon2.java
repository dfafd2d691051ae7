/*
 * Supplies one SVG-style path string, as a one-element array, which IconBase draws at its 24 dp
 * square default size.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class DownloadIcon2 extends IconBase {

    @Override
    public String[] getPathData() {
        return new String[]{"M14,4C11.8,4 10,5.8 10,8L10,40C10,42.2 11.8,44 14,44L34,44C36.2,44 38,42.2 38,40L38,8C38,5.8 36.2,4.02 34,4.02L14,4ZM34,38L14,38L14,10L34,10L34,38L34,38ZM26,26L26,16.99C26,15.89 25.11,15 24,15L24,15C22.9,15 22,15.9 22,16.99L22,26L16,26L24,34L32,26L26,26Z"};
    }
}
