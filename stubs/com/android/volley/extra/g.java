/*
 * Stand-in for the vendor's Volley add-on (com.android.volley.extra): image URIs for pictures that
 * are not files, which the loader h (and so VolleyImageView) can show.
 */
package com.android.volley.extra;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;

public class g {

    /** Scheme of an installed application's icon: "package:<packageName>". */
    public static final String SCHEME_PACKAGE = "package";

    /** The icon of the installed application with this package name. */
    public static Uri c(String packageName) {
        return Uri.parse(SCHEME_PACKAGE + ":" + packageName);
    }

    /** A drawable resource: "android.resource://<package>/<id>". */
    public static Uri a(Resources resources, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(String.valueOf(resId))
                .build();
    }
}
