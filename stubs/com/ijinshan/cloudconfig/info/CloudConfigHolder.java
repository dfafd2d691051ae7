/*
 * Stand-in for the vendor's cloud-config SDK (com.ijinshan.cloudconfig): holds the app facts
 * (ConfigInfo) that config requests carry.
 */
package com.ijinshan.cloudconfig.info;

public class CloudConfigHolder {

    private static volatile ConfigInfo configInfo;

    public static void setConfigInfo(ConfigInfo info) {
        configInfo = info;
    }

    public static ConfigInfo getConfigInfo() {
        return configInfo;
    }
}
