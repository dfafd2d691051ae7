/*
 * Retries a boolean Task on a Handler until it reports success. ModeTask is one such task: it
 * returns false while notification access is missing. Once access is granted it turns on the
 * locker and message notification settings, then, by mode, shows a toast and returns to the
 * settings screen either at once or after one second, reporting the outcome.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.cmcm.livelock.R;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.report.MessageNotiReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.ui.cover.LockerService;

public class Tasks {
    public interface Task {
        public boolean execute();
    }

    /**
     * 异步重复执行, 直到任务成功或被取消
     */
    public static class RepeatingTask {
        /**
         * new Handler() binds to the calling thread's Looper, so this must be constructed on a
         * thread that has one; the retries run on that thread too.
         */
        public RepeatingTask(Task t, int interval, int retry) {
            this.mHandler = new Handler();
            this.mTask = t;
            this.mIntervalInMS = interval;
            this.mRetry = retry;
        }

        /**
         * The first attempt runs right away on the calling thread, and each false result reposts
         * after mIntervalInMS, for at most mRetry attempts; success or the last attempt sets the
         * count back, so a later call tries as many times again. After cancel, an already posted
         * callback runs but does nothing.
         */
        public RepeatingTask runWithRetry() {
            // A retry count of zero or less means the task never runs. With retry 3, the first two
            // failures repost; the third failure makes mAttempts 3, which is not less than 3, so
            // it stops and resets.
            if (!mCancelled) {
                if (this.mRetry > 0) {
                    if (mTask != null) {
                        if (!mTask.execute() && ++mAttempts < mRetry) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runWithRetry();
                                }
                            }, mIntervalInMS);
                        } else {
                            mAttempts = 0;
                        }
                    }
                }
            }
            return this;
        }

        public RepeatingTask cancel() {
            mCancelled = true;
            return this;
        }

        private boolean mCancelled = false;

        private Handler mHandler = null;

        private int mIntervalInMS = 1000;
        private int mRetry = 60;
        /**
         * Counts failed attempts in the current run; the constructor overwrites the interval and
         * retry defaults above.
         */
        private int mAttempts;

        private Task mTask = null;
    }


    public static class ModeTask implements Task {
        private Context context;
        private int mode;

        public ModeTask(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        public boolean execute() {
            // The permission tip flag is cleared on every attempt, before the check, even when
            // that attempt then fails.
            LockerSettings.getInstance().setShowNoNotificationPermissionTip(false);
            // A null context skips all the work but still returns true, which ends any retrying.
            if (context != null) {
                if (!DeviceUtils.hasNotificationPermission(context)) {
                    return false;
                }
                LockerSettings.getInstance().setLockerEnableNew(true);
                LockerSettings.getInstance().setMessageNotifySwitch(true);
                handleMode();
            }

            return true;
        }

        private void handleMode() {

            switch (mode) {
                case 1:
                    showToast();

                    Intent intent = new Intent();
                    // Reopens the context's own class, so mode 1 expects context to be an
                    // Activity. Clear-top with single-top brings an existing instance forward and
                    // hands it tab_position 6.
                    intent.setClass(context, context.getClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_position", 6);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                    MessageNotiReport.report((byte) 2, (byte) 8);
                    break;
                case 2:
                    showToast();
                    showMainAfterDelay((byte) 3);
                    break;
                case 3:
                    showToast();
                    showMainAfterDelay((byte) 1);
                    break;
                case 4:
                    showToast();
                    showMainAfterDelay((byte) 4);
                    break;
                default:
                    break;
            }
        }

        /**
         * Posts on a Handler for the calling thread's Looper. After 1000 ms it opens MainActivity,
         * forces the locker service to start and reports action with 8 as the second value, as
         * mode 1 does.
         */
        private void showMainAfterDelay(final byte action) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.start(App.getInstance(), null, true);
                    LockerService.startLockerServiceForce(context);
                    MessageNotiReport.report(action, (byte) 8);
                }
            }, 1000);
        }

        private void showToast() {
            // Uses the application context, so the toast does not depend on the lifetime of the
            // context this task holds.
            Context appContext = App.getInstance().getApplicationContext();
            Toast.makeText(appContext, appContext.getString(R.string.dv), Toast.LENGTH_SHORT).show();
        }
    }
}
