/*
 * Drives the message panel on the cover. It finds container la, list kk and button kj inside the
 * parent view, wraps the list in a MessageWidget, and forwards lifecycle calls to that widget. The
 * panel is shown only while the player is not playing and messages exist. The display mode from
 * onValueChanged decides whether playback starts or resumes and whether showMessages holds back.
 * It subscribes to EventBus when an intent arrives and unsubscribes on index selection. In
 * between, IntHolder events with value 1 refresh the panel, and clicking kj clears messages and
 * may restart playback.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.R;
import com.cmcm.livelock.binder.ServiceConnector;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.device.MainThreadRunner;
import com.cmcm.livelock.holder.IntHolder;
import com.cmcm.livelock.message.MessageManager2;
import com.cmcm.livelock.message.NotificationBridge;
import com.cmcm.livelock.report.MessageNotiReport;
import com.cmcm.livelock.report.ScreenInteractReport;
import com.cmcm.livelock.ui.cover.animationlist.DynamicListView;
import com.cmcm.livelock.ui.cover.base.CoverConsumer;
import com.cmcm.livelock.ui.cover.message.MessageWidget;
import com.cmcm.livelock.ui.cover.widget.IntValueListener;
import com.cmcm.livelock.ui.cover.widget.Toggleable;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.util.SystemInfoLogger;

import de.greenrobot.event.EventBus;

public class MessageLayoutControl implements View.OnClickListener, WidgetListener,
        IntValueListener {

    private ViewGroup parentView;
    private PlayerViewController playerController;

    private ViewGroup container;
    private DynamicListView messageList;
    private MessageWidget messageWidget;
    private View moreButton;
    /**
     * Last status passed to onValueChanged. Codes 1001, 1002, 1004, 1005 and 1007 are acted on,
     * and 1002 and 1005 also choose resume over start in autoPlayNext.
     */
    private int displayMode;
    private final Toggleable.StateListener widgetListener = new Toggleable.StateListener() {
        @Override
        public void onStateChanged(Toggleable toggleable, boolean isMetaChange,
                boolean isUserChange) {
            // A metadata change activates the toggleable, and any other change deactivates it.
            if (isMetaChange) {
                toggleable.activate();
            } else {
                toggleable.deactivate();
            }
        }
    };

    private Runnable emptyCheckTask = new Runnable() {
        @Override
        public void run() {
            boolean isEmpty = messageWidget.getItemCount() <= 0;
            if (isEmpty) {
            }
        }
    };

    /**
     * initViews runs here, so the parent must already contain la, and la must contain kk and kj.
     */
    public MessageLayoutControl(ViewGroup parent, PlayerViewController playerController) {
        this.parentView = parent;
        this.playerController = playerController;
        initViews();
    }

    private void initViews() {
        container = (ViewGroup) parentView.findViewById(R.id.la);
        messageList = (DynamicListView) container.findViewById(R.id.kk);
        messageWidget = new MessageWidget(messageList);
        messageWidget.setVisibilityListener(widgetListener);
        messageWidget.setCover(new CoverConsumer() {
            @Override
            public void bindCoverState(CoverRunnable task) {
                // Tasks from the widget are handed to CoverManager with zero delay.
                CoverManager.getInstance().postDelayedRunnable(0L, task);
            }
        });
        messageWidget.setDismissCallback(new MessageWidget.DismissCallback() {
            @Override
            public void onDismiss() {
                autoPlayNext();
            }
        });
        
        moreButton = container.findViewById(R.id.kj);
        moreButton.setOnClickListener(this);
    }

    private void autoPlayNext() {
        // Applies only when play-completely is on and at most one item is left. Mode 1002 or 1005
        // resumes the player, and any other mode, such as 1001, starts it. Force-show is set
        // first.
        if (LockerSettings.getInstance().isPlayCompletely()
                &&  messageWidget.getItemCount() <= 1) {
            CoverViewContainer.setForceShow(true);
            if (displayMode == 1005
                    || displayMode == 1002) {
                playerController.resumePlay(true);
            }else {
                playerController.startPlay(true);
            }
        }
    }

    public void showMessages() {
        // Nothing is shown while the player reports playing.
        if (!playerController.isPlaying()) {
            // Holds back only when the mode is 1002 with force-show off and both autoplay and
            // play-completely are on. In every other case the panel is shown.
            if (!canShowMessages()
                    && playerController.isAutoPlay() && LockerSettings.getInstance()
                            .isPlayCompletely()) {
                SystemInfoLogger.writeLog("testMessage", "video is isAutoPlay: " + playerController.isAutoPlay());
                SystemInfoLogger.writeLog("testMessage", "video isPlayCompletely: " + LockerSettings.getInstance().isPlayCompletely());
            } else {
                // Widget downloads are released before the container is made visible.
                stopWidget();
                container.setVisibility(View.VISIBLE);
                MessageNotiReport.report(
                        (byte) 1, (byte) 2);
            }
        }
        
    }

    private boolean canShowMessages() {
        return displayMode == 1002 && !CoverViewContainer.getForceShow();
    }

    private void stopWidget() {
        if (messageWidget != null) {
            messageWidget.releaseDownload();
        }
    }

    public void setBinder(ServiceConnector binder) {
        NotificationBridge.getInstance().bind(binder);
    }

    @Override
    public void onIntentReceived(Intent intent) {
        // Guarded because EventBus throws if the same subscriber registers twice, and this runs on
        // every intent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        messageWidget.onIntentReceived(intent);
        // Runs after the widget has taken the intent, so the item count it checks includes that
        // intent.
        refreshOnResume();
        updateMoreButton();
    }

    private void refreshOnResume() {
        // When the message-notify switch is off, any items already in the list are cleared.
        boolean isNotificationEmpty = !LockerSettings.getInstance().isMessageNotifySwitch();
        boolean isAdapterEmpty = messageList.getAdapter() == null
                || messageWidget.getItemCount() <= 0;
        if (isNotificationEmpty && !isAdapterEmpty) {
            clearMessages();
        }
    }

    @Override
    public void onShown() {
        messageWidget.onShown();
        if (MessageManager2.getInstance().getCount() > 0) {
            showMessages();
        }
    }

    @Override
    public void onHidden() {
        messageWidget.onHidden();
    }

    @Override
    public void onIndexSelected(int position) {
        // Unsubscribes here. The guard in onIntentReceived re-subscribes on the next intent.
        EventBus.getDefault().unregister(this);
        messageWidget.onIndexSelected(position);
    }

    @Override
    public void onValueChanged(int status) {
        displayMode = status;
        switch (displayMode) {
            case 1001:
            case 1004:
                if (MessageManager2.getInstance().getCount() > 0) {
                    // Modes 1001 and 1004 start playback and then fall through. showMessages then
                    // does nothing if the player already reports playing.
                    playerController.startPlay(false);
                }
                // fall through
            case 1002:
            case 1005:
            case 1007:
                if (MessageManager2.getInstance().getCount() > 0) {
                    showMessages();
                }
                break;
        }
    }

    public void setWidgetEnabled(boolean isCoverShown) {
        messageWidget.onScreenToggled(isCoverShown);
    }

    /**
     * The onEventMainThread name is the EventBus convention for delivering events on the main
     * thread. Only value 1 is handled.
     */
    public void onEventMainThread(IntHolder holder) {
        if (holder != null) {
            switch (holder.getValue()) {
                case 1:
                    refreshOnEvent();
                    break;
            }
        }
    }

    private void refreshOnEvent() {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                // With messages and a hidden panel, the panel is shown. With messages and a
                // visible panel, only downloads are released. With no messages, a visible panel is
                // hidden.
                if (MessageManager2.getInstance().hasMessages()) {
                    if (container.getVisibility() != View.VISIBLE) {
                        showMessages();
                    } else {
                        stopWidget();
                    }
                } else {
                    if (container.getVisibility() == View.VISIBLE) {
                        hideMessages();
                    }
                }
                updateMoreButton();
            }
        });
    }

    private void updateMoreButton() {
        // Shown only for two or more items. INVISIBLE keeps the button's layout space.
        moreButton.setVisibility(messageWidget.getItemCount() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isShowingMessages() {
        boolean isMessageShown = container != null && container.getVisibility() == View.VISIBLE;
        boolean hasMessages = messageWidget.getItemCount() > 0;
        // True only when the container is visible and the widget holds at least one item.
        return isMessageShown && hasMessages;
    }

    public void hideMessages() {
        if (container != null) {
            // The background is dropped along with the visibility change.
            container.setBackground(null);
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kj:
                clearMessages();
                new ScreenInteractReport().setAct((byte) 23).report(true);
                // Runs after clearing, so its item-count check sees the list as cleanup left it.
                autoPlayNext();
                break;
        }
    }

    private void clearMessages() {
        // The button state is updated after cleanup so that it reflects the new item count.
        messageWidget.cleanup();
        updateMoreButton();
        hideMessages();
    }
}
