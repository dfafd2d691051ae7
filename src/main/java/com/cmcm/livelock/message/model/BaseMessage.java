/*
 * Stores the fields of one message and implements NotificationItem over them. Identity rests on
 * compareFields: equals, both isSameAs methods, matches and matchesOther compare type, package,
 * title and content. isComparableTo compares type and package, then calls canMergeWith, which by
 * default compares titles only. Subclasses set the type through the constructor and can override
 * isSameAs and canMergeWith to change these rules. The wrapped Notification, when present, decides
 * the ongoing, clearable and private flags.
 */
package com.cmcm.livelock.message.model;

import android.app.Notification;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alterel.notification.IdMapper;

/**
 * Plain fields of one message. getKey is the posting package; the status bar key set through
 * setKey is read back with getSubText. Two messages are equal when type, package, title and
 * content are equal.
 */
public abstract class BaseMessage implements NotificationItem {

    /**
     * Set only by the constructor; copyFrom leaves it alone.
     */
    private int type;
    private String packageName;
    /**
     * Holds the status bar key, not a subtitle.
     */
    private String subText;
    private String tag;
    private int id;
    private long timestamp;
    private String title;
    private String content;
    private Bitmap icon;
    /**
     * Exposed through getExtras.
     */
    private IdMapper idMapper;
    private Notification notification;

    protected BaseMessage() {
    }

    protected BaseMessage(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getKey() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Keeps the status bar key, which MessageDispatcher needs to cancel by key.
     */
    public void setKey(String key) {
        this.subText = key;
    }

    @Override
    public String getSubText() {
        return subText;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public IdMapper getExtras() {
        return idMapper;
    }

    public void setIdMapper(IdMapper idMapper) {
        this.idMapper = idMapper;
    }

    /**
     * A message keeps no priority: nothing reads it.
     */
    public void setPriority(int priority) {
    }

    protected int getIconSize() {
        // Not final, so a model can return its own size.
        return 128;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    @Override
    public boolean isOngoing() {
        // Without a notification, a message is never ongoing.
        return notification != null && (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    @Override
    public boolean isClearable() {
        // Flags with FLAG_ONGOING_EVENT give false even without FLAG_NO_CLEAR; a message with no
        // notification is clearable.
        return !isOngoing() && (notification == null || (notification.flags & Notification.FLAG_NO_CLEAR) == 0);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * Only a notification marked public is not private.
     */
    public boolean isPrivate() {
        // With no notification, the message counts as private.
        return notification == null || notification.visibility != Notification.VISIBILITY_PUBLIC;
    }

    public boolean isSummary() {
        return false;
    }

    public boolean matches(NotificationItem item) {
        return item instanceof BaseMessage && isSameAs((BaseMessage) item);
    }

    /**
     * The type is not copied; it belongs to the class.
     */
    protected void copyFrom(NotificationItem src) {
        if (src == null) {
            return;
        }
        // The package comes from getKey and the key from getSubText, matching where this class
        // stores them.
        packageName = src.getKey();
        subText = src.getSubText();
        tag = src.getTag();
        id = src.getId();
        timestamp = src.getTimestamp();
        title = src.getTitle();
        content = src.getContent();
        icon = src.getIcon();
        idMapper = src.getExtras();
        // The notification is copied only from another BaseMessage, because it is read straight
        // from that object's field.
        if (src instanceof BaseMessage) {
            notification = ((BaseMessage) src).notification;
        }
    }

    @Override
    public boolean isSameAs(NotificationItem item) {
        return item instanceof BaseMessage && isSameAs((BaseMessage) item);
    }

    protected boolean isSameAs(BaseMessage other) {
        return compareFields(other, true, true);
    }

    @Override
    public final boolean equals(Object o) {
        // isSameAs can be overridden, so a subclass override changes equality as well.
        return o == this || (o instanceof BaseMessage && isSameAs((BaseMessage) o));
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that compareFields checks when both flags are true.
        return computeHashCode(true);
    }

    public boolean isEquivalentTo(NotificationItem other) {
        return equals(other);
    }

    /**
     * Same type and package, plus equal title and content where asked.
     */
    protected final boolean compareFields(BaseMessage other, boolean withTitle, boolean withContent) {
        // TextUtils.equals treats two nulls as equal, so two messages with null titles match on
        // title.
        return other != null && type == other.type
                && TextUtils.equals(packageName, other.packageName)
                && (!withTitle || TextUtils.equals(title, other.title))
                && (!withContent || TextUtils.equals(content, other.content));
    }

    protected final int computeHashCode(boolean withContent) {
        // Example: type 1 with null package, title and content gives 31, then 961, then 29791;
        // with withContent false the result stops at 961.
        int h = type;
        h = 31 * h + (packageName == null ? 0 : packageName.hashCode());
        h = 31 * h + (title == null ? 0 : title.hashCode());
        if (withContent) {
            h = 31 * h + (content == null ? 0 : content.hashCode());
        }
        return h;
    }

    public boolean matchesOther(BaseMessage msg) {
        return isSameAs(msg);
    }

    protected boolean canMergeWith(BaseMessage msg) {
        // A null msg never merges, but two messages with null titles do.
        return msg != null && TextUtils.equals(title, msg.title);
    }

    /**
     * Same type and package, and mergeable by the model's own rule.
     */
    public boolean isComparableTo(NotificationItem item) {
        // The package is taken from item.getKey(), which for a BaseMessage is its package name.
        return item instanceof BaseMessage && item.getType() == type
                && TextUtils.equals(packageName, item.getKey()) && canMergeWith((BaseMessage) item);
    }
}
