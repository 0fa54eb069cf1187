/*
 * Downloads the full detail of one location and turns it into a Ubicacion for a listener on the
 * main thread. doInBackground takes the id from the UbicacionData's Ubicacion if present, else
 * from its bare id. It asks Webservice for the detail, adding latitude and longitude when a device
 * location is known. Only the first element of the ubi array is used, and each optional key fills
 * its matching field. These include media lists, flags and opening hours, which horario and getDay
 * turn into localized text. Any failure or an empty ubi array gives the listener null.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Media;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.models.UbicacionData;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Descarga el detalle de una ubicación
 *
 */
public class DescargaDetalleUbicacionAsync extends AsyncTask<UbicacionData, Void, Ubicacion> {

    private static final String TAG = DescargaUbicacionesAsync.class.getSimpleName();

    /**
     * Prefix for every gallery image in the media list; the single cover image uses
     * UtilImagen.URL_IMG instead.
     */
    private static final String URL_IMAGENES = "http://www.vive-app.example/photos/big/";

    private DetalleUbicacionDescargadaListener listener;
    /**
     * Needed both for the area and language singletons and for the localized strings built in
     * horario and getDay.
     */
    private Context context;

    public DescargaDetalleUbicacionAsync(Context context, DetalleUbicacionDescargadaListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Ubicacion doInBackground(UbicacionData... ubicacionData) {

        try {

            // Only the first UbicacionData is read.
            UbicacionData uData = ubicacionData[0];
            int ubicacionId;

            // A full Ubicacion takes precedence over the bare ubicacionId field.
            if (uData.ubicacion != null) {
                ubicacionId = uData.ubicacion.getUbicacionID();
            } else {
                ubicacionId = uData.ubicacionId;
            }

            JSONObject resp;

            // With coordinates the response may carry Dst, which is turned into a distance further
            // down only when location is set.
            if (uData.location != null) {
                //pedimos el detalle con la georeferencia
                resp = Webservice.getDetalleUbicacion(
                        GestorAreas.getInstance(context).getAreaActual(),
                        GestorIdiomas.getInstance(context).getIdiomaActual(),
                        uData.sector,
                        "" + uData.location.getLatitude(),
                        "" + uData.location.getLongitude(),
                        ubicacionId);
            } else {
                //pedimos solo por id
                resp = Webservice.getDetalleUbicacion(
                        GestorAreas.getInstance(context).getAreaActual(),
                        GestorIdiomas.getInstance(context).getIdiomaActual(),
                        uData.sector,
                        ubicacionId);
            }

            // A null resp or a missing ubi key throws here, so the task ends with null.
            JSONArray jUbicacion = resp.getJSONArray("ubi");

            if (jUbicacion.length() > 0) {
                JSONObject jubi = jUbicacion.getJSONObject(0);

                Log.w(TAG, jubi.toString());

                //id y nombre
                Ubicacion ubi = new Ubicacion(Integer.parseInt(jubi.getString("ID")), jubi.getString("Nombre"));
                if (jubi.has("Lat")) {
                    ubi.setGpsLat(jubi.getString("Lat"));
                }
                if (jubi.has("Lng")) {
                    ubi.setGpsLong(jubi.getString("Lng"));
                }
                // obtenemos la distancia
                if (jubi.has("Dst") && uData.location != null) {
                    //la api nos devuelve distancias en radianes - 1 radian ~= 6371km
                    float distancia = Float.parseFloat(jubi.getString("Dst")) * 6371009;
                    ubi.setDistancia(distancia);
                } else {
                    ubi.setDistancia(-1);
                }

                if (jubi.has("imgs")) {
                    JSONArray jImages = jubi.getJSONArray("imgs");
                    // Only the first image feeds the cover URL; if it lacks Img the URL is just
                    // the prefix.
                    if (jImages.length() > 0) {
                        JSONObject jImage = jImages.getJSONObject(0);
                        String img = "";
                        if (jImage.has("Img")) {
                            img = jImage.getString("Img");
                        }
                        ubi.setUrlImage(UtilImagen.URL_IMG + img);
                    }
                }

                if (jubi.has("Listado")) {
                    JSONArray estrellas = jubi.getJSONArray("Listado");
                    if (estrellas.length() > 0) {
                        // Only the first Listado entry is kept, as the stars icon.
                        ubi.setIconEstrellas(estrellas.getString(0));
                    }
                }

                // Both dates default to empty text. A flag of "1" sets them to the current time
                // plus 3600000 ms, one hour ahead, stored as epoch milliseconds in text form.
                ubi.setRecomendadoHasta("");
                if (jubi.has("RecH") && jubi.getString("RecH").equals("1")) {
                    long reco = System.currentTimeMillis() + 3600000;
                    ubi.setRecomendadoHasta("" + reco);
                }
                ubi.setDestacadoHasta("");
                if (jubi.has("DecH") && jubi.getString("DecH").equals("1")) {
                    long deco = System.currentTimeMillis() + 3600000;
                    ubi.setDestacadoHasta("" + deco);
                }

                if (jubi.has("Dir")) {
                    ubi.setDireccion(jubi.getString("Dir"));
                }
                if (jubi.has("PobNom")) {
                    ubi.setPoblacionNombre(jubi.getString("PobNom"));
                }
                if (jubi.has("CP")) {
                    ubi.setCodPostal(jubi.getString("CP"));
                }
                if (jubi.has("Tel")) {
                    ubi.setTelefono(jubi.getString("Tel"));
                }
                if (jubi.has("Fax")) {
                    ubi.setFax(jubi.getString("Fax"));
                }
                if (jubi.has("Movil")) {
                    ubi.setMovil(jubi.getString("Movil"));
                }
                if (jubi.has("Email")) {
                    ubi.setEmail(jubi.getString("Email"));
                }
                if (jubi.has("Web")) {
                    ubi.setWeb(jubi.getString("Web"));
                }
                if (jubi.has("fb")) {
                    ubi.setFacebookPage(jubi.getString("fb"));
                }
                // Info and HorT are also checked with isNull, so a JSON null leaves the field
                // unset instead of being read as text.
                if (jubi.has("Info") && !jubi.isNull("Info")) {
                    ubi.setInformacion(jubi.getString("Info"));
                }

                if (jubi.has("Servicios")) {
                    ArrayList<String> servicios = new ArrayList<>();
                    JSONArray jServicios = jubi.getJSONArray("Servicios");
                    for (int i = 0; i < jServicios.length(); i++) {
                        servicios.add(jServicios.getString(i));
                    }
                    ubi.setServicios(servicios);
                }

                if (jubi.has("ServiciosNombre")) {
                    ArrayList<String> serviciosNombre = new ArrayList<>();
                    JSONArray jServiciosNombre = jubi.getJSONArray("ServiciosNombre");
                    for (int i = 0; i < jServiciosNombre.length(); i++) {
                        serviciosNombre.add(jServiciosNombre.getString(i));
                    }
                    ubi.setServiciosNombre(serviciosNombre);
                }

                // Second pass over imgs: every entry with Img becomes an image Media, keeping
                // Autoria when present; entries without Img are skipped.
                if (jubi.has("imgs")) {
                    ArrayList<Media> medias = new ArrayList<>();
                    JSONArray jImages = jubi.getJSONArray("imgs");
                    if (jImages != null && jImages.length() > 0) {
                        for (int i = 0; i < jImages.length(); i++) {
                            JSONObject jMedia = jImages.getJSONObject(i);
                            String autoria = null;
                            if (jMedia.has("Autoria")) {
                                autoria = jMedia.getString("Autoria");
                            }

                            if (jMedia.has("Img")) {
                                // tipo 1: imagen
                                medias.add(new Media(Media.MEDIA_TYPE_IMAGE, URL_IMAGENES + jMedia.getString("Img"), autoria));
                            }
                        }
                    }
                    // Set whenever imgs exists, so an empty array yields an empty list rather than
                    // leaving the field unset.
                    ubi.setMedia(medias);
                }

                // Videos keep the raw IDYoutube value as their address, with no URL prefix added.
                if (jubi.has("videos")) {
                    ArrayList<Media> medias = new ArrayList<>();
                    JSONArray jVideos = jubi.getJSONArray("videos");
                    if (jVideos != null && jVideos.length() > 0) {

                        for (int i = 0; i < jVideos.length(); i++) {
                            JSONObject jMedia = jVideos.getJSONObject(i);
                            String autoria = null;
                            if (jMedia.has("Autoria")) {
                                autoria = jMedia.getString("Autoria");
                            }

                            if (jMedia.has("IDYoutube")) {
                                // tipo 2: video
                                medias.add(new Media(Media.MEDIA_TYPE_VIDEO, jMedia.getString("IDYoutube"), autoria));
                            }
                        }
                    }
                    ubi.setMediaVideos(medias);
                }

                // Audio guides read their author from Autor rather than Autoria and also carry a
                // title; entries without Url are skipped.
                if (jubi.has("audioguias")) {
                    ArrayList<Media> medias = new ArrayList<>();
                    JSONArray jAudioguias = jubi.getJSONArray("audioguias");
                    if (jAudioguias != null && jAudioguias.length() > 0) {
                        for (int i = 0; i < jAudioguias.length(); i++) {
                            JSONObject jAudioguia = jAudioguias.getJSONObject(i);
                            String autoria = null;
                            if (jAudioguia.has("Autor")) {
                                autoria = jAudioguia.getString("Autor");
                            }
                            String titulo = null;
                            if (jAudioguia.has("Titulo")) {
                                titulo = jAudioguia.getString("Titulo");
                            }

                            if (jAudioguia.has("Url")) {
                                // tipo 4: audioguia
                                medias.add(new Media(Media.MEDIA_TYPE_AUDIOGUIA, jAudioguia.getString("Url"), autoria, titulo));
                            }
                        }
                    }
                    ubi.setMediaAudioguias(medias);
                }

                // Eventos is set only when Agendas is exactly 1, and ofertas only when Ofertas is
                // a non-empty array; otherwise neither is touched.
                if (jubi.has("Agendas") && jubi.getInt("Agendas") == 1) {
                    ubi.setEventos(true);
                }
                if (jubi.has("Ofertas") && jubi.getJSONArray("Ofertas").length() > 0) {
                    ubi.setOfertas(true);
                }

                if (jubi.has("HorT") && !jubi.isNull("HorT")) {
                    String horario = jubi.getString("HorT");
                    ubi.setHorarioLibre(horario);
                }

                if (jubi.has("hors")) {
                    ArrayList<String> horarios = new ArrayList<>();
                    JSONArray jHorarios = jubi.getJSONArray("hors");
                    Log.w(TAG, jHorarios.toString());
                    if (jHorarios != null && jHorarios.length() > 0) {
                        for (int i = 0; i < jHorarios.length(); i++) {
                            JSONObject jHorario = jHorarios.getJSONObject(i);
                            // Each hors entry holds a DS day mask and Ini/Fin times in seconds,
                            // parsed from strings here; a parse failure here escapes horario's own
                            // catch and aborts the whole detail.
                            String text = horario(jHorario.getString("DS"), Integer.parseInt(jHorario.getString("Ini")), Integer.parseInt(jHorario.getString("Fin")));
                            horarios.add(text);
                        }
                    }
                    // Set even when hors is empty, giving an empty list.
                    ubi.setHorarios(horarios);
                }

                if (jubi.has("NNorm")) {
                    ubi.setNombreNormalizado(jubi.getString("NNorm"));
                }

                return ubi;
            }

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        // Reached on an empty ubi array or after any exception.
        return null;
    }

    @Override
    protected void onPostExecute(Ubicacion ubicacion) {
        super.onPostExecute(ubicacion);

        if (listener != null) {
            // Receives null when the detail could not be built.
            listener.ubicacion(ubicacion);
        }
    }

    /**
     * Turns a weekly day bitmask and a time range into text such as days followed by "HH:mm -
     * HH:mm"; any error inside returns an empty string.
     */
    private String horario(String dias, int ini, int fin) {

        try {
            String sHorario = "";

            int maskBit = Integer.valueOf(dias);
            // The mask becomes its binary digits, highest bit first, e.g. "21" becomes "10101".
            String strMask = Integer.toBinaryString(maskBit);

            // 127 (all seven bits) and 31 (the five lowest bits, which getDay maps to Monday
            // through Friday) get their own labels.
            if (strMask.equals("1111111")) {
                sHorario = context.getString(R.string.todos_los_dias);
            } else if (strMask.equals("11111")) {
                sHorario = context.getString(R.string.lunes_viernes);
            } else {

                // Left-pads to seven digits so index 0 holds the highest day bit, e.g. "10101"
                // becomes "0010101".
                if (strMask.length() < 7) {
                    int cerosAdd = 7 - strMask.length();
                    for (int i = 0; i < cerosAdd; i++) {
                        strMask = "0" + strMask;
                    }
                }

                // Walks from the lowest bit up, so Monday comes first: "0010101" yields indices 6,
                // 4 and 2, i.e. lunes, miercoles, viernes, joined by ", " once text already
                // exists.
                for (int i = strMask.length() - 1; i >= 0; i--) {
                    if (strMask.charAt(i) == '1') {

                        if (i < strMask.length() - 1 || i > 0) {
                            if (sHorario.length() > 0) {
                                sHorario += ", ";
                            }
                        }

                        sHorario += getDay(i);
                    }
                }
            }

            // Times are seconds since midnight: 34200 gives 09:30, as 34200 / 3600 = 9 and the
            // remaining 1800 / 60 = 30.
            String sIni = String.format("%02d:%02d", ini / 3600, (ini % 3600) / 60);
            String sFin = String.format("%02d:%02d", fin / 3600, (fin % 3600) / 60);
            // Only the exact range 00:00 to 23:59 counts as open all day, e.g. ini 0 with fin
            // 86340; any other range is printed.
            if (!sIni.equals("00:00") || !sFin.equals("23:59")) {
                sHorario += " " + sIni + " - " + sFin;
            } else {
                sHorario += " " + context.getString(R.string.abierto_24_horas);
            }

            return sHorario;

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Maps a padded mask index to a day name; index 0 is Sunday and 6 is Monday, and any other
     * index gives an empty string.
     */
    private String getDay(int day) {

        String sDay = "";
        switch (day) {
            case 0: //domingo
                sDay = context.getString(R.string.domingo);
                break;
            case 1: //sabado
                sDay = context.getString(R.string.sabado);
                break;
            case 2: //viernes
                sDay = context.getString(R.string.viernes);
                break;
            case 3: //jueves
                sDay = context.getString(R.string.jueves);
                break;
            case 4: //miercoles
                sDay = context.getString(R.string.miercoles);
                break;
            case 5: //martes
                sDay = context.getString(R.string.martes);
                break;
            case 6: //lunes
                sDay = context.getString(R.string.lunes);
                break;
        }

        return sDay;
    }

    /**
     * Receives the parsed Ubicacion, or null on failure or when no location was returned.
     */
    public interface DetalleUbicacionDescargadaListener {
        void ubicacion(Ubicacion ubicacion);
    }
}
