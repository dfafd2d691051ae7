/*
 * Reports adding or removing a collection as livelock_collection. Action is 1 for collect and 2
 * otherwise, and the page code and video id are also sent.
 */
package com.cmcm.livelock.report;

public class CollectionReport extends ReportEvent {
    private CollectionReport(){
        super("livelock_collection");
    }

    private CollectionReport setAction(byte action){
        put("action", action);
        return this;
    }

    private CollectionReport setPage(byte page){
        put("page", page);
        return this;
    }

    private CollectionReport setVideoId(String videoId){
        // videoid is fixed at 0, and videoidnew carries the string id.
        put("videoid", 0);
        put("videoidnew", videoId);
        return this;
    }

    public static void report(boolean isCollect, byte page, String videoId){
        CollectionReport report = new CollectionReport();
        if(isCollect){
            report.setAction((byte)1);
        }else{
            report.setAction((byte)2);
        }
        report.setPage(page).setVideoId(videoId).report(true);
    }
}
