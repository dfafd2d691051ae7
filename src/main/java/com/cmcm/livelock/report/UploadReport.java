/*
 * Reports a video upload result as livelock_upload, with status, size and failure reason.
 */
package com.cmcm.livelock.report;

public class UploadReport extends ReportEvent {
    public UploadReport(){
        super("livelock_upload");
        initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setStatus(0);
        setVideoSize(0);
        // The default failure reason is the literal text "failreason", which each report replaces
        // with the caller's value.
        setFailReason("failreason");
    }

    private UploadReport setStatus(int status) {
        putInt("status", status);
        return this;
    }

    private UploadReport setVideoSize(int videoSize) {
        putInt("videosize",videoSize);
        return this;
    }

    private UploadReport setFailReason(String failReason) {
        // null is turned into an empty string here, so putString always writes the column.
        putString("failreason", failReason == null ? "" : failReason);
        return this;
    }

    public static void reportUpload(int status,int videoSize,String failReason){
        new UploadReport().setStatus(status).setVideoSize(videoSize)
                .setFailReason(failReason).report(true);
    }
    /**
     * Reports without a reason, sending failreason as an empty string.
     */
    public static void reportUpload(int status,int videoSize){
        reportUpload(status, videoSize, "");
    }
}
