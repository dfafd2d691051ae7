/*
 * Returns a new one-element array holding one SVG path string with three closed subpaths, all
 * coordinates lying between 5 and 43 on each axis.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

public class BellIcon extends IconBase {
    @Override
    public String[] getPathData() {
        return new String[]{"M24 43c2.2 0 4 -1.8 4 -4l-8 0c0 2.2 1.8 4 4 4l0 0zM36 22C36 15.86 32.74 10.72 27 9.36L27 8C27 6.34 25.66 5 24 5 22.34 5 21 6.34 21 8l0 1.36C15.28 10.72 12 15.84 12 22l0 10 -4 3 0 2 32 0 0 -2 -4 -3 0 -10zM15.892623 33C15.399641 33 15 32.59511 15 32.093828l0 -9.106002C15 16.932313 18.3975 12 24 12c5.6025 0 9 4.932313 9 10.987826l0 9.106002C33 32.594293 32.590225 33 32.107377 33l-16.214754 0z"};
    }
}
