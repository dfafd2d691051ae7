/*
 * Connects a swipe-enabled list view to MessageManager2 and shows its grouped notifications on the
 * lock cover. The constructor sets up the layout manager, listeners and an adapter over the
 * manager's current messages. onIntentReceived registers an observer, and each change it reports
 * is routed by onMessageChange to an add, insert, update or remove helper. Those helpers post
 * adapter edits to the list view and restart delayed show or hide runnables on the parent view,
 * and visibility changes go to the registered StateListener. onIndexSelected tears this down by
 * unregistering, clearing the adapter and leaving EventBus, while the added, coverActive and
 * downloadReady flags carry state between these calls.
 */
package com.cmcm.livelock.ui.cover.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.notification.IdMapper;
import com.cmcm.livelock.bean.Emotion;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.download.EmotionRainManager;
import com.cmcm.livelock.holder.IntHolder;
import com.cmcm.livelock.sensor.ProximityDetector;
import com.cmcm.livelock.message.MessageManager;
import com.cmcm.livelock.message.MessageManager2;
import com.cmcm.livelock.message.MessageMatcher;
import com.cmcm.livelock.message.MatchCallback;
import com.cmcm.livelock.message.model.GroupedNotification;
import com.cmcm.livelock.message.model.NotificationItem;
import com.cmcm.livelock.report.ScreenInteractReport;
import com.cmcm.livelock.ui.cover.CoverBrightControl;
import com.cmcm.livelock.ui.cover.animationlist.DynamicArrayAdapter;
import com.cmcm.livelock.ui.cover.animationlist.DynamicLayoutManager;
import com.cmcm.livelock.ui.cover.animationlist.DynamicListView;
import com.cmcm.livelock.ui.cover.animationlist.swipedismiss.SwipeDismissCallback;
import com.cmcm.livelock.ui.cover.animationlist.swipedismiss.SwipeTouchListener;
import com.cmcm.livelock.ui.cover.base.CoverConsumer;
import com.cmcm.livelock.ui.cover.widget.Toggleable;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.MessageDispatcher;
import com.cmcm.livelock.util.SimUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MessageWidget implements ViewGroup.OnHierarchyChangeListener, ProximityDetector.DistanceCallback, SwipeDismissCallback, MessageClickListener, WidgetListener, Toggleable {
    private DynamicListView listView;
    private DynamicArrayAdapter<GroupedNotification> adapter;
    CoverConsumer cover;
    private ViewGroup parent;
    private MessageManager2 messageManager;
    private MessageWidget.DismissCallback dismissCallback;
    /**
     * Single-thread executor shared by all instances, so tasks given to it run one at a time in
     * the order they are submitted.
     */
    public static final Executor workerExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set when onIntentReceived registers with the manager and cleared in onIndexSelected; delayed
     * row refreshes check it before touching the adapter.
     */
    boolean added;
    /**
     * True between onShown and onHidden; releaseDownload shows the emotion rain only while it is
     * set.
     */
    boolean coverActive;
    private Toggleable.StateListener visibilityListener;
    private Context context;
    /**
     * Set by loadIcon when a message matches at least one emotion, and consumed by
     * releaseDownload.
     */
    private boolean downloadReady;
    private ProximityDetector screenState = null;
    private boolean autoBrightPending = false;
    /**
     * Guards autoBrightPending, which is written from autoBrightRunnable and read in onFar.
     */
    private Object brightLock = new Object();

    /**
     * The helpers it reaches post every adapter change through listView.post, so the list is only
     * edited on the view's own thread.
     */
    MessageManager2.MessageObserver messageObserver = new MessageManager2.MessageObserver() {
        @Override
        public void onMessageChanged(int reason, GroupedNotification message, int index) {
            LogUtil.info("广告加载_MessengerWidget", "_AD_ mObserver   onChanged");
            MessageWidget.this.onMessageChange(reason, message, index);
        }
    };
    /**
     * Each pass removes item 0 and reposts itself while any item remains; the loop ends only once
     * removals have brought the adapter count to zero.
     */
    private Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            DynamicArrayAdapter<GroupedNotification> temp = MessageWidget.this.getAdapter();
            if (temp.getItemCount() > 0) {
                MessageWidget.this.removeMessage(0, temp.getItem(0));
                MessageWidget.this.listView.post(this);
                SystemInfoLogger.writeLog("广告加载_MessengerWidget", "mRemoveRunable");
            }
        }
    };
    private boolean hidePending = false;
    /**
     * Posted 400 ms after the list becomes empty and cancelled whenever a new change arrives, so a
     * quick remove-then-add does not hide the list.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            MessageWidget.this.notifyVisibility(false, false);
        }
    };
    /**
     * Reports the list as active only if it is not already visible, so a delayed show after
     * activation does nothing.
     */
    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!MessageWidget.this.isActive()) {
                MessageWidget.this.notifyVisibility(true, false);
            }
        }
    };
    SwipeTouchListener.TouchCallback swipeCallback = new SwipeTouchListener.TouchCallback() {
        @Override
        public boolean isSwipeEnabled() {
            return true;
        }

        @Override
        public void onSwipeStart(View view) {
            MessageWidget.this.listView.setUp(false);
        }

        @Override
        public void onSwipeEnd(View view) {
            MessageWidget.this.listView.setUp(false);
        }
    };
    /**
     * Applies brightness level 1 and clears the pending flag only when the proximity sensor does
     * not report the device as near.
     */
    Runnable autoBrightRunnable = new Runnable() {
        @Override
        public void run() {
            if (!MessageWidget.this.screenState.isNear()) {
                synchronized (MessageWidget.this.brightLock) {
                    MessageWidget.this.autoBrightPending = false;
                }
                CoverBrightControl.getInstance().applyBrightness(1);
                SystemInfoLogger.writeLog("MessageWidget", "CoverBrightControl autoBrightRunnable called");
            }
        }
    };

    /**
     * The parent is captured here and all delayed show and hide callbacks go through it, so the
     * list must already be attached to a ViewGroup. setupAdapter runs last, after the layout
     * manager is set.
     */
    public MessageWidget(DynamicListView listView) {
        this.context = listView.getContext();
        this.parent = (ViewGroup) listView.getParent();
        this.listView = listView;
        this.messageManager = MessageManager2.getInstance();
        this.listView.enableSwipeDismiss(this);
        this.listView.setLayoutManager(new DynamicLayoutManager(this.context, 1, false));
        this.listView.setOnScrollListener(createScrollListener());
        this.listView.setOnHierarchyChangeListener(this);
        this.listView.setTouchCallback(this.swipeCallback);
        setupAdapter();
    }

    @Override
    public void onChildViewAdded(View view, View view1) {
        // Posts a new anonymous event whenever a row view is added to the list.
        EventBus.getDefault().post(new Object() {
        });
    }

    @Override
    public void onChildViewRemoved(View view, View view1) {
        // Posts a new anonymous event whenever a row view is removed from the list.
        EventBus.getDefault().post(new Object() {
        });
    }

    @Override
    public void onHostAttached(ViewGroup hostView) {
    }

    /**
     * Invalid positions, for example position 3 with 3 items, are only logged. A swipe in
     * direction 2 is logged as a swipe to the right: it reports the dismissal, removes the group
     * if it is visible, and otherwise schedules a refresh so the row is redrawn. Other directions
     * act only once the manager is initialized: they map extras id 1, remove the group along with
     * its system notifications, report act 22, and notify dismissCallback.
     */
    @Override
    public void onDismissed(int position, int swipeDirection) {
        DynamicArrayAdapter<GroupedNotification> tempAdapter = getAdapter();
        if (tempAdapter == null) {
            SystemInfoLogger.writeLog("广告加载_MessengerWidget", "on Dismiss but adapter is null");
        } else if (position > tempAdapter.getItemCount() - 1 || position < 0) {
            SystemInfoLogger.writeLog("广告加载_MessengerWidget", "on Dismiss but position=" + position + " count=" + tempAdapter.getItemCount());
        } else {
            GroupedNotification message = tempAdapter.getItem(position);
            if (swipeDirection == 2) {
                new DismissReporter(message, this.cover).report();
                if (message.isVisible()) {
                    this.messageManager.removeAt(position);
                } else {
                    scheduleSelectionFix(position, tempAdapter.getItemCount());
                }
                new ScreenInteractReport().setAct((byte) 21).report(true);
                SystemInfoLogger.writeLog("MessageWidget", "on Dismiss to Right");
            } else if (!this.messageManager.isInitialized()) {
            } else {
                IdMapper extras = message.getExtras();
                if (extras != null) {
                    extras.mapId(1);
                }
                SystemInfoLogger.writeLog("MessageWidget", "on Dismiss to Left");
                removeMessage(position, message);
                new ScreenInteractReport().setAct((byte) 22).report(true);
                if (this.dismissCallback != null) {
                    this.dismissCallback.onDismiss();
                }
            }
        }
    }

    @Override
    public void onMessageClick(GroupedNotification message) {
    }

    /**
     * Removes the group from MessageManager2 first. On API 18 and above, each contained item is
     * then removed from MessageManager, and the id, tag, key and subtext of each item for which
     * that returns 0 are passed to MessageDispatcher.
     */
    private void removeMessage(int position, GroupedNotification message) {
        this.messageManager.removeAt(position);
        if (Build.VERSION.SDK_INT >= 18) {
            Iterator<NotificationItem> it = message.getMessages().iterator();
            while (it.hasNext()) {
                NotificationItem item = it.next();
                if (MessageManager.getInstance().removeMessage(item) == 0) {
                    MessageDispatcher.sendMessage(item.getId(), item.getTag(), item.getKey(), item.getSubText());
                }
            }
        }
    }

    /**
     * Runs 100 ms later and only while the widget is still added. If the count is unchanged
     * (captured 4, still 4), only the row is refreshed; otherwise the position may now point
     * elsewhere, so the whole list is refreshed. Nothing is scheduled when there is no adapter,
     * the count is 0, or the view has no handler because it is detached.
     */
    private void scheduleSelectionFix(final int position, final int count) {
        if (this.listView.getAdapter() != null && count != 0) {
            Handler handler = this.listView.getHandler();
            if (handler != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (MessageWidget.this.added) {
                            DynamicArrayAdapter<GroupedNotification> currentAdapter = MessageWidget.this.getAdapter();
                            if (currentAdapter != null) {
                                if (currentAdapter.getItemCount() == count) {
                                    currentAdapter.notifyItemChangedSafe(position);
                                } else {
                                    currentAdapter.notifyDataSetChangedSafe();
                                }
                            }
                        }
                    }
                };
                handler.postDelayed(runnable, 100L);
            }
        }
    }

    private DynamicArrayAdapter<GroupedNotification> getAdapter() {
        return this.adapter;
    }

    /**
     * The manager is initialized before its list is read, so the adapter starts from the manager's
     * current messages.
     */
    private void setupAdapter() {
        this.messageManager.init(this.context);
        List<GroupedNotification> list = this.messageManager.getMessages();
        this.adapter = new MessageAdapter(list);
        this.adapter.setMessageCallback(this);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Registering the observer is what starts change callbacks; the returned list is not used by
     * the caller.
     */
    private List<GroupedNotification> loadMessages() {
        return this.messageManager.register(this.context, this.messageObserver);
    }

    /**
     * Reason codes: -1 removes, 0 refreshes in place, 1 inserts, 2 updates and moves the row to
     * the top, and any other code is ignored. An active swipe is finished before the list changes.
     * A null message is only logged, and changes still apply when the widget is not added.
     */
    private void onMessageChange(int reason, final GroupedNotification message, final int index) {
        DynamicArrayAdapter<GroupedNotification> tempAdapter = getAdapter();
        if (tempAdapter == null) {
            SystemInfoLogger.debug("广告加载_MessengerWidget", " adapter is null");
            return;
        }
        if (!this.added) {
            SystemInfoLogger.writeLog("广告加载_MessengerWidget", " messageChanged isAdded false");
        }
        if (message != null) {
            SystemInfoLogger.writeLog("广告加载_MessengerWidget", "MessageWidget -> onChange: " + reason + " " + message.getId() + " " + message.getKey() + " " + message.getTag() + "[ list is show " + isActive() + "] [visibility =" + this.listView.getVisibility() + "] message count=" + tempAdapter.getItemCount() + " height:" + this.listView.getHeight());
            if (reason == 1) {
                SystemInfoLogger.writeLog("广告加载_MessengerWidget", message.getContent() + "title: " + message.getTitle());
            }
            if (this.listView.isSwiping()) {
                this.listView.finishSwipe();
            }
            switch (reason) {
                case -1:
                    removeItem(index);
                    return;
                case 0:
                    addItem(index, message);
                    loadIcon(message);
                    return;
                case 1:
                    insertItem(index, message);
                    loadIcon(message);
                    return;
                case 2:
                    updateItem(index, message);
                    loadIcon(message);
                    return;
                default:
                    return;
            }
        }
        SystemInfoLogger.writeLog("广告加载_MessengerWidget", "MessageWidget -> onChange: " + reason + "  the message is null");
    }

    /**
     * A match with zero emotions clears the rain group and downloadReady; otherwise the first
     * matched key is stored and the rain is marked ready for releaseDownload.
     */
    private void loadIcon(GroupedNotification message) {
        String content = message.getContent();
        MessageMatcher.getInstance().matchMessage(content, new MatchCallback() {
            @Override
            public void onMatched(Emotion frontKey, int emotionCount) {
                EmotionRainManager manager = EmotionRainManager.getInstance();
                if (emotionCount == 0) {
                    manager.setEmotionGroup(null);
                    MessageWidget.this.downloadReady = false;
                    return;
                }
                manager.setEmotionGroup(frontKey);
                MessageWidget.this.downloadReady = true;
            }
        });
    }

    /**
     * Shows the rain at most once per match, because the flag is reset after showing.
     */
    public void releaseDownload() {
        if (this.coverActive && this.downloadReady) {
            EmotionRainManager.getInstance().show(this.parent);
            this.downloadReady = false;
        }
    }

    /**
     * After the insert, pending show and hide runnables are cancelled so an earlier hide cannot
     * hide the new item. If the listener has still not made the list visible, a show is retried
     * after 400 ms; otherwise the list is scrolled so the top row stays in view.
     */
    private void insertItem(final int index, final GroupedNotification item) {
        final DynamicArrayAdapter<GroupedNotification> tempAdapter = getAdapter();
        if (tempAdapter == null) {
            SystemInfoLogger.debug("广告加载_MessengerWidget", " adapter is null");
        } else {
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    tempAdapter.addItem(index, item);
                    if (!MessageWidget.this.isActive()) {
                        MessageWidget.this.notifyVisibility(true, false);
                    }
                    MessageWidget.this.removeCallbacks(MessageWidget.this.showRunnable);
                    MessageWidget.this.removeCallbacks(MessageWidget.this.hideRunnable);
                    if (!MessageWidget.this.isActive()) {
                        MessageWidget.this.postDelayedRunnable(MessageWidget.this.showRunnable, 400);
                    } else {
                        MessageWidget.this.ensureScrolledToTop();
                    }
                    MessageWidget.this.postAdapterEvent(1, tempAdapter.getItemCount());
                }
            });
        }
    }

    /**
     * A negative index skips the removal but still restarts the timers; once the count reaches 0,
     * a hide is scheduled 400 ms later.
     */
    private void removeItem(final int index) {
        final DynamicArrayAdapter<GroupedNotification> tempAdapter = getAdapter();
        if (tempAdapter == null) {
            SystemInfoLogger.debug("广告加载_MessengerWidget", " adapter is null");
        } else {
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    if (index >= 0) {
                        tempAdapter.removeItem(index);
                    }
                    MessageWidget.this.removeCallbacks(MessageWidget.this.hideRunnable);
                    MessageWidget.this.removeCallbacks(MessageWidget.this.showRunnable);
                    if (tempAdapter.getItemCount() == 0) {
                        MessageWidget.this.postDelayedRunnable(MessageWidget.this.hideRunnable, 400);
                    }
                    MessageWidget.this.postAdapterEvent(-1, tempAdapter.getItemCount());
                }
            });
        }
    }

    /**
     * A blocked item is refreshed where it is. Otherwise visibility is rechecked and the row moves
     * to the top: index 3 moves to 0, and index 0 is just refreshed.
     */
    private void updateItem(final int index, final GroupedNotification item) {
        final DynamicArrayAdapter<GroupedNotification> tempAdapter = getAdapter();
        if (tempAdapter == null) {
            SystemInfoLogger.debug("广告加载_MessengerWidget", " adapter is null");
        } else {
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    if (MessageWidget.this.messageManager.isBlocked(item)) {
                        tempAdapter.notifyItemChangedSafe(index);
                    } else {
                        MessageWidget.this.checkListState(tempAdapter);
                        if (index > 0) {
                            tempAdapter.moveItem(index, 0);
                        } else {
                            tempAdapter.notifyItemChangedSafe(0);
                        }
                    }
                    MessageWidget.this.ensureScrolledToTop();
                    MessageWidget.this.postAdapterEvent(2, tempAdapter.getItemCount());
                }
            });
        }
    }

    /**
     * Refreshes the row at index in place and scrolls only when that row is the first one.
     */
    private void addItem(final int index, final GroupedNotification item) {
        final DynamicArrayAdapter<GroupedNotification> tempAdapter = getAdapter();
        if (tempAdapter == null) {
            SystemInfoLogger.debug("广告加载_MessengerWidget", " adapter is null");
        } else {
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    MessageWidget.this.checkListState(tempAdapter);
                    if (MessageWidget.this.messageManager.isBlocked(item)) {
                        tempAdapter.notifyItemChangedSafe(index);
                    } else {
                        tempAdapter.notifyItemChangedSafe(index);
                    }
                    if (index == 0) {
                        MessageWidget.this.ensureScrolledToTop();
                    }
                    MessageWidget.this.postAdapterEvent(0, tempAdapter.getItemCount());
                }
            });
        }
    }

    /**
     * Posts an IntHolder holding 1 on the default EventBus, whatever the arguments are.
     */
    private void postAdapterEvent(int action1, int size) {
        EventBus.getDefault().post(new IntHolder(1));
    }

    public RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so swipe-to-dismiss works only while the
                // list is not scrolling.
                MessageWidget.this.listView.setSwipeTouchEnable(newState == 0);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int scrollX, int scrollY) {
                super.onScrolled(recyclerView, scrollX, scrollY);
            }
        };
    }

    @Override
    public void onNear() {
    }

    @Override
    public void onFar() {
        if (ContentSettings.getInstance().isDisableScreenOnInPocket()) {
            synchronized (this.brightLock) {
                if (this.autoBrightPending) {
                }
            }
        }
    }

    public void setCover(CoverConsumer cover2) {
        this.cover = cover2;
    }

    public void onScreenToggled(boolean on) {
    }

    /**
     * Posting and removal both use the parent view, so removeCallbacks finds runnables posted
     * here.
     */
    private void postDelayedRunnable(Runnable runnable, int interval) {
        this.parent.postDelayed(runnable, interval);
    }

    private void removeCallbacks(Runnable runnable) {
        this.parent.removeCallbacks(runnable);
    }

    public int getItemCount() {
        if (this.adapter == null) {
            return 0;
        }
        return this.adapter.getItemCount();
    }

    /**
     * Scrolls only when the first row is already visible, so a list the user has scrolled down is
     * not moved.
     */
    private void ensureScrolledToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.listView.getLayoutManager();
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Reports the state with animation, unlike the delayed show and hide runnables.
     */
    private void updateVisibility() {
        if (hasMessages()) {
            notifyVisibility(true, true);
        } else {
            notifyVisibility(false, true);
        }
    }

    /**
     * True only when the manager is initialized and the adapter holds at least one item.
     */
    public boolean hasMessages() {
        DynamicArrayAdapter<GroupedNotification> tempAdapter = getAdapter();
        return this.messageManager.isInitialized() && tempAdapter != null && tempAdapter.getItemCount() > 0;
    }

    /**
     * Makes the list visible and rebinds every row from the adapter's current data.
     */
    @Override
    public void activate() {
        this.listView.setVisibility(View.VISIBLE);
        this.adapter.notifyDataSetChangedSafe();
        if (this.hidePending) {
            this.hidePending = false;
        }
    }

    @Override
    public void deactivate() {
        this.hidePending = false;
        this.listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isActive() {
        // 0 is View.VISIBLE, so the INVISIBLE state set by deactivate reads as inactive.
        return this.listView.getVisibility() == 0;
    }

    public void notifyVisibility(boolean active, boolean animate) {
        if (this.visibilityListener != null) {
            this.visibilityListener.onStateChanged(this, active, animate);
        }
    }

    public void setVisibilityListener(Toggleable.StateListener callback) {
        this.visibilityListener = callback;
    }

    @Override
    public void onIntentReceived(Intent data) {
        // The first call, or any call after the adapter was removed, registers with the manager,
        // resets the list views and reports visibility; later calls while added only log.
        if (!this.added || this.listView.getAdapter() == null) {
            this.added = true;
            loadMessages();
            this.listView.resetViews();
            updateVisibility();
            SimUtil.logEvent("MessageWidget -- onCoverAdd -- all");
            return;
        }
        SystemInfoLogger.writeLog("广告加载_MessengerWidget", "onCoverAdd: isAdded");
    }

    @Override
    public void onShown() {
        this.coverActive = true;
    }

    @Override
    public void onHidden() {
        this.coverActive = false;
        // Any row left half-swiped is reset when the cover hides.
        this.listView.resetSwipe();
    }

    /**
     * Tears the widget down: clears the flags and pending show, hides without animation, and
     * clears the adapter. For positions other than 46, 8 and 56, unregistering is posted to the
     * list, so it runs after the synchronous cleanup below.
     */
    @Override
    public void onIndexSelected(int position) {
        this.added = false;
        this.hidePending = false;
        removeCallbacks(this.showRunnable);
        this.listView.clearAnimation();
        this.listView.clearDisappearingChildren();
        notifyVisibility(false, false);
        if (position != 46 && position != 8 && position != 56 && this.adapter.getItems() != null) {
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    MessageWidget.this.messageManager.unregister();
                }
            });
        }
        cleanup();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empties the adapter, refreshes the list, and drops recycled row views so stale rows are not
     * reused.
     */
    public void cleanup() {
        this.adapter.clear();
        this.adapter.notifyDataSetChangedSafe();
        this.listView.clearRecycledViews();
    }

    /**
     * Two or more items, or one unblocked item, restarts the 400 ms delayed show. A single blocked
     * item is reported active immediately, and an empty list changes nothing.
     */
    private void checkListState(DynamicArrayAdapter<GroupedNotification> tempAdapter) {
        if (this.messageManager != null && tempAdapter != null) {
            SystemInfoLogger.debug("广告加载_MessengerWidget", "检测列表状态和电池状态 adapter : " + tempAdapter.getItemCount());
            int size = tempAdapter.getItemCount();
            if (size >= 2 || (size == 1 && !this.messageManager.isBlocked(tempAdapter.getItem(0)))) {
                removeCallbacks(this.showRunnable);
                removeCallbacks(this.hideRunnable);
                postDelayedRunnable(this.showRunnable, 400);
            } else if (size == 1) {
                notifyVisibility(true, false);
            }
        }
    }

    public void setDismissCallback(MessageWidget.DismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * Called after a left swipe has removed a group and reported the dismissal.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
