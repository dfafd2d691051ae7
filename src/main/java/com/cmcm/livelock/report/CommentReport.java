/*
 * Reports a comment action as livelock_comment. The caller's fromType is translated through
 * typeMap: 1 to 1, 0 to 2, and anything else to 0.
 */
package com.cmcm.livelock.report;

import java.util.HashMap;

public class CommentReport extends ReportEvent {
    private static HashMap<Integer, Byte> typeMap = new HashMap<>();
    static {
        typeMap.put(1, (byte) 1);
        typeMap.put(0, (byte) 2);
    }
    public CommentReport(){
        super("livelock_comment");
        // initDefaults already ran from the ReportEvent constructor, so this sets action and
        // isfrom to 0 a second time.
        initDefaults();
    }
    @Override
    public void initDefaults() {
        setAction((byte) 0);
        setIsFrom((byte)0);
    }

    public CommentReport setAction(byte action){
        putShort("action",(short)action);
        return this;
    }

    public CommentReport setIsFrom(byte isFrom){
        putShort("isfrom",(short)isFrom);
        return this;
    }

    public static void report(int fromType, byte action){
        Byte isFrom = typeMap.get(fromType);
        if (isFrom == null) isFrom = 0;
        new CommentReport().setAction(action).setIsFrom(isFrom).report(true);
    }
}
