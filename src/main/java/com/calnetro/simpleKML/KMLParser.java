/*
 * Reads a KML file into a model tree and turns its named polygon and line placemarks into Google
 * Maps PolygonOptions and PolylineOptions. parse() must run first, because it fills the kml field
 * that every later step walks. pintarPlacemark calls creacionListMyPlacemark, which gathers style
 * ids from the Document nodes into one map, walks the tree for placemarks, and pairs each one with
 * its resolved Style and coordinate list. PintarDeVerdad then builds drawing options from those
 * pairs, using fixed defaults where style data is missing.
 */
package com.calnetro.simpleKML;

import android.graphics.Color;
import android.util.Log;

import com.calnetro.simpleKML.model.Coordinate;
import com.calnetro.simpleKML.model.Document;
import com.calnetro.simpleKML.model.Feature;
import com.calnetro.simpleKML.model.Folder;
import com.calnetro.simpleKML.model.Kml;
import com.calnetro.simpleKML.model.LineString;
import com.calnetro.simpleKML.model.LineStyle;
import com.calnetro.simpleKML.model.Placemark;
import com.calnetro.simpleKML.model.PolyStyle;
import com.calnetro.simpleKML.model.Polygon;
import com.calnetro.simpleKML.model.Style;
import com.calnetro.simpleKML.model.StyleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class KMLParser {
	private final static String TAG = KMLParser.class.getSimpleName();
	/**
	 * Path of the KML file that parse() opens.
	 */
	private String ficheroKML = null;
	private Serializer kmlSerializer;
	/**
	 * Stays null until parse() reads the file successfully.
	 */
	private Kml kml;

	/**
	 * Depth-first walk that appends every Placemark under Documents and Folders to ret in document
	 * order and returns that same list; other feature types and null child lists add nothing.
	 */
	private ArrayList<Placemark> backtrack(ArrayList<Placemark> ret, Feature f) {

		if (f instanceof Document) {
			Document d = (Document) f;
			List<Feature> flist = d.getFeatureList();
			if (flist != null) {
				for (Feature f_ : flist) {
					ret = backtrack(ret, f_);
				}
			}
		} else if (f instanceof Folder) {
			Folder d = (Folder) f;
			List<Feature> flist = d.getFeatureList();
			if (flist != null) {
				for (Feature f_ : flist) {
					ret = backtrack(ret, f_);
				}
			}
		} else if (f instanceof Placemark) {
			ret.add((Placemark) f);
		}

		return ret;
	}

	/**
	 * Collects the Documents reachable through Folders; a Document's own children are not visited,
	 * so a Document nested inside another contributes no styles.
	 */
	private ArrayList<Document> backtrackDocument(ArrayList<Document> ret, Feature f) {
		if (f instanceof Document) {
			Document d = (Document) f;
			ret.add(d);
		} else if (f instanceof Folder) {
			Folder d = (Folder) f;
			List<Feature> flist = d.getFeatureList();
			for (Feature f_ : flist) {
				ret = backtrackDocument(ret, f_);
			}
		}

		return ret;
	}

	public KMLParser(String ruta) {
		ficheroKML = ruta;
		kmlSerializer = new Serializer();
	}

	/**
	 * Builds the style map first so that each placemark's styleUrl can be resolved, then converts
	 * every qualifying placemark into a MyPlacemark carrying its name, style and points.
	 */
	private ArrayList<MyPlacemark> creacionListMyPlacemark() {
		ArrayList<Placemark> listaPlacemark = new ArrayList<Placemark>();
		ArrayList<Document> listaDocumentos = new ArrayList<Document>();
		listaDocumentos = backtrackDocument(listaDocumentos, kml.getFeature());
		// Holds Style objects under their ids and, under StyleMap ids, the String id of another
		// style; an id seen again overwrites the earlier value.
		HashMap<String, Object> mapaEstilos = new HashMap<String, Object>();
		List<Style> colecionEstilos = null;
		List<StyleMap> colecionMapaEstilos = null;

		for (Document document : listaDocumentos) {
			colecionEstilos = document.getStyles();
			if (colecionEstilos != null) {
				for (Style style : colecionEstilos) {
					mapaEstilos.put(style.getId(), style);
				}
			}

			colecionMapaEstilos = document.getStyleMaps();
			if (colecionMapaEstilos != null) {
				for (StyleMap styleMap : colecionMapaEstilos) {
					// Only the first pair of a StyleMap is used; e.g. StyleMap "m1" whose first
					// pair has styleUrl "#s1" stores m1 -> "s1".
					mapaEstilos.put(styleMap.getId(), styleMap.getPairList().get(0).getStyleUrl().replace("#", ""));
				}
			}
		}

		listaPlacemark = backtrack(listaPlacemark, kml.getFeature());
		ArrayList<MyPlacemark> listaMyPlacemark = new ArrayList<MyPlacemark>();
		for (Placemark placemark : listaPlacemark) {
			// Placemarks without a name or styleUrl are left out, as are those whose first
			// geometry is neither Polygon nor LineString.
			if (placemark.getName() != null) {
				Log.d(TAG, placemark.getName());
				if (placemark.getStyleUrl() != null) {

					// Only the first geometry counts, and a Polygon contributes only its outer
					// ring; the last argument marks lines true and polygons false.
					if (placemark.getGeometryList().get(0) instanceof Polygon) {
						Polygon polygon = (Polygon) placemark.getGeometryList().get(0);
						if (mapaEstilos.get(placemark.getStyleUrl().replace("#", "")) instanceof Style) {
							MyPlacemark myPlacemark = new MyPlacemark(placemark.getName(), (Style) mapaEstilos.get(placemark.getStyleUrl().replace("#", "")), polygon.getOuterBoundaryIs().getLinearRing().getCoordinates().getList(), false);
							listaMyPlacemark.add(myPlacemark);
						} else if (mapaEstilos.get(placemark.getStyleUrl().replace("#", "")) instanceof String) {
							String idEstilo = (String) mapaEstilos.get(placemark.getStyleUrl().replace("#", ""));
							Style st = (Style) mapaEstilos.get(idEstilo);
							MyPlacemark myPlacemark = new MyPlacemark(placemark.getName(), st, polygon.getOuterBoundaryIs().getLinearRing().getCoordinates().getList(), false);
							listaMyPlacemark.add(myPlacemark);
						}
					} else if (placemark.getGeometryList().get(0) instanceof LineString) {
						LineString lineString = (LineString) placemark.getGeometryList().get(0);
						if (mapaEstilos.get(placemark.getStyleUrl().replace("#", "")) instanceof Style) {
							MyPlacemark myPlacemark = new MyPlacemark(placemark.getName(), (Style) mapaEstilos.get(placemark.getStyleUrl().replace("#", "")), lineString.getCoordinates().getList(), true);
							listaMyPlacemark.add(myPlacemark);
						} else if (mapaEstilos.get(placemark.getStyleUrl().replace("#", "")) instanceof String) {
							String idEstilo = (String) mapaEstilos.get(placemark.getStyleUrl().replace("#", ""));
							Style st = (Style) mapaEstilos.get(idEstilo);
							MyPlacemark myPlacemark = new MyPlacemark(placemark.getName(), st, lineString.getCoordinates().getList(), true);
							listaMyPlacemark.add(myPlacemark);
						}
					}
				}
			}

		}
		return listaMyPlacemark;
	}

	/**
	 * Returns PolylineOptions for placemarks whose getRuta() is true and PolygonOptions otherwise,
	 * in input order.
	 */
	private ArrayList<Object> PintarDeVerdad(ArrayList<MyPlacemark> myPlacemark) {
		ArrayList<Object> result = new ArrayList<Object>();
		for (Iterator<MyPlacemark> iterator = myPlacemark.iterator(); iterator.hasNext();) {
			MyPlacemark placemark = iterator.next();

			if (placemark.getRuta()) {
				PolylineOptions polylineOptions = new PolylineOptions();
				for (Iterator<Coordinate> iterator2 = placemark.getPuntos().iterator(); iterator2.hasNext();) {
					Coordinate c = iterator2.next();
					LatLng latLng = new LatLng(c.getLatitude(), c.getLongitude());
					polylineOptions.add(latLng);
				}

				Style estilo = placemark.getEstilo();
				if (estilo != null && estilo.getLineStyle() != null) {
					LineStyle ls = estilo.getLineStyle();
					// Lines default to width 3 and red when there is no LineStyle or the value is
					// missing.
					float grosorLinea = ls.getWidth() != null ? ls.getWidth() : 3;
					polylineOptions.width(grosorLinea);

					// KML colours are aabbggrr, reordered to aarrggbb for parseColor: "ff0000ff"
					// gives "ff", "ff", "00", "00", so "#ffff0000", opaque red.
					int color = ls.getColor() != null ? Color.parseColor("#" + ls.getColor().substring(0, 2) + ls.getColor().substring(6, 8) + ls.getColor().substring(4, 6) + ls.getColor().substring(2, 4)) : Color.RED;
					polylineOptions.color(color);
				} else {
					polylineOptions.width(3);
					polylineOptions.color(Color.RED);
				}
				result.add(polylineOptions);
			} else {
				PolygonOptions polygonOptions = new PolygonOptions();

				for (Iterator<Coordinate> iterator2 = placemark.getPuntos().iterator(); iterator2.hasNext();) {
					Coordinate c = iterator2.next();
					LatLng latLng = new LatLng(c.getLatitude(), c.getLongitude());

					polygonOptions.add(latLng);
				}

				Style estilo = placemark.getEstilo();
				if (estilo != null) {
					LineStyle ls = estilo.getLineStyle();
					if (ls != null) {

						// Polygon outlines default to width 2 and white, and fills default to
						// white.
						if (ls.getWidth() != null)
							polygonOptions.strokeWidth(ls.getWidth());
						else
							polygonOptions.strokeWidth(2);

						if (ls.getColor() != null) {
							int color = Color.parseColor("#" + ls.getColor().substring(0, 2) + ls.getColor().substring(6, 8) + ls.getColor().substring(4, 6) + ls.getColor().substring(2, 4));
							polygonOptions.strokeColor(color);
						} else
							polygonOptions.strokeColor(Color.WHITE);

					} else {
						polygonOptions.strokeWidth(2);
						polygonOptions.strokeColor(Color.WHITE);

					}
					PolyStyle ps = estilo.getPolyStyle();

					if (ps != null && ps.getColor() != null) {
						// Same aabbggrr to #aarrggbb reordering as for line colours.
						int color = Color.parseColor("#" + ps.getColor().substring(0, 2) + ps.getColor().substring(6, 8) + ps.getColor().substring(4, 6) + ps.getColor().substring(2, 4));
						polygonOptions.fillColor(color);
					} else {
						polygonOptions.fillColor(Color.WHITE);
					}

				} else {
					polygonOptions.strokeWidth(2);
					polygonOptions.strokeColor(Color.WHITE);
					polygonOptions.fillColor(Color.WHITE);
				}

				result.add(polygonOptions);
			}

		}
		return result;
	}

	/**
	 * Keeps only placemarks whose name equals an entry of filtros; placemarks sharing a listed
	 * name are all kept, and the tree is walked again on each call.
	 */
	public ArrayList<Object> pintarPlacemark(ArrayList<String> filtros) {
		ArrayList<MyPlacemark> myPlacemark = new ArrayList<MyPlacemark>();
		for (Iterator<MyPlacemark> iterator = creacionListMyPlacemark().iterator(); iterator.hasNext();) {
			MyPlacemark place = iterator.next();
			if (filtros.contains(place.getNombre())) {
				myPlacemark.add(place);
			}
		}
		return PintarDeVerdad(myPlacemark);

	}

	public ArrayList<Object> pintarPlacemark() {
		ArrayList<MyPlacemark> myPlacemark = creacionListMyPlacemark();
		return PintarDeVerdad(myPlacemark);

	}

	/**
	 * Any failure is logged and leaves kml unchanged, so a failed first parse leaves it null.
	 */
	public void parse() {

		try {
			File source = new File(ficheroKML);
			FileInputStream fis = new FileInputStream(source);
			kml = kmlSerializer.read(fis);

		} catch (Exception e) {
			Log.e(TAG, "Error: " + e.toString());
			Log.e(TAG, e.getMessage());
			e.printStackTrace();

		}

	}

}
