/*
 * Robolectric tests for KMLParser: each one builds a parser on a KML file path, calls parse, then
 * checks the map shapes that pintarPlacemark returns. Two tests use the sample resource that
 * parserDeMuestra copies into the temporary folder, and the third writes its own small file.
 * Together they check the drawing order, how the KML colours and widths reach the shapes, the name
 * filter and the fallback line style.
 */
package com.calnetro.simpleKML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KMLParserTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so both tests can
     * create rutas.kml without clashing.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void routeFileIsTurnedIntoTheLinesAndPolygonsItDraws() throws Exception {
        ArrayList<Object> dibujo = parserDeMuestra().pintarPlacemark();

        // Document order; the Point placemark draws nothing
        assertEquals(3, dibujo.size());

        // Line through the StyleMap: aabbggrr "ff3c14dc" becomes 0xffdc143c
        PolylineOptions ruta = (PolylineOptions) dibujo.get(0);
        // KML writes coordinates as longitude,latitude, while LatLng takes latitude first.
        assertEquals(Arrays.asList(new LatLng(37.9830542, -1.1310886), new LatLng(37.987, -1.125), new LatLng(37.99, -1.12)),
                ruta.getPoints());
        // 0xffdc143c has alpha ff, red dc, green 14, blue 3c, which are the KML bytes after alpha
        // in reverse order.
        assertEquals(0xffdc143c, ruta.getColor());
        assertEquals(4f, ruta.getWidth(), 0f);

        // Polygon with the Style itself: outline from LineStyle, fill from PolyStyle "7f00ff00"
        PolygonOptions jardin = (PolygonOptions) dibujo.get(1);
        assertEquals(4, jardin.getPoints().size());
        assertEquals(new LatLng(37.982, -1.128), jardin.getPoints().get(2));
        assertEquals(0xffdc143c, jardin.getStrokeColor());
        assertEquals(4f, jardin.getStrokeWidth(), 0f);
        assertEquals(0x7f00ff00, jardin.getFillColor());

        // Placemark inside the Folder
        assertTrue(dibujo.get(2) instanceof PolylineOptions);
    }

    @Test
    public void filterKeepsOnlyTheNamedPlacemarks() throws Exception {
        // Of the three names, only Museo leads to a shape; a name with no drawable placemark adds
        // nothing.
        ArrayList<Object> dibujo = parserDeMuestra().pintarPlacemark(new ArrayList<String>(Arrays.asList("Museo", "Parada", "No existe")));

        assertEquals(1, dibujo.size());
        PolylineOptions museo = (PolylineOptions) dibujo.get(0);
        assertEquals(Arrays.asList(new LatLng(37.97, -1.14), new LatLng(37.971, -1.141)), museo.getPoints());
    }

    @Test
    public void lineWhoseStyleLacksALineStyleDrawsWithTheDefaultLine() throws Exception {
        File kml = carpeta.newFile("sinlinea.kml");
        // The style has only a PolyStyle, so the LineString finds no line colour or width in it.
        Files.write(kml.toPath(), ("<kml><Document><Style id=\"relleno\"><PolyStyle><color>7f00ff00</color></PolyStyle></Style>"
                + "<Placemark><name>Senda</name><styleUrl>#relleno</styleUrl>"
                + "<LineString><coordinates>-1.14,37.97 -1.141,37.971</coordinates></LineString></Placemark>"
                + "</Document></kml>").getBytes("UTF-8"));
        KMLParser parser = new KMLParser(kml.getAbsolutePath());
        parser.parse();

        ArrayList<Object> dibujo = parser.pintarPlacemark();

        assertEquals(1, dibujo.size());
        PolylineOptions senda = (PolylineOptions) dibujo.get(0);
        // With no LineStyle the line falls back to width 3 and Color.RED.
        assertEquals(3f, senda.getWidth(), 0f);
        assertEquals(Color.RED, senda.getColor());
    }

    /** Copies the sample to a file, as the app reads KML by path, and parses it. */
    private KMLParser parserDeMuestra() throws Exception {
        File kml = carpeta.newFile("rutas.kml");
        try (InputStream in = getClass().getResourceAsStream("/kml/rutas.kml")) {
            // REPLACE_EXISTING is needed because newFile has already created the empty file, and a
            // plain copy would fail on it.
            Files.copy(in, kml.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        KMLParser parser = new KMLParser(kml.getAbsolutePath());
        parser.parse();
        return parser;
    }
}
