package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.norravio.vive.adapter.SectoresCursorAdapter;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.fragment.VideoFragment;
import com.norravio.vive.models.Ubicacion;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user (and the host) does in the tests: open screens, tap, wait, hand results back. */
class Recorrido {

    static final List<String> SECTORES_DEL_SEED = Arrays.asList("Cerca de mí", "Turismo", "Transporte", "Agenda",
            "Ofertas", "Dónde comprar", "Farmacias", "Gasolineras", "Noticias", "Empleo", "Concursos", "Emergencias",
            "Información", "Realidad aumentada");

    /** The names of the main menu grid's sectors, in order. */
    static List<String> sectoresDelMenu(MenuPrincipalActivity menu) {
        Cursor c = ((SectoresCursorAdapter) ((GridView) menu.findViewById(R.id.gridview)).getAdapter()).getCursor();
        List<String> nombres = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            nombres.add(c.getString(c.getColumnIndex(GestorSectores.TSectores.NOMBRE_SECTOR)));
        }
        return nombres;
    }

    /** The names of the places a list shows, in order (below its search header, if any). */
    static List<String> nombres(ListView lista) {
        ListAdapter adapter = lista.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            nombres.add(((Ubicacion) adapter.getItem(i + lista.getHeaderViewsCount())).getNombre());
        }
        return nombres;
    }

    /** The map of a map screen (the stand-in keeps what the app drew on it). */
    static GoogleMap mapa(FragmentActivity pantalla) {
        final GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return mapa[0];
    }

    /** The fragment of a pager's page. */
    static Fragment pagina(ViewPager pager, int i) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    /**
     * A place's sheet with a video and two photos, left on its last photo and come back to: the
     * slider starts again on its first page, and that page's video thumbnail plays there.
     */
    static void videoTrasVolver(final Activity ficha) throws InterruptedException {
        esperar("las páginas", () -> ((ViewPager) ficha.findViewById(R.id.viewPager)).getAdapter() != null
                && ((ViewPager) ficha.findViewById(R.id.viewPager)).getAdapter().getCount() == 3);
        ((ViewPager) ficha.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(ficha);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ficha);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager rehecha = ficha.findViewById(R.id.viewPager);
        final View primera = pagina(rehecha, 0).getView().findViewById(R.id.playButton);
        esperar("la miniatura", () -> primera.getVisibility() == View.VISIBLE);
        primera.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pagina(rehecha, 0) instanceof VideoFragment);
    }

    /** Opens a sector of the main menu, or of a sub-menu ("Turismo/Museos"). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abrirSector(MenuPrincipalActivity menu, String ruta) throws Exception {
        Activity actual = menu;
        for (String nombre : ruta.split("/")) {
            GridView grid = actual.findViewById(R.id.gridview);
            int fila = -1;
            for (int i = 0; i < grid.getCount(); i++) {
                Cursor c = (Cursor) grid.getAdapter().getItem(i);
                if (nombre.equals(c.getString(c.getColumnIndex(GestorSectores.TSectores.NOMBRE_SECTOR)))) {
                    fila = i;
                }
            }
            tocarFila(grid, fila);
            actual = abrir(shadowOf(actual).getNextStartedActivity());
        }
        return (T) actual;
    }

    /** Runs the main looper, with the background tasks going on, until cond holds. */
    static void esperar(String que, BooleanSupplier cond) throws InterruptedException {
        long fin = System.nanoTime() + 60_000_000_000L;
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > fin) {
                throw new AssertionError("Sin " + que);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StartApp.runStartedServices(RuntimeEnvironment.getApplication());
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T abrir(Intent intent) throws Exception {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(clase, intent).setup().get();
        return activity;
    }

    /** The screen that `desde` started, opened. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) throws Exception {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("No se abrió " + clase.getSimpleName(), intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return abrir(intent);
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void devolver(Activity hija, Activity padre) {
        shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    }

    static void tocarFila(ListView lista, int posicion) {
        ListAdapter adapter = lista.getAdapter();
        lista.performItemClick(adapter.getView(posicion, null, lista), posicion, adapter.getItemId(posicion));
    }

    static void tocarFila(AdapterView<?> lista, int posicion) {
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, lista.getAdapter().getItemId(posicion));
    }

    /** Fires the app's next alarm, as the system does when its time comes. */
    static void dispararAlarma() throws Exception {
        AlarmManager alarmas = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmas).getNextScheduledAlarm().operation.send();
    }

    private static NetworkInfo red;

    /** Turns the device's data connection off (false) or back on (true). */
    static void conexion(boolean hay) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!hay && cm.getActiveNetworkInfo() != null) {
            red = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(hay ? red : null);
    }

    static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** Taps a view and gives the screen it started. */
    static Intent abre(Activity pantalla, int id) {
        pantalla.findViewById(id).performClick();
        return shadowOf(pantalla).getNextStartedActivity();
    }

    /** The message of the dialog shown last. */
    static String mensaje() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void pulsar(int boton) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After a change that restarts the app: the alarm relaunches Splash, which downloads and goes on to the menu. */
    static MenuPrincipalActivity reinicio() throws Exception {
        dispararAlarma();
        final SplashActivity splash = abrir(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final Button saltar = splash.findViewById(R.id.b_saltar);
        esperar("fin de la descarga", () -> saltar.isEnabled() || shadowOf(splash).peekNextStartedActivity() != null);
        if (saltar.isEnabled()) {
            saltar.performClick();
        }
        return siguiente(splash, MenuPrincipalActivity.class);
    }

    /** Ajustes → Modo → Offline; the app restarts and downloads the offline package. */
    static MenuPrincipalActivity pasarAOffline(MenuPrincipalActivity menu) throws Exception {
        menu.findViewById(R.id.b_opciones).performClick();
        NuevaConfiguracionActivity ajustes = siguiente(menu, NuevaConfiguracionActivity.class);
        ajustes.findViewById(R.id.b_modo).performClick();
        OpcionesActivity modo = siguiente(ajustes, OpcionesActivity.class);
        modo.findViewById(R.id.b_offline).performClick();
        devolver(modo, ajustes);
        devolver(ajustes, menu);
        return reinicio();
    }

    /**
     * Fresh install to the main menu: Splash → country → area → language → Splash → download with
     * the tutorial → "Saltar".
     */
    static MenuPrincipalActivity primeraEjecucion(int pais, int area, int idioma) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final SeleccionaPaisActivity paises = siguiente(splash, SeleccionaPaisActivity.class);
        final ListView lvPaises = paises.findViewById(R.id.lv_paises);
        esperar("países", () -> lvPaises.getAdapter() != null);
        tocarFila(lvPaises, pais);

        final SeleccionaAreaActivity areas = siguiente(paises, SeleccionaAreaActivity.class);
        final ListView lvAreas = areas.findViewById(R.id.lv_paises);
        esperar("zonas", () -> lvAreas.getAdapter() != null && lvAreas.getAdapter().getCount() > 0);
        tocarFila(lvAreas, area);

        Intent idiomaIntent = shadowOf(areas).peekNextStartedActivity();
        if (idiomaIntent != null) {
            final SeleccionaIdiomaActivity idiomas = siguiente(areas, SeleccionaIdiomaActivity.class);
            final ListView lvIdiomas = idiomas.findViewById(R.id.lv_paises);
            esperar("idiomas", () -> lvIdiomas.getAdapter() != null && lvIdiomas.getAdapter().getCount() > 0);
            tocarFila(lvIdiomas, idioma);
            devolver(idiomas, areas);
        }
        devolver(areas, paises);

        final SplashActivity descarga = siguiente(paises, SplashActivity.class);
        final Button saltar = descarga.findViewById(R.id.b_saltar);
        esperar("fin de la descarga", () -> saltar.isEnabled() || shadowOf(descarga).peekNextStartedActivity() != null);
        if (saltar.isEnabled()) {
            saltar.performClick();
        }
        return siguiente(descarga, MenuPrincipalActivity.class);
    }
}
