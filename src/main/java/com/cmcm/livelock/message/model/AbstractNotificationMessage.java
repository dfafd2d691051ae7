/*
 * Base class for messages built from a status bar notification. createMessages copies the key,
 * tag, package, id, time, icon level and parsed text into this object, and marks it as not a
 * message when the flag masks or a progress bar rule it out. fillTexts picks a title and content,
 * then either applies a cloud rule from MsgRuleCacher, when the key is in a rule group, or calls
 * the subclass hook rebuild or rebuildDefault. The same rule-group check decides how canMergeWith
 * compares messages and where getSuperChangeType gets its level. mapId sends action ids 1 and 2 to
 * dismiss and launch, which fire the notification's pending actions.
 */
package com.cmcm.livelock.message.model;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.alterel.notification.parser.core.AppLog;
import com.alterel.notification.IdMapper;
import com.alterel.notification.NotificationParser;
import com.alterel.notification.NotificationTextIds;
import com.alterel.notification.parser.core.PendingAction;
import com.alterel.app.util.StringUtils;
import com.cmcm.livelock.message.cloudrule.MsgRule;
import com.cmcm.livelock.message.cloudrule.MsgRuleCacher;
import com.cmcm.livelock.message.cloudrule.MsgRuleGrammerParser;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class AbstractNotificationMessage extends BaseMessage implements IdMapper {

    /**
     * Read once when the class loads; subclasses use these to pick version-specific parsing.
     */
    protected static final boolean belowJellyBean = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    protected static final boolean lollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Tri-state: null means no hook has decided yet. getShouldShow treats null as visible, and on
     * the non-rule path fillTexts replaces null with hasValidTitle().
     */
    private Boolean shouldShow = null;
    private int iconLevel = 0;
    private AppLog notificationData = null;
    private List<String> lines = null;
    private List<String> subLines = null;
    /**
     * Only ever set to true, by markNotMessage; nothing here clears it, so a copied or reused
     * object stays rejected.
     */
    private boolean notMessage = false;
    private String source = "listener";

    @Override
    public boolean isEquivalentTo(NotificationItem other) {
        return super.isEquivalentTo(other);
    }

    /**
     * Registers itself as its own IdMapper so that mapId receives action ids, and loads the shared
     * cloud rules on the first construction; later instances see isLoaded() true and skip the
     * load.
     */
    protected AbstractNotificationMessage(int id) {
        super(id);
        setIdMapper(this);
        ensureCloudRules();
    }

    private void ensureCloudRules() {
        if (!MsgRuleCacher.getInstance().isLoaded()) {
            MsgRuleCacher.getInstance().loadRules();
        }
    }

    /**
     * The list is empty only when sbn or its Notification is null. Otherwise subclass hooks may
     * add entries, and if none do it holds just this object. Rejection by flags or progress bar
     * still copies the metadata but skips text parsing.
     */
    @TargetApi(18)
    public final List<AbstractNotificationMessage> createMessages(StatusBarNotification sbn) {
        List<AbstractNotificationMessage> result = new ArrayList<AbstractNotificationMessage>();

        if (null == sbn) {
            return result;
        }

        final Notification n = sbn.getNotification();
        if (null == n) {
            return result;
        }

        // getKey() exists only from API 21; on older versions the key is left as it was, and that
        // key also drives the cloud-rule group lookup.
        if (Build.VERSION.SDK_INT >= 21) {
            setKey(sbn.getKey());
        }
        setTag(sbn.getTag());
        setPackageName(sbn.getPackageName());
        setId(sbn.getId());

        // Any shared bit rejects: with the default 98 (2 + 32 + 64), flags 0x22 shares 2 and 32
        // and is rejected, while 0x10 shares none.
        if ((sbn.getNotification().flags & getFlagsForbiddenMask()) != 0) {
            markNotMessage();
            SystemInfoLogger.writeLog("Z.TAG.Notification", "setIsNotMessage -> flagsForbiddenMask:"
                    + sbn.getNotification().flags
                    + "   packageName:" + sbn.getPackageName());
        }

        // Every allowed bit must be present; with the default mask 0, flags & 0 equals 0, so this
        // check rejects only when a subclass returns a nonzero mask.
        if ((sbn.getNotification().flags & getFlagsAllowedMask()) != getFlagsAllowedMask()) {
            markNotMessage();
            SystemInfoLogger.writeLog("Z.TAG.Notification", "setIsNotMessage -> flagsAllowedMask:"
                    + sbn.getNotification().flags
                    + "   packageName:" + sbn.getPackageName());
        }
        // Falls back from Notification.when to the post time and then to the current clock, each
        // only when the previous value is zero or negative.
        long msgTime = sbn.getNotification().when;
        if (msgTime <= 0) {
            msgTime = sbn.getPostTime();
            if (msgTime <= 0) {
                msgTime = System.currentTimeMillis();
            }
        }
        setTimestamp(msgTime);
        setIconLevel(sbn.getNotification().iconLevel);
        // Must be set before fillTexts and the hooks run, because getTicker and the pending
        // actions read from it.
        AppLog logData = new AppLog(sbn.getNotification());
        setNotificationData(logData);
        setNotification(n);

        // Do not process notification which is reported as progress bar
        if (logData.isProgressBar()) {
            markNotMessage();
            SystemInfoLogger.writeLog("Z.TAG.Notification", "setIsNotMessage -> isProgressBar -> packageName:" + sbn.getPackageName());
        }
        // A rejected notification gets no icon, title or content here, but the list still returns
        // this object so callers can check isNotMessage().
        if (!isNotMessage()) {
            setIcon(sbn.getNotification().largeIcon);

            // A RuntimeException from parsing or from a subclass hook leaves the message hidden,
            // with null title and content.
            try {
                fillTexts(result, logData.getTexts(), logData.getSubTexts());
            } catch (RuntimeException e) {
                e.printStackTrace();
                setTitle(null);
                setContent(null);
                setShouldShow(false);
            }
        }

        if (result.size() == 0) {
            result.add(this);
        }
        return result;
    }

    /**
     * Fills title, content, lines and sub-lines from the parsed maps, then hands off to the cloud
     * rule or a subclass hook; group is passed through so hooks can append further messages.
     */
    private void fillTexts(List<AbstractNotificationMessage> group,
                           Map<Integer, String> texts,
                           Map<Integer, String> subtexts) {

        final String contentTitle = NotificationTextIds.getTitle(texts);
        // When the content title is empty, falls back to the first value in the map's iteration
        // order; an empty map leaves it as is.
        String title = StringUtils.isEmpty(contentTitle) && texts.size() >= 1 ? (String) texts.values().toArray()[0] : contentTitle;
        // Content tries text2, then text, then the map's second value. For example, if no named
        // entry is found and the values are [A, B], the title is A and the content B.
        String message = NotificationTextIds.getText2(texts);
        if (StringUtils.isEmpty(message)) {
            message = NotificationTextIds.getText(texts);
            if (StringUtils.isEmpty(message) && texts.size() >= 2) message = (String) texts.values().toArray()[1];
        }
        setTitle(title);
        setContent(message);

        setLines(new ArrayList<String>(texts.values()));
        setSubLines(new ArrayList<String>(subtexts.values()));


        // Rule-group keys skip the subclass hooks and the hasValidTitle default, so shouldShow
        // keeps its prior state, which is unset and therefore visible on a fresh object.
        if (MsgRuleCacher.getInstance().isGroupHit(getKey())) {
            rebuildByCloudRule(group);
        } else {
            // On Lollipop and later rebuildDefault runs, and it calls rebuild unless a subclass
            // overrides it.
            if (lollipopOrLater) {
                rebuildDefault(group);

            } else {
                rebuild(group);
            }
            // Fills in only a value that no hook set; a hook that called setShouldShow keeps its
            // choice.
            if (shouldShow == null) {
                setShouldShow(hasValidTitle());
            }
        }
    }

    protected void rebuild(List<AbstractNotificationMessage> group) {
        SystemInfoLogger.writeLog("Z.TAG.Notification", "KAbstractNotificationMessage.rebuild()------execute");
    }

    protected void rebuildDefault(List<AbstractNotificationMessage> group) {
        rebuild(group);
    }

    /**
     * Without a matching rule, title and content both become null. Otherwise the rule's tag
     * expression gives the title and its summary expression the content. A failed expression is
     * logged and leaves its field null, while the other field is still set.
     */
    protected final void rebuildByCloudRule(List<AbstractNotificationMessage> group) {
        SystemInfoLogger.writeLog("Z.TAG.Notification", "KAbstractNotificationMessage.rebuilByCloudRule()------execute");
        MsgRule rule = MsgRuleCacher.getInstance().findRule(this);
        if (rule == null) {
            SystemInfoLogger.writeLog("Z.TAG.Notification", "handleMessageAnalyze -> 消息过滤时异常, rebuilByCloudRule()：extra is null， message:" + toString());
            setTitle(null);
            setContent(null);
            return;
        }
        MsgRuleGrammerParser.initNotification(this);
        String title = null;
        try {
            title = (String) MsgRuleGrammerParser.parseRule(rule.getTag(), "String");
        } catch (Exception e) {
            SystemInfoLogger.writeLog("Z.TAG.Notification", "parse title [" + rule.getTag() + "] exception ：" + e.toString());
        }
        String content = null;
        try {
            content = (String) MsgRuleGrammerParser.parseRule(rule.getSummary(), "String");
        } catch (Exception e) {
            SystemInfoLogger.writeLog("Z.TAG.Notification", "parse content [" + rule.getSummary() + "] exception ：" + e.toString());
        }
        setTitle(title);
        setContent(content);

    }


    /**
     * An unset visibility in src arrives here as an explicit true, because getShouldShow maps null
     * to true. The lines lists are shared by reference. setIdMapper(this) keeps action ids routed
     * to this object rather than to src.
     */
    @Override
    protected void copyFrom(NotificationItem src) {
        super.copyFrom(src);
        if (src instanceof AbstractNotificationMessage) {
            AbstractNotificationMessage msg = (AbstractNotificationMessage) src;

            setIdMapper(this);
            setNotificationData(msg.getNotificationData());
            setShouldShow(msg.getShouldShow());
            setLines(msg.getLines());
            setIconLevel(msg.getIconLevel());
            setSubLines(msg.getSubLines());
            if (msg.isNotMessage()) {
                markNotMessage();
            }
        }
    }

    /**
     * Never returns null: on first access it creates and keeps an empty list, so toString and
     * compareMessages can use the result directly.
     */
    protected final List<String> getLines() {
        if (lines == null) {
            lines = new ArrayList<String>();
        }
        return lines;
    }

    private void setLines(List<String> lines) {
        this.lines = lines;
    }

    protected final List<String> getSubLines() {
        if (subLines == null) {
            subLines = new ArrayList<String>();
        }
        return subLines;
    }

    private void setSubLines(List<String> subLines) {
        this.subLines = subLines;
    }

    protected final int getIconLevel() {
        return iconLevel;
    }

    private void setIconLevel(int iconLevel) {
        this.iconLevel = iconLevel;
    }

    protected final void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public final boolean getShouldShow() {
        return shouldShow == null || shouldShow.booleanValue();
    }

    @Override
    public final boolean isVisible() {
        return getShouldShow();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getContent());
        sb.append("； ");
        if (getTicker() != null) {
            sb.append(getTicker());
        }
        sb.append("； ");
        if (getLines() != null) {
            JSONArray array = new JSONArray();
            for (String str : getLines()) {
                array.put(str);
            }
            sb.append(array.toString());
        }
        sb.append("； ");
        if (getSubLines() != null) {
            JSONArray array = new JSONArray();
            for (String str : getSubLines()) {
                array.put(str);
            }
            sb.append(array.toString());
        }
        return sb.toString();
    }

    /*
     * Messages with flag &flagsForbiddenMask are rejected.
     * Default mask is: ONGOING_EVENT | NO_CLEAR | FOREGROUND_SERVICE
     */
    protected int getFlagsForbiddenMask() {
        return 98;
    }

    /*
      * Messages must meet &flagsAllowedMask==flagsAllowedMask.
      */
    protected int getFlagsAllowedMask() {
        return 0;
    }

    @Override
    public final boolean matchesOther(BaseMessage msg) {
        return msg instanceof AbstractNotificationMessage && isSimilarTo((AbstractNotificationMessage) msg);
    }

    /**
     * With checkTicker false, compareMessages gives false for every msg; subclasses override this
     * to turn the ticker check on.
     */
    protected boolean isSimilarTo(AbstractNotificationMessage msg) {
        return compareMessages(msg, false, true, true);
    }

    /**
     * True only when checkTicker is set and compareFields passes. With checkLines, lines and
     * sub-lines must also be equal.
     */
    protected final boolean compareMessages(AbstractNotificationMessage msg, boolean checkTicker, boolean checkLines, boolean checkSubLines) {
        boolean res = checkTicker && compareFields(msg, true, !checkSubLines);
        if (res && checkLines) {
            // A null msg leaves the compareFields result unchanged.
            if (msg != null) {
                res = getLines().equals(msg.getLines()) && getSubLines().equals(msg.getSubLines());
            }
        }
        return res;
    }

    /* Set for progress bars and for notifications rejected by the flag masks. */
    public final boolean isNotMessage() {
        return notMessage;
    }

    private void markNotMessage() {
        this.notMessage = true;
    }

    public final AppLog getNotificationData() {
        return notificationData;
    }

    private void setNotificationData(AppLog notificationData) {
        this.notificationData = notificationData;
    }

    /**
     * Requires notificationData to have been set by createMessages or copyFrom.
     */
    protected final String getTicker() {
        return notificationData.getTickerText();
    }

    /**
     * Returns -1 when the chosen action throws a RuntimeException, and 0 otherwise; any id other
     * than 1 or 2 does nothing and returns 0.
     */
    @Override
    public final int mapId(int id) {
        switch (id) {
            case 1:
                try {
                    dismiss();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return -1;
                }
                break;
            case 2:
                try {
                    launch();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return -1;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Starts the content action with the app context from NotificationParser and this message's
     * key; a RuntimeException is printed, not passed up.
     */
    protected void launch() {
        PendingAction action = notificationData.getContentAction();
        if (action != null) {
            try {
                action.start(NotificationParser.getContext(), getKey());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A cancelled pending intent is printed and otherwise ignored.
     */
    protected void dismiss() {
        PendingAction action = notificationData.getDismissAction();
        if (action != null) {
            try {
                action.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The title must contain non-whitespace text, but any non-null content passes, even an empty
     * string.
     */
    public final boolean hasValidTitle() {
        return !StringUtils.isBlank(getTitle()) && getContent() != null;
    }

    /**
     * Rule-group keys compare by the values the rule extracts; other keys compare through
     * hasSameSender, which subclasses may override.
     */
    @Override
    protected final boolean canMergeWith(BaseMessage msg) {
        if (MsgRuleCacher.getInstance().isGroupHit(getKey())) {
            return msg instanceof AbstractNotificationMessage && hasSameContent((AbstractNotificationMessage) msg);
        } else {
            return msg instanceof AbstractNotificationMessage && hasSameSender((AbstractNotificationMessage) msg);
        }
    }

    /**
     * Needs a non-null title on this message; a null title on msg just compares unequal.
     */
    protected boolean hasSameSender(AbstractNotificationMessage msg) {
        return getTitle().equals(msg.getTitle());
    }

    /**
     * Evaluates each name expression of the matching rule for this message, then for msg. A
     * missing rule or a throwing expression ends that loop inside its try, and the list keeps only
     * the values gathered so far.
     */
    private final boolean hasSameContent(AbstractNotificationMessage msg) {
        List<String> contents1 = new ArrayList<String>();
        MsgRule rule1 = MsgRuleCacher.getInstance().findRule(this);
        MsgRuleGrammerParser.initNotification(this);
        try {
            for (String name : rule1.getNames()) {
                contents1.add((String) MsgRuleGrammerParser.parseRule(name, "String"));
            }
        } catch (Exception e) {
            SystemInfoLogger.writeLog("Z.TAG.Notification", "parse issamemessage 1 [" + (rule1 == null ? "extra is null" : rule1.getNames()) + "] exception ：" + e.toString());
        }
        MsgRule rule2 = MsgRuleCacher.getInstance().findRule(msg);
        MsgRuleGrammerParser.initNotification(msg);
        List<String> contents2 = new ArrayList<String>();
        try {
            for (String name : rule2.getNames()) {
                contents2.add((String) MsgRuleGrammerParser.parseRule(name, "String"));
            }
        } catch (Exception e) {
            SystemInfoLogger.writeLog("Z.TAG.Notification", "parse issamemessage 2 [" + (rule2 == null ? "extra is null" : rule2.getNames()) + "] exception ：" + e.toString());
        }


        // Lists of different length never match. For equal lengths the result is true if any
        // single position matches (both null or equal): [a, b] and [a, c] give true, and two empty
        // lists give false because the loop never runs.
        if (contents1.size() == contents2.size()) {
            boolean isSameMessage = false;

            for (int i = 0; i < contents1.size(); i++) {
                boolean result = (contents1.get(i) == null && contents2.get(i) != null) || (contents1.get(i) != null && contents2.get(i) == null) ? false :
                        (contents1.get(i) == null && contents2.get(i) == null ? true :
                                contents1.get(i).equals(contents2.get(i)));
                isSameMessage = isSameMessage || result;
            }

            return isSameMessage;
        } else {
            return false;
        }
    }


    /**
     * For rule-group keys the rule's level is returned when it is -1, 0, 1, 2 or 3. A missing
     * rule, or a level such as 5, falls back to getDefaultChangeType(), which is 1 unless a
     * subclass overrides it.
     */
    public final int getSuperChangeType() {
        if (MsgRuleCacher.getInstance().isGroupHit(getKey())) {
            MsgRule rule = MsgRuleCacher.getInstance().findRule(this);
            if (rule == null) {
                SystemInfoLogger.writeLog("Z.TAG.Notification", "handleMessageAnalyze -> 消息过滤时异常，getSuperChangeType()：extra is null， message:" + toString());
            } else {
                int level = rule.getLevel();
                if (level == 1 || level == 0 || level == 3 || level == -1 || level == 2) {
                    return rule.getLevel();
                }
            }
        }
        return getDefaultChangeType();
    }

    public int getDefaultChangeType() {
        return 1;
    }

    public String getSource() {
        return source;
    }

}
