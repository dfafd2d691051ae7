/*
 * Builds the dialog's view tree in code from values stored before setupViews runs. AlertParams
 * holds what a builder collects, and apply copies each set value into the controller's setters.
 * setupViews then reads those fields and stacks a title, a scrolling message, a padded custom view
 * and a button row in a white vertical LinearLayout, which becomes the window content. Apart from
 * setTitle, the setters only store fields, so they must be called before setupViews to have any
 * effect. Key events are passed to the message's ScrollView, and onShow sets the window width.
 */
package com.cmcm.livelock.security.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcm.livelock.util.DisplayUtil;

/**
 * Builds the content of MyAlertDialog: an optional title, a message or a custom view, and up to
 * two buttons (negative left, positive right). A button click calls its listener, then dismisses.
 */
public class MyAlertController {

    /**
     * The Context that every view built in setupViews is created with.
     */
    private final Context context;
    /**
     * The dialog that button clicks report to and then dismiss; setCanceledOnTouchOutside reaches
     * it only when it is a Dialog.
     */
    private final DialogInterface dialogInterface;
    /**
     * Window whose content setupViews replaces and whose size onShow sets.
     */
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    private View view;
    /**
     * True only after the five-argument setView; the one-argument form clears it, so padding from
     * an earlier call is not kept.
     */
    private boolean viewSpacingSpecified;
    private int viewSpacingLeft;
    private int viewSpacingTop;
    private int viewSpacingRight;
    private int viewSpacingBottom;
    private CharSequence positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;
    private CharSequence negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonListener;

    /**
     * Created in setupViews and null before, which is why setTitle checks it.
     */
    private TextView titleView;
    /**
     * Stays null when there is no message, so both key handlers then return false.
     */
    private ScrollView messageScroll;

    public MyAlertController(Context context, DialogInterface dialogInterface, Window window) {
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        // Before setupViews only the field is stored; afterwards the view is updated too, and a
        // null or empty title hides it, e.g. setTitle("") makes it GONE.
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setView(View view) {
        this.view = view;
        this.viewSpacingSpecified = false;
    }

    public void setView(View view, int left, int top, int right, int bottom) {
        this.view = view;
        this.viewSpacingSpecified = true;
        this.viewSpacingLeft = left;
        this.viewSpacingTop = top;
        this.viewSpacingRight = right;
        this.viewSpacingBottom = bottom;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveButtonText = text;
        this.positiveButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeButtonText = text;
        this.negativeButtonListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialogInterface instanceof Dialog) {
            ((Dialog) dialogInterface).setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * Called from the dialog's onCreate: builds the views and sets them as the window content.
     */
    public void setupViews() {
        // The same 20 dp padding, converted to pixels, is used around the title and the message.
        int padding = DisplayUtil.dpToPx(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF222222);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(padding, padding, padding, 0);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Applies the stored title to the new view, which includes hiding it when the title is
        // empty.
        setTitle(title);

        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setTextColor(0xFF555555);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setText(message);
            messageView.setPadding(padding, padding, padding, padding);
            messageScroll = new ScrollView(context);
            messageScroll.addView(messageView);
            // Height 0 with weight 1 gives the scroll view the space the other rows leave over, so
            // a long message scrolls inside it.
            root.addView(messageScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (view != null) {
            FrameLayout custom = new FrameLayout(context);
            if (viewSpacingSpecified) {
                custom.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            }
            // A view may have only one parent, and addView throws for a view that still has one,
            // so the view is first detached from any earlier container.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            custom.addView(view);
            root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Without any button text no button row is added at all.
        if (positiveButtonText != null || negativeButtonText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first so it sits on the left and the positive one on
            // the right.
            addButton(buttons, negativeButtonText, negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttons, positiveButtonText, positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        window.setContentView(root);
    }

    private void addButton(LinearLayout parent, CharSequence text,
                           final DialogInterface.OnClickListener listener, final int which) {
        // A null text means no button, so a dialog with one text gets a single button spanning the
        // full width.
        if (text == null) {
            return;
        }
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and dismiss runs after it in every case, so a listener
                // cannot keep the dialog open.
                if (listener != null) {
                    listener.onClick(dialogInterface, which);
                }
                dialogInterface.dismiss();
            }
        });
        // Width 0 with weight 1 splits the row equally between the buttons that exist.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Lets the message scroll with the keys, as the platform alert does.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // executeKeyEvent returns true when the ScrollView used the key, for example an arrow key
        // that scrolls the message.
        return messageScroll != null && messageScroll.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return messageScroll != null && messageScroll.executeKeyEvent(event);
    }

    /**
     * Called after the dialog is shown: the dialog takes most of the screen width.
     */
    public void onShow() {
        // 90 % of the screen width, e.g. 1080 px gives 972 px; the height wraps the content.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        window.setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * What MyAlertDialog.Builder collects before the dialog exists; apply hands it to the
     * dialog's controller.
     */
    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public View view;
        public boolean viewSpacingSpecified = false;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = false;
        public boolean extraFlag = true;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Only values that are not null are passed on, so unset fields leave the controller's own
         * values in place.
         */
        public void apply(MyAlertController controller) {
            if (title != null) {
                controller.setTitle(title);
            }
            if (message != null) {
                controller.setMessage(message);
            }
            if (positiveButtonText != null) {
                controller.setPositiveButton(positiveButtonText, positiveButtonListener);
            }
            if (negativeButtonText != null) {
                controller.setNegativeButton(negativeButtonText, negativeButtonListener);
            }
            if (view != null) {
                // The spacing is passed only when it was set, so the other setView overload leaves
                // the view's container without padding.
                if (viewSpacingSpecified) {
                    controller.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
                } else {
                    controller.setView(view);
                }
            }
            // Always passed, so the dialog is not canceled by an outside touch unless the builder
            // enabled it.
            controller.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }
}
