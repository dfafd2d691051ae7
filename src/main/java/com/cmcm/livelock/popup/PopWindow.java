/*
 * Base for windows whose teardown is driven by PopWindowManager. A key first goes to onKey2; if
 * that does not consume it, a key-down Back slides the content out and then asks the manager to
 * dismiss. Dismissal runs through the manager, which calls notifyHide and hideContent, removes the
 * view and finally calls destroy, after which the content view is null.
 */
package com.cmcm.livelock.popup;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.PercentValue;

import de.greenrobot.event.EventBus;

public abstract class PopWindow {

    public interface DismissListener {
        void onDismissed();
    }

    private Context context = null;
    protected View contentView = null;
    private View.OnKeyListener keyListener = null;
    private DismissListener dismissListener;
    private PopWindowListener popWindowListener = null;
    private boolean shown = false;
    private Bundle savedState = null;
    private boolean destroyed = false;
    private boolean animating;

    private WindowManager.LayoutParams layoutParams = null;
    /**
     * When false, Back skips the slide-out animation and dismisses at once.
     */
    private boolean dismissable = true;
    public PopWindow() {
        context = App.getInstance().getApplicationContext();

        keyListener = new PopWindowKeyListener();
        popWindowListener = PopWindowManager.getInstance();
    }

    /**
     * PopWindowManager.dismissByKeyCode consults this; the default lets every key code dismiss the
     * window.
     */
    public boolean isDismissibleBy(int keyCode) {
        return true;
    }


    private class PopWindowKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            Log.e("sun","PopWindowOnKey:"+keyCode);
            // A true result from onKey2 means the subclass consumed the key, and the default Back
            // handling is skipped.
            boolean ret = onKey2(view, keyCode, keyEvent);

            if (!ret) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            if (dismissable) {
                                animateOut();
                            } else {
                                notifyDismiss();
                            }
                            ret = true;
                            break;
                    }
                }
            }
            return ret;
        }
    }

    protected void animateOut() {
        // Prevents a second slide-out while one is running. The flag is set in onAnimationStart
        // and cleared on end or cancel.
        if (animating)
            return;

        // Translating by the view's own width moves it fully past the right edge. A view not yet
        // laid out has width 0 and does not move, but it is still dismissed when the 200 ms
        // animation ends.
        int x = contentView.getWidth();
        contentView.animate()
                .translationX(x)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        notifyDismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled slide-out does not dismiss; only a completed one reaches
                        // notifyDismiss.
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }


    /**
     * The listener, the PopWindowManager, removes the view and calls destroy().
     */
    protected void notifyDismiss() {
        popWindowListener.dismissPopWindow(this);
    }


    protected boolean onKey2(View view, int keyCode, KeyEvent keyEvent) {
        return false;
    }


    View getContentView(){return contentView;}

    protected abstract void onDestroy();
    protected abstract void onHide();

    /**
     * Posts PercentValue(101) on the default EventBus before teardown. Afterwards the content view
     * and key listener are null, and isDestroyed makes the manager ignore any further dismiss or
     * hide.
     */
    void destroy() {
        EventBus.getDefault().post(new PercentValue(101));
        destroyed = true;
        onDestroy();
        contentView = null;
        keyListener = null;
    }

    void notifyHide() {
        popWindowListener.hidePopWindow(this);
    }

    void hideContent() {
        onHide();
        if (dismissListener != null)
            dismissListener.onDismissed();

        shown = false;
    }

    boolean isDestroyed() {
        return destroyed;
    }
}
