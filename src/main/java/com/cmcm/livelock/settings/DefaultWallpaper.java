/*
 * Holds the path of default_wallpaper.png inside the app's files directory, fixed when the class
 * loads.
 */
package com.cmcm.livelock.settings;

import com.cmcm.livelock.security.App;

public class DefaultWallpaper
{
    public static String defaultWallpaperPath =
        App.getInstance().getFilesDir() + "/default_wallpaper.png";
}
