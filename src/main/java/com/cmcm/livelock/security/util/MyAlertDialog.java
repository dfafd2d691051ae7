/*
 * Builds a themed dialog whose content and key handling are handed to a MyAlertController. The
 * nested Builder collects settings into MyAlertController.AlertParams. create() makes the dialog,
 * copies the params into its controller, then sets cancel behaviour on the Dialog itself. The
 * controller is made in the constructor with the dialog's window, builds its views in onCreate and
 * gets the first chance at each key event. It is told onShow only after a show that did not throw.
 */
package com.cmcm.livelock.security.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.livelock.R;

public class MyAlertDialog extends Dialog implements DialogInterface {
    /**
     * Created once per dialog; Builder.create fills it through params.apply before the first show,
     * so the views built in onCreate reflect the Builder's settings.
     */
    private MyAlertController controller;
    /**
     * Plain-string copy of the latest title passed to setTitle.
     */
    private String titleText;

    /**
     * Protected, so code outside this package and its subclasses gets instances through Builder.
     */
    protected MyAlertDialog(Context context, int themeResId) {
        super(context, themeResId);

        // getWindow is already valid right after super, so the controller works on the same window
        // the dialog will display.
        controller = new MyAlertController(context, this, getWindow());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        controller.setTitle(title);
        // Runs after both setTitle calls; a null title makes toString throw NullPointerException
        // at this point.
        titleText = title.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are built here rather than in the constructor, so params applied between
        // construction and the first show are seen.
        controller.setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the controller returns true, Dialog's default key handling is skipped for that
        // event.
        if (controller.onKeyDown(keyCode, event))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(keyCode, event))
            return true;

        return super.onKeyUp(keyCode, event);
    }

    public static class Builder {
        /**
         * Every setter writes here, and its context resolves the resource-id overloads.
         */
        private final MyAlertController.AlertParams params;
        private int themeResId;

        public Builder(Context context) {
            // Falls back to the R.style.cw theme.
            this(context, R.style.cw);
        }

        public Builder(Context context, int themeResId) {
            params = new MyAlertController.AlertParams(context);
            this.themeResId = themeResId;
        }

        public Builder setTitle(int titleId) {
            // The resource is resolved immediately through the params' context and kept as a
            // CharSequence, so styled text survives.
            params.title = params.context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * Text and listener are stored as a pair; a second call replaces both.
         */
        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(
                int textId, final OnClickListener listener) {
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            params.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * Turns off the spacing flag set by an earlier setViewWithPadding call; the spacing
         * numbers themselves stay in params.
         */
        public Builder setView(View view) {
            params.view = view;
            params.viewSpacingSpecified = false;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Sets the view and the outside-touch flag in one call, with the same spacing reset as
         * setView.
         */
        public Builder setViewCanceledOnTouchOutside(View view, boolean canceledOnTouchOutside) {
            params.view = view;
            params.viewSpacingSpecified = false;
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Only stored here; what it changes is up to the controller that reads the params.
         */
        public Builder setExtraFlag(boolean extraFlag) {
            params.extraFlag = extraFlag;
            return this;
        }

        /**
         * The four spacing values are stored only together with the flag set to true.
         */
        public Builder setViewWithPadding(View view, int viewSpacingLeft, int viewSpacingTop,
                                          int viewSpacingRight, int viewSpacingBottom) {
            params.view = view;
            params.viewSpacingSpecified = true;
            params.viewSpacingLeft = viewSpacingLeft;
            params.viewSpacingTop = viewSpacingTop;
            params.viewSpacingRight = viewSpacingRight;
            params.viewSpacingBottom = viewSpacingBottom;
            return this;
        }

        public MyAlertDialog create() {
            final MyAlertDialog dialog;
            int theme = themeResId;

            if (params.negativeButtonListener == null && params.positiveButtonListener != null) {
                // the theme is kept as given
            }

            dialog = new MyAlertDialog(params.context, theme);

            // Must run before the first show, because onCreate's setupViews reads the controller
            // state filled here.
            params.apply(dialog.controller);

            // Cancelable state and the cancel listener go to the Dialog directly, not through the
            // controller.
            dialog.setCancelable(params.cancelable);

            dialog.setOnCancelListener(params.onCancelListener);

            // Only a non-null key listener is installed, so an unset one leaves the Dialog's
            // default unchanged.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }

            return dialog;
        }

        public MyAlertDialog createAndShow(Activity activity) {
            MyAlertDialog dialog = create();

            // The dialog is always created and returned, but it is shown only for a live activity;
            // with null or a finishing activity, the caller gets an unshown dialog.
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }

            return dialog;
        }

        public MyAlertDialog createAndShowOutsideCancelable(Activity activity,
                                                            boolean canceledOnTouchOutside) {
            MyAlertDialog dialog = create();
            // Set after create, so this value overrides whatever params.canceledOnTouchOutside
            // applied.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }

            return dialog;
        }

        public MyAlertDialog createWithWindowType(Context activity,
                                                  boolean isOutsideTouchable,
                                                  int windowType) {
            MyAlertDialog dialog = create();
            dialog.setCanceledOnTouchOutside(isOutsideTouchable);
            // The window type must be set before show adds the window. The context is only
            // null-checked, because a Context has no isFinishing.
            dialog.getWindow().setType(windowType);

            if (activity != null) {
                dialog.show();
            }

            return dialog;
        }
    }

    @Override
    public void show() {
        // If showing throws, for example with BadTokenException when the owner window is gone, the
        // trace is printed and controller.onShow is skipped.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        controller.onShow();
    }
}
