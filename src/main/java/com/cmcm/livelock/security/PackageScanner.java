/*
 * Singleton that lists every installed package through the app's PackageManager, with flags 0 so
 * no optional details are filled.
 */
package com.cmcm.livelock.security;

import android.content.pm.PackageInfo;

import java.util.List;

public class PackageScanner {

    private static final PackageScanner instance = new PackageScanner();

    public static PackageScanner getInstance() {
        return instance;
    }

    public List<PackageInfo> getPackages() {
        return App.getInstance().getPackageManager().getInstalledPackages(0);
    }
}
