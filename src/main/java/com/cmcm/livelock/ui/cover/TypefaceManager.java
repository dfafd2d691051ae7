/*
 * Loads typefaces from asset paths and caches them per path in a static map, with all access under
 * the map's lock. A failed load through a context from another package is retried once through the
 * application context. If loading still fails, Typeface.DEFAULT is cached under that path, so
 * later calls return it without trying again.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.HashMap;

public class TypefaceManager {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String path)
    {
        // A null context falls back to the application instance, so callers may pass null.
        if (context == null)
        {
            context = App.getInstance();
        }
        synchronized (typefaceCache)
        {
            Typeface typeface = typefaceCache.get(path);
            if (typeface == null)
            {
                try
                {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                    typefaceCache.put(path, typeface);
                } catch (Exception e)
                {
                    Context app = App.getInstance();
                    String packageName = context.getPackageName();
                    String appPackName = app.getPackageName();
                    // The retry uses the application context, whose package always matches its
                    // own, so the recursion goes at most one level deep; it runs while this thread
                    // still holds the reentrant lock.
                    if (!appPackName.equals(packageName))
                    {
                        Log.w("TypefaceManager", "Load typeface " + packageName + "/" + path + " failed, try load from app again");
                        return getTypeface(app, path);
                    }
                    SystemInfoLogger.writeLog("TypefaceManager", "Could not get typeface '" + path + "' because " + e.getMessage());
                }
                if (typeface == null)
                {
                    // Caching the fallback means a missing or broken asset is looked up only once
                    // for the life of the process.
                    typeface = Typeface.DEFAULT;
                }
                //put the loaded or default typeface to cache
                typefaceCache.put(path, typeface);
            }
            return typeface;
        }
    }
}
