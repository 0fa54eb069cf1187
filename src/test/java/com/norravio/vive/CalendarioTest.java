/*
 * Drives the agenda sector in several steps. It picks a Sunday from the month grid and checks that
 * day's events, then the next day's empty state. It then filters by event type through
 * CalendarioTiposActivity into CalendarioExtendedActivity and opens an event's detail. It ends
 * with a type that has no events and an agenda without connection. Server data is changed mid-test
 * with updateSeed, so those steps depend on the order they run in.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norravio.vive.models.Evento;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarioTest extends ConServidor {

    @Test
    public void laAgendaMuestraLosEventosDelDiaPorTipoYSuDetalle() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        final CalendarioActivity2 agenda = Recorrido.abrirSector(menu, "Agenda");
        final ListView lista = agenda.findViewById(R.id.lv_eventos);

        // The day picker: a Sunday of this month. Sundays have the fun run and the concert.
        agenda.findViewById(R.id.b_show_calendar).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView dias = picker.findViewById(R.id.gv_days);
        ListAdapter celdas = dias.getAdapter();
        Calendar ultimo = Calendar.getInstance();
        // Moves the calendar to the last day of the current month, keeping the current time of
        // day.
        ultimo.set(Calendar.DAY_OF_MONTH, ultimo.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date fin = (Date) celdas.getItem(celdas.getCount() - 1);
        // dia truncates to midnight. A last cell stored at 00:00 of the month's last day therefore
        // counts as reaching it, while the current time of day would make it look earlier.
        assertTrue("the grid reaches the month's last day", !fin.before(dia(ultimo.getTime())));
        // The grid is made of whole weeks: 35 or 42 cells give remainder 0.
        assertEquals(0, celdas.getCount() % 7);
        int domingo = -1;
        // Scans backward from the last cell and stops at the first Sunday found, which is the
        // month's last Sunday. Trailing cells from the next month fail the month check and are
        // skipped.
        for (int i = celdas.getCount() - 1; i >= 0 && domingo < 0; i--) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) celdas.getItem(i));
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && c.get(Calendar.MONTH) == ultimo.get(Calendar.MONTH)) {
                domingo = i;
            }
        }
        // The click goes to b_day inside a view that the adapter builds for that position; the
        // cell does not have to be on screen.
        celdas.getView(domingo, null, dias).findViewById(R.id.b_day).performClick();
        // Waits for exactly two events, not just a non-null adapter, so the list being checked is
        // Sunday's.
        Recorrido.esperar("los eventos del domingo", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        assertEquals(List.of("Carrera popular", "Concierto en la torre"), titulos(lista.getAdapter()));

        // The next day, a Monday, has none.
        agenda.findViewById(R.id.b_day_after).performClick();
        Recorrido.esperar("el lunes vacío", () -> agenda.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);

        // Filtrar → the event types → Exposiciones: its days, grouped; an event opens its detail.
        agenda.findViewById(R.id.b_filtrar).performClick();
        CalendarioTiposActivity tipos = Recorrido.siguiente(agenda, CalendarioTiposActivity.class);
        final GridView gridTipos = tipos.findViewById(R.id.gv_tipos);
        // Three event types; row 1 is Exposiciones.
        Recorrido.esperar("los tipos", () -> gridTipos.getAdapter() != null && gridTipos.getAdapter().getCount() == 3);
        Recorrido.tocarFila(gridTipos, 1);
        CalendarioExtendedActivity exposiciones = Recorrido.siguiente(tipos, CalendarioExtendedActivity.class);
        final ExpandableListView porDia = exposiciones.findViewById(R.id.lv_eventos);
        Recorrido.esperar("los días", () -> porDia.getExpandableListAdapter() != null);
        // One group per day with events in the coming days.
        assertTrue(porDia.getExpandableListAdapter().getGroupCount() >= 20);
        Evento pintura = (Evento) porDia.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Pintura local", pintura.getTitulo());
        // Flat position 1 is the row after group 0's header, that is, the first child while group
        // 0 is expanded.
        porDia.performItemClick(null, 1, 0);
        EventoDetalleActivity detalle = Recorrido.siguiente(exposiciones, EventoDetalleActivity.class);
        assertEquals("Pintura local", ((TextView) detalle.findViewById(R.id.tv_nombre_evento)).getText().toString());

        // A type with no events in the coming days: the empty state.
        server.updateSeed("DELETE FROM agendas WHERE AgendaTipoID = 3");
        Recorrido.tocarFila(gridTipos, 2);
        final CalendarioExtendedActivity deportes = Recorrido.siguiente(tipos, CalendarioExtendedActivity.class);
        Recorrido.esperar("sin eventos", () -> deportes.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);

        // Without a connection the agenda only offers to leave, and turning it keeps that.
        Recorrido.conexion(false);
        // A new agenda built from the same intent while offline. recreate checks that the
        // no-connection message also survives a configuration change.
        ActivityController<CalendarioActivity2> sinRed = Robolectric.buildActivity(CalendarioActivity2.class, agenda.getIntent()).setup();
        sinRed.recreate();
        assertEquals(agenda.getString(R.string.necesitas_conexion_datos), Recorrido.mensaje());
    }

    /**
     * Returns the same day at 00:00:00.000 in the default time zone.
     */
    private static Date dia(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Reads each adapter item as an Evento, in list order.
     */
    private static List<String> titulos(ListAdapter adapter) {
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titulos.add(((Evento) adapter.getItem(i)).getTitulo());
        }
        return titulos;
    }
}
