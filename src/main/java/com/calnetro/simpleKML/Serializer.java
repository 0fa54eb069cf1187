/*
 * Reads KML into the model tree with one reader method per element. Every reader starts with the
 * parser on its element's start tag, loops over child start tags until its own end tag, and
 * returns with the parser on that end tag. This shared position rule is what lets the readers
 * nest: read enters at kml, readFeature dispatches Document, Folder or Placemark, and deeper
 * readers build geometries and styles. Elements a reader does not know go to skip. A missing child
 * leaves a null field or an empty list rather than failing.
 */
package com.calnetro.simpleKML;

import android.util.Xml;

import com.calnetro.simpleKML.model.Boundary;
import com.calnetro.simpleKML.model.Coordinates;
import com.calnetro.simpleKML.model.Document;
import com.calnetro.simpleKML.model.Feature;
import com.calnetro.simpleKML.model.Folder;
import com.calnetro.simpleKML.model.Geometry;
import com.calnetro.simpleKML.model.Kml;
import com.calnetro.simpleKML.model.LineString;
import com.calnetro.simpleKML.model.LineStyle;
import com.calnetro.simpleKML.model.LinearRing;
import com.calnetro.simpleKML.model.Pair;
import com.calnetro.simpleKML.model.Placemark;
import com.calnetro.simpleKML.model.Point;
import com.calnetro.simpleKML.model.PolyStyle;
import com.calnetro.simpleKML.model.Polygon;
import com.calnetro.simpleKML.model.Style;
import com.calnetro.simpleKML.model.StyleMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a KML file into the model classes. Only the elements KMLParser uses are kept
 * (Document/Folder/Placemark, Style, StyleMap, Polygon, LineString); any other element is skipped.
 */
public class Serializer {

    public Serializer() {
    }

    /** Reads a whole KML document and closes the stream (KMLParser never closes it). */
    public Kml read(InputStream in) throws Exception {
        // The finally block closes the stream whether parsing returns or throws.
        try {
            XmlPullParser parser = Xml.newPullParser();
            // local names, so a prefixed or default KML namespace reads the same
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser work the encoding out from the XML declaration or
            // byte order mark.
            parser.setInput(in, null);
            // nextTag moves from the document start to the root start tag, passing over whitespace
            // text; require then throws unless that tag is kml.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "kml");

            // Only the first feature found under kml is kept; later ones are still read so the
            // parser moves past them, then dropped.
            Feature feature = null;
            // Text and whitespace events are passed over; the END_TAG that stops the loop is kml's
            // own, because each child reader consumes through its child's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                Feature f = readFeature(parser);
                if (feature == null) {
                    feature = f;
                }
            }
            // The feature is null when kml holds no Document, Folder or Placemark.
            return new Kml(feature);
        } finally {
            in.close();
        }
    }

    /** Reads a Document, Folder or Placemark; any other element is skipped and null returned. */
    private Feature readFeature(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Each branch hands the start tag to a reader that consumes through the matching end tag;
        // the null result from skipped elements is filtered out by the callers.
        String name = parser.getName();
        if ("Document".equals(name)) {
            return readDocument(parser);
        } else if ("Folder".equals(name)) {
            return new Folder(readFeatures(parser));
        } else if ("Placemark".equals(name)) {
            return readPlacemark(parser);
        }
        skip(parser);
        return null;
    }

    /**
     * Style and StyleMap are recognised only as direct children of a Document; inside a Folder
     * they reach readFeature and are skipped.
     */
    private Document readDocument(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Feature> features = new ArrayList<Feature>();
        List<Style> styles = new ArrayList<Style>();
        List<StyleMap> styleMaps = new ArrayList<StyleMap>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("Style".equals(name)) {
                styles.add(readStyle(parser));
            } else if ("StyleMap".equals(name)) {
                styleMaps.add(readStyleMap(parser));
            } else {
                // Nested Document, Folder and Placemark elements recurse from here; any other
                // element is skipped and comes back as null.
                Feature f = readFeature(parser);
                if (f != null) {
                    features.add(f);
                }
            }
        }
        return new Document(features, styles, styleMaps);
    }

    /** Child features of a Folder. */
    private List<Feature> readFeatures(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Feature> features = new ArrayList<Feature>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            Feature f = readFeature(parser);
            if (f != null) {
                features.add(f);
            }
        }
        return features;
    }

    /**
     * If a tag such as name appears more than once, the last value read wins.
     */
    private Placemark readPlacemark(XmlPullParser parser) throws XmlPullParserException, IOException {
        String nombre = null;
        String styleUrl = null;
        List<Geometry> geometrias = new ArrayList<Geometry>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("name".equals(name)) {
                nombre = readText(parser);
            } else if ("styleUrl".equals(name)) {
                styleUrl = readText(parser);
            } else if ("Polygon".equals(name)) {
                geometrias.add(readPolygon(parser));
            } else if ("LineString".equals(name)) {
                // The LineString is created even without a coordinates child, in which case it
                // holds null coordinates.
                geometrias.add(new LineString(readCoordinatesOf(parser)));
            } else if ("Point".equals(name)) {
                // KMLParser takes the first geometry of a styled placemark, so points keep their place
                skip(parser);
                geometrias.add(new Point());
            } else {
                skip(parser);
            }
        }
        return new Placemark(nombre, styleUrl, geometrias);
    }

    /**
     * Only outerBoundaryIs is read; innerBoundaryIs and any other children are skipped, and the
     * boundary stays null when absent.
     */
    private Polygon readPolygon(XmlPullParser parser) throws XmlPullParserException, IOException {
        Boundary exterior = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("outerBoundaryIs".equals(parser.getName())) {
                exterior = readBoundary(parser);
            } else {
                skip(parser);
            }
        }
        return new Polygon(exterior);
    }

    /**
     * The ring stays null when the boundary has no LinearRing child.
     */
    private Boundary readBoundary(XmlPullParser parser) throws XmlPullParserException, IOException {
        LinearRing anillo = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("LinearRing".equals(parser.getName())) {
                anillo = new LinearRing(readCoordinatesOf(parser));
            } else {
                skip(parser);
            }
        }
        return new Boundary(anillo);
    }

    /** The {@code <coordinates>} child of a LineString or LinearRing, or null when it has none. */
    private Coordinates readCoordinatesOf(XmlPullParser parser) throws XmlPullParserException, IOException {
        Coordinates coordenadas = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("coordinates".equals(parser.getName())) {
                coordenadas = new Coordinates(readText(parser));
            } else {
                skip(parser);
            }
        }
        return coordenadas;
    }

    private Style readStyle(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The id must be read here, before next(), because attributes are available only while the
        // parser is on the start tag; it is null when the attribute is absent.
        String id = parser.getAttributeValue(null, "id");
        LineStyle lineStyle = null;
        PolyStyle polyStyle = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("LineStyle".equals(name)) {
                lineStyle = readLineStyle(parser);
            } else if ("PolyStyle".equals(name)) {
                // Only the colour of a PolyStyle is taken; readColor skips its other children.
                polyStyle = new PolyStyle(readColor(parser));
            } else {
                skip(parser);
            }
        }
        return new Style(id, lineStyle, polyStyle);
    }

    private LineStyle readLineStyle(XmlPullParser parser) throws XmlPullParserException, IOException {
        String color = null;
        Float width = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("color".equals(name)) {
                color = readText(parser);
            } else if ("width".equals(name)) {
                // Float.valueOf turns "2" into 2.0f; a non-numeric width such as "thin" throws
                // NumberFormatException, which ends read().
                width = Float.valueOf(readText(parser));
            } else {
                skip(parser);
            }
        }
        return new LineStyle(color, width);
    }

    /** The {@code <color>} child of a PolyStyle. */
    private String readColor(XmlPullParser parser) throws XmlPullParserException, IOException {
        String color = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("color".equals(parser.getName())) {
                color = readText(parser);
            } else {
                skip(parser);
            }
        }
        return color;
    }

    private StyleMap readStyleMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The id is taken from the start tag before moving on, as in readStyle.
        String id = parser.getAttributeValue(null, "id");
        List<Pair> pares = new ArrayList<Pair>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Pair".equals(parser.getName())) {
                pares.add(readPair(parser));
            } else {
                skip(parser);
            }
        }
        return new StyleMap(id, pares);
    }

    /**
     * Only the styleUrl of a Pair is kept and its other children are skipped, so within a StyleMap
     * the pairs differ only by their order.
     */
    private Pair readPair(XmlPullParser parser) throws XmlPullParserException, IOException {
        String styleUrl = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("styleUrl".equals(parser.getName())) {
                styleUrl = readText(parser);
            } else {
                skip(parser);
            }
        }
        return new Pair(styleUrl);
    }

    /** Text of a simple element, trimmed; the parser ends on its end tag. */
    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText throws if the element contains a child element. Trimming drops the surrounding
        // whitespace and line breaks of multi-line values such as coordinates.
        return parser.nextText().trim();
    }

    /** Skips the current element and everything inside it. */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth starts at 1 because the parser is on the element's start tag. For <a><b/></a>, b's
        // start tag raises depth to 2, b's end tag lowers it to 1, and a's end tag brings it to 0.
        // The parser is then left on a's end tag, as the callers' loops expect.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }
}
