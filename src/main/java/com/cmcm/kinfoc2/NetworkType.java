package com.cmcm.kinfoc2;

/**
 * Network state as reported with each record (see KinfocUtils.getNetworkType).
 */
public enum NetworkType {
    NETWORK_DISCONNECTED,
    NETWORK_UNKNOWN,
    NETWORK_WIFI,
    NETWORK_2G,
    NETWORK_3G,
    NETWORK_4G
}
