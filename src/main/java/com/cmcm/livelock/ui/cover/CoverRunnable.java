/*
 * Abstract Runnable base with an empty run and a package-visible index counter for subclasses.
 */
package com.cmcm.livelock.ui.cover;

public abstract class CoverRunnable implements Runnable {
    int index = 0;

    @Override
    public void run()
    {

    }
}
