// STAND-IN for the phone's GpsStatus service under Robolectric: see the class comment and README.md.
package com.brisatec.sport.ui;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's GpsStatus service. Android keeps these calls working for apps that target SDK 30 or
 * lower, as this one does (28); Robolectric's own shadow refuses them on every API above 30.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    final List<GpsStatus.Listener> listeners = new CopyOnWriteArrayList<>();
    private GnssStatus satellites = new GnssStatus.Builder().build();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return listeners.add(listener);
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(satellites, 0);
    }

    /** The receiver reports the satellites it sees. */
    void report(GnssStatus status) {
        satellites = status;
        for (GpsStatus.Listener listener : listeners) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
