/*
 * Opens Hotel Plaza's sheet from its sector's list with the server running and checks what it
 * shows and where each button leads. That covers the distance, breadcrumbs, hours, HTML
 * description, phones, email, web, social page, share text, services, the offer button without
 * events, and the map for its address. It then feeds fake accelerometer and magnetic readings and
 * a location to Cómo llegar, and compares the compass angle with one computed from the screen's
 * own fields, read through campo. Last, it checks that a directions screen stopped before its
 * location arrives does not update.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.norravio.vive.online.ListadoActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;

public class FichaOnlineTest extends ConServidor {

    @Test
    public void laFichaMuestraElSitioYSusBotonesLlevanASuDestino() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The SIM is set ready before any screen is built, ahead of the tel: checks.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        ListadoActivity hoteles = Recorrido.abrirSector(menu, "Turismo/Alojamientos");
        final ListView lista = hoteles.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null);
        // Position 1 is the first row, here Hotel Plaza, as the wait confirms.
        Recorrido.tocarFila(lista, 1);
        final NuevaUbicacionDetalleActivity ficha = Recorrido.siguiente(hoteles, NuevaUbicacionDetalleActivity.class);
        Recorrido.esperar("la ficha", () -> "Hotel Plaza".equals(Recorrido.texto(ficha, R.id.tv_nombre_ubicacion)));

        assertEquals("A 75 m", Recorrido.texto(ficha, R.id.tv_distancia));
        // The greedy ".* / " removes everything up to the last separator, so a trail such as
        // "Turismo / Alojamientos" leaves "Alojamientos".
        assertEquals("Alojamientos", Recorrido.texto(ficha, R.id.tv_breadcrumbs).replaceAll(".* / ", ""));
        assertTrue(Recorrido.texto(ficha, R.id.tv_horarios).contains(ficha.getString(R.string.abierto_24_horas)));
        // The description reaches the web view through loadDataWithBaseURL, and the test searches
        // that data for the text.
        assertTrue(shadowOf((WebView) ficha.findViewById(R.id.wv_html)).getLastLoadDataWithBaseURL().data.contains("Hotel en la plaza mayor."));

        // Contact rows.
        assertEquals("tel:910000008", Recorrido.abre(ficha, R.id.mod_telefono).getDataString());
        assertEquals("tel:600000008", Recorrido.abre(ficha, R.id.mod_telefono_2).getDataString());
        // The email row opens a chooser, so the mailto intent is the chooser's EXTRA_INTENT;
        // sharing is read the same way.
        Intent correo = Recorrido.abre(ficha, R.id.mod_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(correo.getDataString().startsWith("mailto:reservas"));
        assertEquals("http://www.guia.example/hotel-plaza", Recorrido.abre(ficha, R.id.mod_web).getDataString());
        assertEquals("http://www.facebook.example/hotelplaza", Recorrido.abre(ficha, R.id.mod_fb).getDataString());
        Intent compartir = Recorrido.abre(ficha, R.id.nav_top_b_compartir).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).contains(
                "http://www.guia.example/es/ciudadcentral/turismo/alojamientos/hotel-plaza"));

        // Services: their icons, and the legend with their names.
        assertEquals(3, ((LinearLayout) ficha.findViewById(R.id.ll_servicios)).getChildCount());
        ficha.findViewById(R.id.b_mas_servicios).performClick();
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        // The hotel has an offer; it has no events.
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.b_ofertas).getVisibility());
        // The place has no events, so the events button is hidden while the offers button shows.
        assertEquals(View.GONE, ficha.findViewById(R.id.b_eventos).getVisibility());
        Intent ofertas = Recorrido.abre(ficha, R.id.b_ofertas);
        assertEquals(OfertasActivity.class.getName(), ofertas.getComponent().getClassName());
        assertEquals(1008, ofertas.getIntExtra("ubicacionId", -1));

        // The address opens the place on its map.
        UbicacionDetalleMapaActivity enMapa = Recorrido.abrir(Recorrido.abre(ficha, R.id.mod_direccion));
        final GoogleMap mapa = Recorrido.mapa(enMapa);
        Recorrido.esperar("el marcador", () -> mapa.getMarkers().size() == 1);

        // Cómo llegar: the distance, and the arrow turning with the compass.
        SensorManager sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor brujula = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensores).addSensor(acelerometro);
        shadowOf(sensores).addSensor(brujula);
        final ComoLlegarActivity comoLlegar = Recorrido.abrir(Recorrido.abre(ficha, R.id.mod_como_llegar));
        // Running the main looper before and after the location lets queued work, such as
        // connecting the location client, finish.
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.giveLocationFix((android.app.Application) app);
        shadowOf(Looper.getMainLooper()).idle();
        // Gravity along z alone means the phone lies flat, and a magnetic reading with no x
        // component puts its top toward magnetic north.
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acelerometro).setValues(new float[]{0f, 0f, 9.8f}).build());
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(brujula).setValues(new float[]{0f, 30f, -30f}).build());
        // The distance line matches the sheet's "A 75 m".
        assertEquals("A 75 m", Recorrido.texto(comoLlegar, R.id.txtAngle));
        assertNotEquals(null, comoLlegar.findViewById(R.id.imgViewCompass).getAnimation());
        // The arrow points at the place: true bearing less the heading, which is the magnetic
        // heading (north here) plus the declination at the fix.
        Location aqui = campo(comoLlegar, "mCurrentLocation");
        Location destino = campo(comoLlegar, "destLocation");
        float declinacion = new GeomagneticField((float) aqui.getLatitude(), (float) aqui.getLongitude(),
                (float) aqui.getAltitude(), System.currentTimeMillis()).getDeclination();
        float rumbo = aqui.bearingTo(destino) - declinacion;
        // Adding 720 before % 360 keeps negative values in range: a bearing of -170 with a
        // declination of 1 gives -171, and (-171 + 720) % 360 = 189.
        assertEquals((rumbo + 720) % 360, (float) campo(comoLlegar, "currentDegree"), 0.01f);

        // Left while its location client is still connecting, the screen gets no more fixes.
        ActivityController<ComoLlegarActivity> dejada = Robolectric.buildActivity(ComoLlegarActivity.class, comoLlegar.getIntent())
                .create().start().resume().pause().stop();
        String antes = Recorrido.texto(dejada.get(), R.id.txtAngle);
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.giveLocationFix((android.app.Application) app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(antes, Recorrido.texto(dejada.get(), R.id.txtAngle));
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object objeto, String nombre) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException; the unchecked cast to T fails at the caller if
        // the type is wrong.
        Field campo = objeto.getClass().getDeclaredField(nombre);
        campo.setAccessible(true);
        return (T) campo.get(objeto);
    }
}
