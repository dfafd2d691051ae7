/*
 * Stand-in for the vendor's cloud-config SDK (com.ijinshan.cloudconfig): told the outcome of each
 * config fetch (error code 0 = success); its expiry says how long a fetched config stays fresh for
 * the scheduled requests (CloudConfig.requestAd).
 */
package com.ijinshan.cloudconfig.sdk;

public interface CloudConfigListener {
    void onConfigUpdated(int errorCode, String message, String groupId);

    long getExpireMillis();
}
