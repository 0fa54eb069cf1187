package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogosMenuTest extends ConServidor {

    @Test
    public void losAvisosDeSesionYValoracionSeMuestranHastaQueElUsuarioDecide() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        SharedPreferences prefs = menu.getSharedPreferences(ViveApplication.VIVE_PREFS, Context.MODE_PRIVATE);

        // Logged out, each launch offers to log in; without a connection only the warning comes.
        assertEquals(menu.getString(R.string.dialog_inicia_sesion), Recorrido.mensaje());
        Recorrido.conexion(false);
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals(menu.getString(R.string.necesitas_conexion_datos), Recorrido.mensaje());
        assertNull(shadowOf(menu).getNextStartedActivity());
        Recorrido.conexion(true);

        menu = lanzar();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dont_show_again)).setChecked(true);
        Recorrido.pulsar(DialogInterface.BUTTON_NEGATIVE);
        Recorrido.siguiente(menu, RegistroUsuarioActivity.class);

        // "No volver a mostrar": no more login prompts. After ten more launches the rate prompt
        // comes; "más tarde" puts it off.
        AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 8; i++) {
            lanzar();
        }
        assertSame(anterior, ShadowAlertDialog.getLatestAlertDialog());
        menu = lanzar();
        assertEquals(menu.getString(R.string.valora_la_app), Recorrido.mensaje());
        Recorrido.pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getBoolean("showRateDialog", true));

        // Rated: the store opens, and this version is never asked about again.
        for (int i = 0; i < 11; i++) {
            menu = lanzar();
        }
        assertEquals(menu.getString(R.string.valora_la_app), Recorrido.mensaje());
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        Intent tienda = shadowOf(menu).getNextStartedActivity();
        assertEquals("market://details?id=com.norravio.vive", tienda.getDataString());
        assertNull(shadowOf(menu).getNextStartedActivity());
        anterior = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 12; i++) {
            lanzar();
        }
        assertSame(anterior, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A new launch of the app straight to the main menu (nothing new to download). */
    private static MenuPrincipalActivity lanzar() {
        RuntimeEnvironment.getApplication().onCreate();
        return Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
    }
}
