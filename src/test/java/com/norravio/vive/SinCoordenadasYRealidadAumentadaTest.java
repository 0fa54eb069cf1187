/*
 * Seeds a video and two photos for one pharmacy, then opens the Farmacias sector. It checks that
 * the places there list with no map button, and that the pharmacy's sheet shows its phone with no
 * favourite button. It also checks that the slider returns to its video. Finally it opens
 * Turismo/Museos and presses the augmented-reality button twice: first without sensors, then with
 * an accelerometer, a magnetic sensor and the camera permission denied.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norravio.vive.online.ListadoActivity;
import com.norravio.vive.online.ListadoSinCoordenadasActivity;
import com.norravio.vive.online.NuevaUbicacionSinCoordenadasDetalleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

public class SinCoordenadasYRealidadAumentadaTest extends ConServidor {

    @Test
    public void losSitiosSinCoordenadasSeListanSinDistanciaYLaRealidadAumentadaCompruebaElMovil() throws Exception {
        // Farmacia López has a video and two photos.
        server.updateSeed("INSERT INTO videos VALUES (1021, 'FarmaLopez01', '', 1)");
        // These rows tie photos to place 1021, the same id as the video row above. With the video,
        // the slider then has exactly the three pages that videoTrasVolver waits for.
        server.updateSeed("INSERT INTO imagenesubicacion VALUES (1, 1021, 1), (2, 1021, 2)");
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        ListadoSinCoordenadasActivity farmacias = Recorrido.abrirSector(menu, "Farmacias");
        final ListView lista = farmacias.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null);
        assertEquals(List.of("Farmacia 24 horas", "Farmacia López"), Recorrido.nombres(lista));
        // The map button is hidden for places without coordinates.
        assertEquals(View.GONE, farmacias.findViewById(R.id.b_ver_mapa).getVisibility());

        // Positions given to performItemClick count the list's header, so row 2 is the second
        // place, which the wait below confirms by name.
        Recorrido.tocarFila(lista, 2);
        final NuevaUbicacionSinCoordenadasDetalleActivity ficha = Recorrido.siguiente(farmacias, NuevaUbicacionSinCoordenadasDetalleActivity.class);
        Recorrido.esperar("la ficha", () -> "Farmacia López".equals(((TextView) ficha.findViewById(R.id.tv_nombre_ubicacion)).getText().toString()));
        assertEquals("910000021", ((TextView) ficha.findViewById(R.id.tv_telefono)).getText().toString());
        assertEquals(View.GONE, ficha.findViewById(R.id.b_favorito).getVisibility());
        // Back from elsewhere on a later page, its video plays on the first page.
        Recorrido.videoTrasVolver(ficha);

        // AR: a phone without a compass is told so; with one, the camera permission is asked for.
        ListadoActivity museos = Recorrido.abrirSector(menu, "Turismo/Museos");
        final ListView listaMuseos = museos.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("los museos", () -> listaMuseos.getAdapter() != null);
        museos.findViewById(R.id.b_ar).performClick();
        // No sensors are registered yet, so the first press only shows the sensor message.
        assertEquals(museos.getString(R.string.realidad_aumentada_sensor), Recorrido.mensaje());

        SensorManager sensores = (SensorManager) museos.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensores).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Denying the camera makes the second press ask for it, which the last assertion reads
        // back.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        museos.findViewById(R.id.b_ar).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(museos).getLastRequestedPermission().requestedPermissions[0]);
    }
}
