/*
 * Stand-in for the vendor's cloud-config SDK (com.ijinshan.cloudconfig): the app facts the SDK
 * sends with each config request.
 */
package com.ijinshan.cloudconfig.info;

public interface ConfigInfo {
    String getVersion();

    String getPackageName();

    String getLanguage();

    String getChannel();
}
