/*
 * Reports a video creation event as livelock_creation, with source, action, original and resulting
 * video time, definition and video count.
 */
package com.cmcm.livelock.report;

public class CreationReport extends ReportEvent {
    public CreationReport(){
        super("livelock_creation");
    }
    @Override
    public void initDefaults() {
        setIsFrom((byte)0);
        setAction((byte)0);
        setVideoTime(0);
        setVideoDefinition("");
        setOriginalVideoTime(0);
        setVideoCount((short)0);
        // super.initDefaults runs last here; because ReportEvent's version is empty, the order
        // does not change the fields.
        super.initDefaults();
    }

    public CreationReport setAction(byte action) {
        putShort("action",(short)action);
        return this;
    }

    public CreationReport setIsFrom(byte isFrom) {
        putShort("isfrom",(short)isFrom);
        return this;
    }

    public CreationReport setVideoTime(int videoTime){
        putInt("videotime",videoTime);
        return this;
    }

    public CreationReport setVideoDefinition(String videoDefinition){
        putString("videodefination", videoDefinition);
        return this;
    }

    public CreationReport setOriginalVideoTime(int time){
        putInt("originalvideotime",time);
        return this;
    }
    public CreationReport setVideoCount(short count){
        putShort("videocount",count);
        return this;
    }

    public static void report(int type, byte action, int originalTime, int videoTime, String definition, short count){
        byte isFrom = 0;
        // Type 1 is reported as isfrom 1, type 0 as 2, and any other type as 0.
        if (type == 1) {
            isFrom = 1;
        } else if (type == 0) {
            isFrom = 2;
        }
        // Every field is set explicitly, so all the constructor defaults are overwritten before
        // sending.
        new CreationReport().setVideoDefinition(definition).setIsFrom(isFrom).setAction(action)
                .setOriginalVideoTime(originalTime).setVideoTime(videoTime).setVideoCount(count).report(true);
    }
}
