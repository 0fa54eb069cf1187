/*
 * Covers the news and job sectors against the fake server's feeds. The news part goes from the
 * grid of feeds to one feed's items, then to an item's dialog, whose neutral button opens the
 * item's link. The job part searches the job feeds and checks the result list, the no-result
 * message and clearing the search.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norravio.vive.models.Noticia;

import org.junit.Test;

public class NoticiasYEmpleoTest extends ConServidor {

    @Test
    public void lasNoticiasDeCadaCanalSeLeenYElBuscadorDeEmpleoFiltraLasOfertas() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // Noticias: the area's feeds; a feed's items; an item's dialog opens its link.
        RssListadoActivity canales = Recorrido.abrirSector(menu, "Noticias");
        GridView grid = canales.findViewById(R.id.gridview);
        // The area has two feeds, and cell 0 opens the first.
        assertEquals(2, grid.getCount());
        Recorrido.tocarFila(grid, 0);
        NoticiaActivity actualidad = Recorrido.siguiente(canales, NoticiaActivity.class);
        final ListView noticias = actualidad.findViewById(R.id.listl);
        // The wait ends when both items of the first feed are in the adapter.
        Recorrido.esperar("las noticias", () -> noticias.getAdapter().getCount() == 2);
        assertEquals("Nueva zona peatonal en el centro", ((Noticia) noticias.getAdapter().getItem(0)).getTitulo());
        Recorrido.tocarFila(noticias, 0);
        assertEquals("El centro de Ciudad Central estrena calles peatonales.", Recorrido.mensaje());
        Recorrido.pulsar(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts a view of the item's link, read here as the intent's data
        // string.
        assertEquals("http://www.guia.example/noticias/1", shadowOf(actualidad).getNextStartedActivity().getDataString());

        // Empleo: the job feeds' items that contain the text; none for a text nobody uses.
        final BuscadorEmpleo empleo = Recorrido.abrirSector(menu, "Empleo");
        EditText texto = empleo.findViewById(R.id.et_buscar);
        texto.setText("recepcionista");
        empleo.findViewById(R.id.b_buscar).performClick();
        final ListView resultados = empleo.findViewById(R.id.lv_resultados);
        // The progress bar going away marks the end of the search. Only one job item contains
        // "recepcionista".
        Recorrido.esperar("los resultados", () -> empleo.findViewById(R.id.pb_buscando).getVisibility() == View.GONE);
        assertEquals(1, resultados.getAdapter().getCount());
        assertEquals("Recepcionista de hotel", ((Noticia) resultados.getAdapter().getItem(0)).getTitulo());

        texto.setText("astronauta");
        empleo.findViewById(R.id.b_buscar).performClick();
        Recorrido.esperar("sin resultados", () -> empleo.findViewById(R.id.tv_no_encuentra_result).getVisibility() == View.VISIBLE);
        // With no match, the message shows and the result list is hidden.
        assertEquals(View.GONE, resultados.getVisibility());
        // Clearing the search clears its message too.
        empleo.limpiarBusqueda(null);
        assertEquals(View.GONE, empleo.findViewById(R.id.tv_no_encuentra_result).getVisibility());
    }
}
