/*
 * LinearLayoutManager that catches any Throwable raised while laying out children or scrolling
 * vertically. It logs the error to logcat and SystemInfoLogger and returns normally, so a failed
 * pass leaves the previous layout on screen.
 */
package com.cmcm.livelock.ui.cover.animationlist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.cmcm.livelock.util.SystemInfoLogger;

/**
 * 捕获onLayoutChildren异常，防止FC
 *
 */

public class DynamicLayoutManager extends LinearLayoutManager
{
    public DynamicLayoutManager( Context context, int orientation, boolean reverseLayout )
    {
        super( context, orientation, reverseLayout );
    }


    @Override
    public void onLayoutChildren( RecyclerView.Recycler recycler, RecyclerView.State state )
    {
        try
        {
            super.onLayoutChildren( recycler, state );
        }
        catch ( Throwable e )
        {
            Log.e( "RecyclerView", "onLayoutChildren", e );
            SystemInfoLogger.writeLog( "RecyclerView", e.toString() );
        }
    }

    @Override
    public int scrollVerticallyBy( int dy, RecyclerView.Recycler recycler, RecyclerView.State state )
    {
        try
        {
            return super.scrollVerticallyBy( dy, recycler, state );
        }
        catch ( Throwable e )
        {
            Log.e( "RecyclerView", "scrollVerticallyBy", e );
            SystemInfoLogger.writeLog( "RecyclerView", e.toString() );
            // Returning 0 reports that no distance was scrolled, so RecyclerView treats the failed
            // scroll as consuming nothing.
            return 0;
        }
    }
}
