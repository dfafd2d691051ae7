/*
 * Ties the cover's widget lifecycle to BatteryMonitor. An incoming intent registers the monitor
 * with the application, showing starts polling, hiding stops it, and an index selection (sent when
 * the cover is removed) unregisters it and clears its listeners.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Intent;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;

public class CoverStateWidgetHost
        implements WidgetListener {
    /**
     * Only makes sure the monitor singleton exists before any event arrives.
     */
    public CoverStateWidgetHost() {
        BatteryMonitor.getInstance();
    }

    @Override
    public void onIntentReceived(Intent intent) {
        BatteryMonitor.getInstance().register(App.getInstance());
    }

    @Override
    public void onShown() {
        BatteryMonitor.getInstance().setPollingEnabled(true);
        BatteryMonitor.getInstance().startPolling();
    }

    @Override
    public void onHidden() {
        BatteryMonitor.getInstance().setPollingEnabled(false);
        BatteryMonitor.getInstance().stopPolling();
    }

    @Override
    public void onIndexSelected(int index) {
        BatteryMonitor.getInstance().unregister();
        BatteryMonitor.getInstance().clearListeners();
    }
}
