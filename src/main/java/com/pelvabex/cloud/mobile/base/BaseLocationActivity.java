/*
 * Screen base that requests location permission, then starts the shared LocationManager singleton
 * and registers itself for updates. Updates stop in onStop, and onDestroy unregisters this screen.
 * Only MainActivity destroys the singleton, so other screens leave it in place for each other.
 */
package com.pelvabex.cloud.mobile.base;

import android.os.Build;

import com.pelvabex.cloud.mobile.MainActivity;

import app.im.PermissionHelper;
import app.permission.ActionCallback;
import app.ui.LocationManager;

import java.util.List;

public abstract class BaseLocationActivity extends BaseActivity implements LocationManager.LocationCallback {
    public LocationManager locationManager;

    @Override
    public void onDestroy() {
        releaseLocation();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates stop each time the screen leaves view; nothing here restarts them, so
        // startLocation must be called again.
        stopLocation();
    }

    public void releaseLocation() {
        if (locationManager != null) {
            locationManager.removeListener(this);
            // Only the main screen tears down the shared location manager
            if (this instanceof MainActivity) {
                locationManager.destroy();
            }
            locationManager = null;
        }
    }

    public final String[] getLocationPermissions() {
        // From Android 10 (Q) on, the full permission set is requested; earlier versions get only
        // the coarse set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PermissionHelper.LOCATION_PERMISSIONS;
        }
        return PermissionHelper.COARSE_LOCATION_PERMISSIONS;
    }

    public void startLocation() {
        // Each call fetches the singleton again, initialises it with the application context
        // rather than this activity, starts it and then adds the listener.
        locationManager = LocationManager.getInstance();
        locationManager.init(getApplicationContext());
        locationManager.start();
        locationManager.addListener(this);
    }

    public void requestLocationPermission() {
        PermissionHelper.requestPermissions(this, new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> result) {
                // Only the onAction callback starts location; onStart does nothing.
                startLocation();
            }

            @Override
            public void onStart() {
            }
        }, getLocationPermissions());
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.stop();
        }
    }
}
