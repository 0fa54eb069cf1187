/*
 * Runs as a started service that listens to the GPS and network location providers, keeps the best
 * recent fix in the static lastLocation, and keeps a notification up while either provider is
 * switched off. onStartCommand registers the single myListener with each provider the device has,
 * at a 10 second interval. The listener's callbacks update lastLocation and call notificacionGPS
 * to post or cancel the notice. onDestroy cancels the notice and removes the listener from the
 * providers it was registered with.
 */
package com.norravio.vive;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalmevio.eliolib.ubicacion.UtilElioLocation;

public class GPSService extends Service {

    private static final String TAG = GPSService.class.getSimpleName();

    /**
     * Static, so it is shared by every instance and stays readable after the service is destroyed;
     * it is null until the first fix arrives and is never reset in this class.
     */
    public static Location lastLocation;

    /**
     * Id of the location notice; notificacionGPS posts and cancels it, and onDestroy cancels it.
     */
    private static final int NOT_GPS = 1;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service works only as a started service
        // through onStartCommand.
        return null;
    }

    /**
     * One listener object serves both providers, which is what lets the single removeUpdates call
     * in onDestroy stop both registrations.
     */
    LocationListener myListener = new LocationListener() {
        @Override
        public void onProviderEnabled(final String provider){
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // si el otro proveedor también está activo se quita el aviso
            if (provider.equals(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                notificacionGPS(GPSService.this, true);
            }else if (provider.equals(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                notificacionGPS(GPSService.this, true);
            } else {
                // falta algún proveedor, se muestra el aviso
                notificacionGPS(GPSService.this, false);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // si se desactiva cualquiera de los dos se muestra el aviso
            if (provider.equals(LocationManager.GPS_PROVIDER) || provider.equals(LocationManager.NETWORK_PROVIDER)) {
                notificacionGPS(GPSService.this, false);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged, accuracy: " + location.getAccuracy());
            // The first fix is always kept. A later fix replaces it if its accuracy radius is 50 m
            // or less, or smaller than the stored one. With a stored fix at 80 m, a new 60 m fix
            // is accepted, while a new 120 m fix is dropped, so lastLocation can stay older than
            // the latest update.
            if (lastLocation == null) {
                // Primer caso: se guarda siempre
                lastLocation = location;
            } else if (location.getAccuracy() <= 50) {
                Log.d(TAG, "location v\u00c3\u00a1lida");
                lastLocation = location;
            } else if (location.getAccuracy() < lastLocation.getAccuracy()) {
                // Más precisa que la anterior
                Log.d(TAG, "location aceptable");
                lastLocation = location;
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager lManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (UtilElioLocation.hasGPSProvider(lManager)) {
            // minTime 10*1000 is 10,000 ms and minDistance is 0, so updates are limited by time
            // only; a provider the device lacks is not requested.
            lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10*1000, 0, myListener);
        }
        if (UtilElioLocation.hasNetworkProvider(lManager)) {
            lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 0, myListener);
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        NotificationManager notMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancelled here so the settings notice does not outlive the service that would otherwise
        // clear it.
        notMan.cancel(NOT_GPS);
        LocationManager lManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        lManager.removeUpdates(myListener);
        super.onDestroy();
    }

    /**
     * gpsActivo true cancels the notice; false posts it under the fixed NOT_GPS id, so repeated
     * disable events replace one notice instead of stacking. Tapping it opens the system location
     * settings, and setAutoCancel(false) keeps it until a cancel call in this class removes it.
     */
    private void notificacionGPS(final Context context, boolean gpsActivo) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (gpsActivo) {
            notificationManager.cancel(NOT_GPS);
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent, 0);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.location_big));

            notificationManager.notify(NOT_GPS, new NotificationCompat.Builder(this)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.location_small))
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.icono_vive)
                    .setStyle(bigText)
                    .setContentIntent(pendingIntent)
                    .build()
            );
        }
    }

}
