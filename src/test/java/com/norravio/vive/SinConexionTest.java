/*
 * Starts the app with no active network and follows the splash screen to the country picker. It
 * checks that the picker shows the no-data-connection warning, and that confirming the warning
 * makes the picker finish.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SinConexionTest extends ConServidor {

    @Test
    public void sinConexionLaPantallaDePaisesAvisaYSeCierra() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity service reports no connection, and it must
        // be set before the splash screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SeleccionaPaisActivity paises = Recorrido.siguiente(splash, SeleccionaPaisActivity.class);

        AlertDialog aviso = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(paises.getString(R.string.necesitas_conexion_datos), shadowOf(aviso).getMessage().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, so the looper is run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paises.isFinishing());
    }
}
