/*
 * Reports a collection page event as livelock_collection_page through a single static call; the
 * constructor is private.
 */
package com.cmcm.livelock.report;

import java.util.HashMap;
import java.util.Map;

public class CollectionPageReport extends ReportEvent {
    /**
     * Maps the caller's fromType to the isfrom code: 1 becomes 1 and 0 becomes 2, and report falls
     * back to 0 for any other value.
     */
    private static Map<Integer, Byte> typeMap = new HashMap<>();
    static {
        typeMap.put(1, (byte) 1);
        typeMap.put(0, (byte) 2);
    }

    private CollectionPageReport(){
        super("livelock_collection_page");
    }

    private CollectionPageReport setAction(byte action){
        put("action", action);
        return this;
    }

    private CollectionPageReport setIsFrom(byte isFrom){
        put("isfrom", isFrom);
        return this;
    }

    private CollectionPageReport setVideoId(String videoId){
        // The numeric videoid column is always sent as 0; the actual id goes into videoidnew as a
        // string.
        put("videoid", 0);
        put("videoidnew", videoId);
        return this;
    }

    public static void report(byte action, int fromType, String videoId){
        CollectionPageReport report = new CollectionPageReport();
        Byte isFrom = typeMap.get(fromType);
        if (isFrom == null) isFrom = 0;
        report.setAction(action).setIsFrom(isFrom).setVideoId(videoId).report(true);
    }
}
