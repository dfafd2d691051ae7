/*
 * Runs a two-stage task for each widget intent. prepareWork runs on the calling thread and
 * performWork on the shared background thread. onDelayedWork then runs on the main thread unless
 * cancelTasks ran in between. Selecting an index cancels any pending stages, and the cancelled
 * flag is shared across threads under the instance lock.
 */
package com.cmcm.livelock.ui.cover.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.util.BackgroundThread;

/**
 * 先在后台线程执行任务，未取消时再回到主线程处理
 */
public abstract class DelayedTaskController implements WidgetListener {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler handler = null;
    private boolean cancelled = false;

    public DelayedTaskController() {
        handler = mainHandler;
    }

    @Override
    public void onIndexSelected(int position) {
        cancelTasks();
    }

    @Override
    public final void onIntentReceived(Intent intent) {
        // Reset first, so a cancel left over from an earlier intent does not drop this intent's
        // main-thread stage.
        cancelled = false;
        prepareWork(intent);
        BackgroundThread.getHandler().post(delayedTask);

    }

    protected void cancelTasks() {
        synchronized (this) {
            cancelled = true;
        }
        BackgroundThread.getHandler().removeCallbacks(delayedTask);
        handler.removeCallbacks(timeoutTask);
    }

    protected abstract void prepareWork(Intent intent);

    protected abstract void performWork();

    protected abstract void onDelayedWork();

    private Runnable delayedTask = new Runnable() {

        @Override
        public void run() {
            performWork();

            // The flag is checked under the same lock cancelTasks uses. A cancel either comes
            // before this check, or it removes the posted task afterwards.
            synchronized (DelayedTaskController.this) {
                if (!cancelled) {
                    handler.post(timeoutTask);
                }
            }

        }

    };

    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            onDelayedWork();
        }
    };

}
