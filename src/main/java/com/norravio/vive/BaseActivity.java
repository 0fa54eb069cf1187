package com.norravio.vive;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.norravio.vive.util.Util;

/**
 * Base of the app's screens. quieroCoordenadasGPS asks for the location permission, starts
 * GPSService and answers once through onCurrentLocation, on the UI thread, with null when no fix
 * comes in time or the permission is refused.
 */
public class BaseActivity extends FragmentActivity {

    private static final int PERM_LOCATION = 100;

    // Fixes are polled from GPSService every POLL_MS, up to ESPERA_MS.
    private static final long POLL_MS = 500;
    private static final long ESPERA_MS = 15000;

    private final Handler handler = new Handler();
    private boolean esperarFix;

    /**
     * esperar: wait for GPSService's first fix (up to ESPERA_MS) instead of answering with what
     * there is now.
     */
    public void quieroCoordenadasGPS(boolean esperar) {
        esperarFix = esperar;
        if (Util.canAccessLocation(this)) {
            iniciarGPS();
        } else {
            Util.requestPermission(this, PERM_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public void onCurrentLocation(Location location) {
    }

    public void finalizarServicio() {
        stopService(new Intent(this, GPSService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERM_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                iniciarGPS();
            } else {
                onCurrentLocation(null);
            }
        }
    }

    private void iniciarGPS() {
        startService(new Intent(this, GPSService.class));
        final long limite = System.currentTimeMillis() + (esperarFix ? ESPERA_MS : 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (GPSService.lastLocation == null && System.currentTimeMillis() < limite) {
                    handler.postDelayed(this, POLL_MS);
                } else {
                    onCurrentLocation(GPSService.lastLocation);
                }
            }
        });
    }
}
