/*
 * Builds two-button alert dialogs through MyAlertDialog, from either string resources or ready
 * strings, and routes clicks and dismissal to a DialogActionListener. The show methods supply
 * fixed titles and button labels and hand off to the builders. The context type decides whether
 * the dialog is tied to an Activity or opens as a system alert window. DialogActionAdapter lets
 * callers implement only the callbacks they need.
 */
package com.cmcm.livelock.util.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.cmcm.livelock.R;
import com.cmcm.livelock.security.util.MyAlertDialog;

public class DialogHelper {

    public static void showCountDialog(Context context, int count, DialogActionListener listener) {
        // A count above 1 selects the formatted string with count inserted; 1, 0 and negative
        // counts select the fixed string.
        String msg = count > 1 ? context.getResources().getString(R.string.bj, count) : context.getResources().getString(R.string.bi);
        buildTextDialog(context, context.getString(R.string.ct), msg, context.getString(R.string.ay), context.getString(R.string
                .as), listener);
    }

    public static void showDefaultDialog(Context context, DialogActionListener listener) {
        // Passes no message and uses the same negative and positive labels as showMessageDialog.
        buildTextDialog(context, context.getString(R.string.br), null, context.getString(R.string.ay), context.getString(R.string
                .at), listener);
    }

    public static void showMessageDialog(Context context, String message, DialogActionListener listener) {
        // The caller's text becomes the dialog title, with no message body.
        buildTextDialog(context, message, null, context.getString(R.string.ay), context.getString(R.string.at), listener);
    }

    public static void showBackConfirm(Context context, DialogActionListener listener) {
        // The argument order is title, message, negative label, positive label.
        Dialog dialog = buildResDialog(context, R.string.ct, R.string.cs, R.string.cr, R.string.cq, listener);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds from string resource ids; buildTextDialog is the same except it takes ready strings
     * instead. The negative button dismisses the dialog before calling onNegative. The
     * positive handler does not call dismiss itself.
     */
    public static Dialog buildResDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int negative,
                                        @StringRes int positive, final DialogActionListener listener) {
        MyAlertDialog.Builder b = new MyAlertDialog.Builder(context);
        b.setTitle(title);
        b.setMessage(message);

        b.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        b.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        MyAlertDialog dialog;
        if (context instanceof Activity) {
            // An Activity context gets a dialog built for that Activity. Any other context, such
            // as a service or the application, gets a window of type TYPE_SYSTEM_ALERT, which the
            // platform allows only with the overlay permission.
            dialog = b.createAndShowOutsideCancelable((Activity) context, true);
        } else {
            dialog = b.createWithWindowType(context, true, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Registered after creation, so onDismiss2 fires for each dismissal, including the one the
        // negative button triggers before onNegative.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });
        return dialog;
    }

    public static Dialog buildTextDialog(Context context, String title, String message, String negative, String positive, final
    DialogActionListener listener) {
        MyAlertDialog.Builder b = new MyAlertDialog.Builder(context);
        b.setTitle(title);
        // message may be null, which is what showDefaultDialog and showMessageDialog pass.
        b.setMessage(message);

        b.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        b.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        MyAlertDialog dialog;
        if (context instanceof Activity) {
            dialog = b.createAndShowOutsideCancelable((Activity) context, true);
        } else {
            dialog = b.createWithWindowType(context, true, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });
        return dialog;
    }

    /**
     * Receives button clicks and dismissal. Because onDismiss2 follows any dismissal, a negative
     * click produces both onNegative and onDismiss2.
     */
    public interface DialogActionListener {
        void onPositive();

        void onNegative();

        void onDismiss2();
    }

    /**
     * No-op implementation for callers that override only some of the callbacks.
     */
    public static class DialogActionAdapter implements DialogActionListener {
        @Override
        public void onPositive() {
            //nothing
        }

        @Override
        public void onNegative() {
            //nothing
        }

        @Override
        public void onDismiss2() {
            //nothing
        }
    }
}
