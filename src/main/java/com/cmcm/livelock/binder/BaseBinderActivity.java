package com.cmcm.livelock.binder;

import android.app.Activity;
import android.os.IBinder;

/**
 * Activity that reaches the service binders through ServiceConnector. Subclasses call
 * connectBinder() and fetch binders with getBinder() once onBinderConnected() runs.
 */
public abstract class BaseBinderActivity extends Activity {

    private ServiceConnector connector;

    protected void connectBinder() {
        if (connector == null) {
            connector = new ServiceConnector(new ServiceConnector.Listener() {
                @Override
                public void onConnected() {
                    onBinderConnected();
                }
            });
        }
        connector.bind(this);
    }

    public abstract void onBinderConnected();

    protected IBinder getBinder(Class<?> clazz) {
        return connector == null ? null : connector.getBinderFor(clazz);
    }

    @Override
    protected void onDestroy() {
        if (connector != null) {
            connector.unbind();
        }
        super.onDestroy();
    }
}
