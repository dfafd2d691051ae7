package com.cmcm.kinfoc2;

import java.io.Closeable;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        KinfocUtils.closeQuietly(closeable);
    }
}
