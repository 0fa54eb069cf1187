/*
 * Opens the Torre del Reloj record from the Monuments map and exercises its gallery, its viewer
 * and its audio guide. A tap on the photo page opens the viewer at that page. The video page's
 * play button swaps in a player that hides the counter and arrows while it plays. A reordered
 * media list puts the video on the last page. The audio row plays through Robolectric's media
 * player. The main looper is idled after page changes and clicks so that posted work runs before
 * the assertions. The torre helper is called a second time so that the last check starts from a
 * freshly opened record.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norravio.vive.fragment.VideoFragment;
import com.norravio.vive.models.Media;
import com.norravio.vive.online.ListadoPuntosMapaActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class VisorYAudioguiasTest extends ConServidor {

    /**
     * The same string is fetched directly and registered with ShadowMediaPlayer, so the player's
     * data source matches the registered media info.
     */
    private static final String AUDIO = "http://www.media-host.example/audio/torre-del-reloj.wav";

    @Test
    public void laGaleriaAbreElVisorConSuVideoYLaAudioguiaSeReproduce() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        final NuevaUbicacionDetalleActivity torre = torre(menu);

        // A tap on the second page (a photo) opens the viewer there, with the photo's author.
        ViewPager galeria = torre.findViewById(R.id.viewPager);
        galeria.setCurrentItem(1);
        // Lets the pager build the page for item 1 before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Recorrido.pagina(galeria, 1).getView().findViewById(R.id.imageView).performClick();
        NuevoVisorFotografiasActivity visor = Recorrido.siguiente(torre, NuevoVisorFotografiasActivity.class);
        final ViewPager paginas = visor.findViewById(R.id.viewPager);
        // The counter is one-based: page index 1 of three media reads "2/3".
        assertEquals("2/3", Recorrido.texto(visor, R.id.tv_num_imagenes));
        assertEquals("Foto Ciudad", ((TextView) Recorrido.pagina(paginas, 1).getView().findViewById(R.id.tv_author)).getText().toString());

        // Back to the video's thumbnail; its play button starts the player in its place, and the
        // arrows and counter hide while it plays.
        paginas.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        final View play = Recorrido.pagina(paginas, 0).getView().findViewById(R.id.playButton);
        Recorrido.esperar("la miniatura", () -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast holds only because the play click replaced the thumbnail page with a
        // VideoFragment.
        final VideoFragment video = (VideoFragment) Recorrido.pagina(paginas, 0);
        Recorrido.esperar("el vídeo", () -> visor.findViewById(R.id.tv_num_imagenes).getVisibility() == View.GONE);
        assertEquals(View.GONE, visor.findViewById(R.id.b_arrow_right).getVisibility());
        video.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visor.findViewById(R.id.tv_num_imagenes).getVisibility());
        assertEquals(View.VISIBLE, visor.findViewById(R.id.b_arrow_right).getVisibility());
        video.getPlayer().setFullscreen(true);
        // Going full screen is expected to close the viewer.
        assertTrue(visor.isFinishing());

        // Opened on a video that is not the first page, its play button plays on that page.
        ArrayList<Media> medios = new ArrayList<>(visor.getIntent().<Media>getParcelableArrayListExtra("imagenes"));
        // Removes the first media, the video, and adds it back at the end as a new video with the
        // same URL and no author; with three items it lands at index 2, which current_image then
        // opens.
        medios.add(new Media(Media.MEDIA_TYPE_VIDEO, medios.remove(0).getUrl(), null));
        NuevoVisorFotografiasActivity alFinal = Recorrido.abrir(new Intent(visor.getIntent())
                .putParcelableArrayListExtra("imagenes", medios).putExtra("current_image", 2));
        final ViewPager otras = alFinal.findViewById(R.id.viewPager);
        final View playFinal = Recorrido.pagina(otras, 2).getView().findViewById(R.id.playButton);
        Recorrido.esperar("la miniatura", () -> playFinal.getVisibility() == View.VISIBLE);
        playFinal.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Recorrido.pagina(otras, 2) instanceof VideoFragment);

        // The audio guide: the server has the file; the row plays it and its buttons pause it.
        try (InputStream in = new URL(AUDIO).openStream()) {
            // "RIFF" is the WAV file header, so this shows the server serves the audio file before
            // the app plays it.
            assertEquals("RIFF", new String(in.readNBytes(4), "US-ASCII"));
        }
        // ShadowMediaPlayer needs media info for the data source before it can prepare it;
        // MediaInfo(3000, 0) gives a 3000 ms duration with no preparation delay, which the seek
        // bar max checks below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(AUDIO)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // View id 200 is the audio row, the same id the torre helper waits for.
        torre.findViewById(200).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, torre.findViewById(R.id.b_pause).getVisibility());
        assertEquals(View.GONE, torre.findViewById(R.id.b_play).getVisibility());
        assertEquals(3000, ((SeekBar) torre.findViewById(R.id.seekBarAudioguia)).getMax());
        // Pausing swaps the buttons back, so play shows again.
        torre.findViewById(R.id.b_pause).performClick();
        assertEquals(View.VISIBLE, torre.findViewById(R.id.b_play).getVisibility());

        final NuevaUbicacionDetalleActivity otra = torre(menu);
        // Back from elsewhere on a later page, its video plays on the first page.
        Recorrido.videoTrasVolver(otra);
    }

    /**
     * Waits for all three monument markers, then opens the record through the info window of the
     * one titled Torre del Reloj.
     */
    private static NuevaUbicacionDetalleActivity torre(MenuPrincipalActivity menu) throws Exception {
        ListadoPuntosMapaActivity monumentos = Recorrido.abrirSector(menu, "Turismo/Monumentos");
        final GoogleMap mapa = Recorrido.mapa(monumentos);
        Recorrido.esperar("los marcadores", () -> mapa.getMarkers().size() == 3);
        // The loop does not stop at a match; a second marker with that title would be clicked too.
        for (Marker m : mapa.getMarkers()) {
            if ("Torre del Reloj".equals(m.getTitle())) {
                mapa.performInfoWindowClick(m);
            }
        }
        final NuevaUbicacionDetalleActivity ficha = Recorrido.siguiente(monumentos, NuevaUbicacionDetalleActivity.class);
        // The record is ready once view id 200, the audio row, exists.
        Recorrido.esperar("la ficha", () -> ficha.findViewById(200) != null);
        return ficha;
    }

}
