/*
 * ListView that lets an outside OnTouchListener take over a touch gesture. Each event is first
 * offered to that listener from onInterceptTouchEvent. Once the listener returns true, the list
 * sends itself a CANCEL and sets intercepting. From then on every event of the gesture, arriving
 * through either intercept or onTouchEvent, goes to the listener until an UP or CANCEL ends the
 * takeover.
 */
package com.cmcm.livelock.settings.ui.appdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class AppDrawerListView extends ListView {
    private View.OnTouchListener interceptListener=null;
    private boolean intercepting=false;

    public AppDrawerListView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public AppDrawerListView(Context context) {
        super (context);
    }

    public void setOnInteceptTouchListner(View.OnTouchListener touchListner ) {
        this.interceptListener=touchListner;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean reuslt=false;

        // The ending UP or CANCEL clears the flag but is still delivered to the listener.
        if(intercepting){
            if(ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP){
                intercepting=false;
            }
            // intercepting is set only after a non-null listener claimed the gesture.
            reuslt=interceptListener.onTouch(this,ev);
        }
        else{
            reuslt=super.onTouchEvent(ev);
        }
        return reuslt;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Starts as true so that, once the listener claims the gesture, this method returns true
        // and the rest of the gesture is sent to onTouchEvent.
        boolean result=true;
        if(intercepting){
            if(ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP){
                intercepting=false;
            }
            result=interceptListener.onTouch(this,ev);
        }
        else{
            // The list is handed a CANCEL so it drops its own press and scroll tracking. A copy
            // is used so the caller's event is left as it is.
            if(interceptListener!=null && interceptListener.onTouch(this,ev) ){
                intercepting=true;
                MotionEvent cancel=MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onInterceptTouchEvent(cancel);
                cancel.recycle();
            }
            else {
                result=super.onInterceptTouchEvent(ev);
            }
        }
        return result;
    }
}
