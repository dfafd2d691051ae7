/*
 * Message-notification event that records a source, an action and, in some cases, the number of
 * pending messages. The constructor calls initDefaults itself, so every field starts at 0. The
 * static report method is the only way to set values, because the setters are private.
 */
package com.cmcm.livelock.report;

import com.cmcm.livelock.message.MessageManager2;

/**
 * 消息通知上报
 */
public class MessageNotiReport extends ReportEvent {

    public MessageNotiReport() {
        super("livelock_message_noti");
        initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        setIsFrom((byte) 0);
        setAction((byte) 0);
        setNotiNum((byte) 0);
    }

    /**
     * 来源
     */
    private MessageNotiReport setIsFrom(byte isFrom) {
        putShort("isfrom", isFrom);
        return this;
    }

    /**
     * 上报Action
     */
    private MessageNotiReport setAction(byte action) {
        putShort("action", action);
        return this;
    }

    /**
     * 消息数，仅 isfrom=1 且 action=1或2 时计算
     */
    private MessageNotiReport setNotiNum(byte num) {
        putShort("noti_num", num);
        return this;
    }

    public static void report(byte isFrom, byte action) {
        int num = 0;
        // The message count is read from MessageManager2 only when isFrom is 1 and the action is 1
        // or 2; otherwise 0 is sent.
        if (isFrom == 1 && (action == 1 || action == 2)) {
            MessageManager2 msg = MessageManager2.getInstance();
            num = msg.getCount();
        }

        MessageNotiReport report = new MessageNotiReport();
        report
                .setIsFrom(isFrom)
                .setAction(action)
                .setNotiNum((byte) num)
                .report(true);
    }
}
