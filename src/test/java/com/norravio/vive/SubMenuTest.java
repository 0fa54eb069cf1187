/*
 * Opens Emergencias from the main menu and checks its four entries. The first entry's dialog dials
 * 112, and once a location fix arrives a notification opens the coordinates screen. The second
 * entry dials 016. The third entry opens the area's traffic feed, whose news list must fill from
 * the server.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravio.vive.models.RSS;

import org.junit.Test;

public class SubMenuTest extends ConServidor {

    @Test
    public void emergenciasLlamaAl112YAl016AvisaConLasCoordenadasYAbreElTrafico() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        Recorrido.tocarFila((GridView) menu.findViewById(R.id.gridview), Recorrido.SECTORES_DEL_SEED.indexOf("Emergencias"));
        SubMenuActivity emergencias = Recorrido.siguiente(menu, SubMenuActivity.class);
        GridView grid = emergencias.findViewById(R.id.gridview);
        assertEquals(4, grid.getCount());

        // Pánico: the dialog calls 112; once a fix comes, a notification opens the coordinates.
        Recorrido.tocarFila(grid, 0);
        assertEquals(emergencias.getString(R.string.gps_emergencia_text), Recorrido.mensaje());
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        Intent llamada = shadowOf(emergencias).getNextStartedActivity();
        // Action and number are joined into one string, so a single assertion checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:112", llamada.getAction() + " " + llamada.getDataString());
        NotificationManager avisos = (NotificationManager) emergencias.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only after a fix. esperar keeps running the looper and the
        // started services, and each service run is followed by a new fix.
        Recorrido.esperar("el aviso", () -> shadowOf(avisos).getNotification(0) != null);
        Notification aviso = shadowOf(avisos).getNotification(0);
        // Builds the activity from the intent saved inside the notification's pending intent, as
        // tapping it would.
        PanicActivity panico = Recorrido.abrir(shadowOf(aviso.contentIntent).getSavedIntent());
        // The label is followed by the latitude that giveLocationFix reported.
        assertEquals(panico.getString(R.string.gps_lat) + " " + StartApp.LATITUDE,
                ((TextView) panico.findViewById(R.id.tv_latitud)).getText().toString());

        // Violencia de género: 016.
        Recorrido.tocarFila(grid, 1);
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        llamada = shadowOf(emergencias).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:016", llamada.getAction() + " " + llamada.getDataString());

        // Tráfico: the area's traffic feed, read from the server.
        Recorrido.tocarFila(grid, 2);
        Intent trafico = shadowOf(emergencias).getNextStartedActivity();
        // The feed travels to the news screen as the "rss" parcelable extra, whose name identifies
        // which feed was chosen.
        assertEquals("Tráfico", ((RSS) trafico.getParcelableExtra("rss")).getName());
        NoticiaActivity noticias = Recorrido.abrir(trafico);
        final ListView lista = noticias.findViewById(R.id.listl);
        // The list fills asynchronously from the server, so the test waits for at least one item.
        Recorrido.esperar("las noticias", () -> lista.getAdapter().getCount() > 0);
    }
}
