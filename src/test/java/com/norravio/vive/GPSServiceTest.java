/*
 * Checks that the GPS service posts notification 1 when a location provider goes off, and removes
 * it once both providers are on again. Providers are switched on the Robolectric LocationManager
 * shadow. The main looper is idled after each switch, so the service reacts before the
 * notification manager shadow is read.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {

    @Test
    public void conUnProveedorApagadoAvisaYLlevaALosAjustesDeUbicacion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the service is built, so its create and start steps
        // already run with them.
        StartApp.grantRequestedPermissions(RuntimeEnvironment.getApplication());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // startCommand(0, 1) passes flags 0 and start id 1. With both providers on at this point,
        // no notice may exist yet.
        ServiceController<GPSService> gps = Robolectric.buildService(GPSService.class).create().startCommand(0, 1);
        assertNull(shadowOf(avisos).getNotification(1));

        // The user turns the GPS off: the notice takes them to the location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        Notification aviso = shadowOf(avisos).getNotification(1);
        // The notice's content intent is a PendingIntent, and the action of its saved intent must
        // be the system location-settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(aviso.contentIntent).getSavedIntent().getAction());

        // Both on again: the notice goes.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(avisos).getNotification(1));
        gps.destroy();
    }
}
