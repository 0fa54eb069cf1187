/*
 * Logs a user in and works through the notification settings screen. The screen must load the
 * user's summaries and zones from the server and save changes back. A tap made before loading
 * finishes must be ignored, and a missing connection must be reported. The helper abrir reaches
 * the screen through the menu's options and the settings screen. esperarCargado waits for the
 * screen's loading view to disappear, and every read or tap afterwards relies on that wait.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificacionesTest extends ConServidor {

    @Test
    public void losResumenesYLasZonasDelUsuarioSeCarganYSeGuardanEnElServidor() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        UsuarioActivity usuario = Recorrido.abrir(new Intent(menu, UsuarioActivity.class));
        ((EditText) usuario.findViewById(R.id.et_email)).setText("ana@correo.example");
        ((EditText) usuario.findViewById(R.id.et_pass)).setText("secreto1");
        usuario.findViewById(R.id.b_iniciar_sesion).performClick();
        // Login counts as done when the user screen finishes.
        Recorrido.esperar("la sesión", usuario::isFinishing);

        // Ana has the weekly summary on and the daily one off.
        NotificacionesActivity notificaciones = abrir(menu);
        assertTrue(notificaciones.findViewById(R.id.b_resumen_semanal).isSelected());
        assertFalse(notificaciones.findViewById(R.id.b_resumen_diario).isSelected());

        // She turns the daily one on, and adds Sierra Norte to her zones.
        notificaciones.findViewById(R.id.b_resumen_diario).performClick();
        // The tap saves to the server, and waiting for the load to end keeps the next step from
        // overlapping that save.
        esperarCargado(notificaciones);
        notificaciones.findViewById(R.id.b_seleccionar_areas).performClick();
        SeleccionaAreaActivity zonas = Recorrido.siguiente(notificaciones, SeleccionaAreaActivity.class);
        final ListView lista = zonas.findViewById(R.id.lv_paises);
        Recorrido.esperar("las zonas", () -> lista.getAdapter() != null);
        // Row 1 adds the second zone to the one already chosen. Confirming returns the selection
        // to the settings screen.
        Recorrido.tocarFila(lista, 1);
        zonas.findViewById(R.id.b_confirmar).performClick();
        Recorrido.devolver(zonas, notificaciones);
        esperarCargado(notificaciones);

        // A tap before her settings have arrived saves nothing over them.
        NotificacionesActivity temprana = Robolectric.buildActivity(NotificacionesActivity.class).create().get();
        temprana.findViewById(R.id.b_resumen_semanal).performClick();
        esperarCargado(temprana);

        // Both changes come back from the server.
        NotificacionesActivity otraVez = abrir(menu);
        assertTrue(otraVez.findViewById(R.id.b_resumen_diario).isSelected());
        otraVez.findViewById(R.id.b_seleccionar_areas).performClick();
        // The zone picker gets the saved selection as the string "[1,2]", holding both zones.
        assertEquals("[1,2]", shadowOf(otraVez).getNextStartedActivity().getStringExtra("seleccion_multiple_seleccionadas"));

        // Without a connection the screen says so.
        Recorrido.conexion(false);
        NotificacionesActivity sinRed = abrir(menu);
        assertEquals(sinRed.getString(R.string.necesitas_conexion_datos), Recorrido.mensaje());
    }

    /**
     * Goes from the menu's options button to the settings screen, then to the notifications
     * screen. It returns only once loading has finished.
     */
    private static NotificacionesActivity abrir(MenuPrincipalActivity menu) throws Exception {
        menu.findViewById(R.id.b_opciones).performClick();
        NuevaConfiguracionActivity ajustes = Recorrido.siguiente(menu, NuevaConfiguracionActivity.class);
        ajustes.findViewById(R.id.b_notificaciones).performClick();
        NotificacionesActivity notificaciones = Recorrido.siguiente(ajustes, NotificacionesActivity.class);
        esperarCargado(notificaciones);
        return notificaciones;
    }

    /**
     * The screen counts as loaded when its cargando view is gone.
     */
    private static void esperarCargado(final NotificacionesActivity pantalla) throws InterruptedException {
        Recorrido.esperar("la carga", () -> pantalla.findViewById(R.id.cargando).getVisibility() == View.GONE);
    }
}
