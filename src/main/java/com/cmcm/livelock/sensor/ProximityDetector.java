/*
 * Reports whether the proximity reading is NEAR by combining a ROM check, an active flag and the
 * listener's last classified state. The nested listener turns the first value of each sensor event
 * into NEAR or FAR and ignores repeats of the current state. It unregisters itself from the sensor
 * manager the first time it sees FAR while registered. It then calls the callback after leaving
 * its lock.
 */
package com.cmcm.livelock.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cmcm.livelock.helper.RomChecker;

public class ProximityDetector {

    private SensorListener listener;
    private boolean active;

    public boolean isNear() {
        // Returns false when the ROM disables proximity, no listener is set or the detector is
        // inactive. A listener that has not seen an event yet has a null state, which also gives
        // false.
        return !RomChecker.isProximityDisabled() && listener != null && active && (listener.getState() == Distance.NEAR);
    }

    public enum Distance {
        NEAR, FAR
    }

    ;

    private static class SensorListener implements SensorEventListener {
        private SensorManager sensorManager;
        private Distance state;
        private float threshold;
        private boolean registered;
        private DistanceCallback callback;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events without values are dropped before any state change.
            if (event.values == null || event.values.length == 0) {
                return;
            }
            Distance distance = classifyDistance(event.values[0]);
            // State and registration change together under the lock that getState also takes; the
            // callback runs only after the lock is released.
            synchronized (this) {
                if (distance == state) {
                    return;
                }
                state = distance;
                // Unregisters on the first FAR while registered, so further readings arrive only
                // if the listener is registered again.
                if (registered && state == Distance.FAR) {
                    stopListening();
                }
            }
            switch (distance) {
                case NEAR:
                    callback.onNear();
                    break;
                case FAR:
                    callback.onFar();
                    break;
            }
        }

        private Distance classifyDistance(float distance) {
            // A reading above 5, or one exactly equal to threshold, is FAR. For example, 8 is FAR,
            // while 2 is NEAR unless threshold is 2.
            if (distance > 5 || distance == threshold) {
                return Distance.FAR;
            } else {
                return Distance.NEAR;
            }
        }

        private void stopListening() {
            // Called only from the synchronized block in onSensorChanged, so clearing registered
            // happens under the same lock as the state change.
            sensorManager.unregisterListener(this);
            registered = false;
        }

        public Distance getState() {
            // Synchronizes on the listener so it reads the state written inside onSensorChanged's
            // lock.
            synchronized (this) {
                return state;
            }
        }
    }

    public static interface DistanceCallback {
        void onNear();

        void onFar();
    }
}
