/*
 * Wraps a remote HTTP service that answers with encrypted JSON. Each public static method puts its
 * arguments into a parameter map, and appendToUrl turns that map into a query on the service's
 * download endpoint. Most methods send a GET. enviarConcurso, favortios, listadoFavortios and
 * buscar instead encrypt a JSON payload with WebserviceAES.AESEncrypt and POST it as the single
 * form field "k". The body of a 200 reply goes through readContent, then WebserviceAES.AESDecrypt,
 * and is then parsed. Each call opens and disconnects its own connection, and the class holds no
 * mutable state. Caught exceptions are logged, and callers see a failed request as a null return.
 */
package com.norravio.vive.ws;

import android.util.Log;

import com.norravio.vive.models.Area;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.models.TipoEvento;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Webservice {

    /**
     * Base address of the service. Each request path in this class is this value plus
     * "/mdownload.php", so every method talks to the same script and is told apart only by its
     * parameters.
     */
    public static final String URL = "http://www.cityguide.example";

    /**
     * Values sent as the "Action" query parameter; the server picks its operation from this value
     * alone. The constants are strings because they go straight into the parameter map.
     */
    private static final String ACTION_HTML = "1";
    private static final String ACTION_OFERTAS = "2";

    private static final String ACTION_UBICACIONES = "4";
    private static final String ACTION_CARACTERISTICAS = "5";
    private static final String ACTION_PAISES = "6";

    private static final String ACTION_TIPOS_EVENTOS = "8";

    private static final String ACTION_TRANVIA = "9";
    private static final String ACTION_CALENDARIO = "10";
    private static final String ACTION_GASOLINERAS = "11";
    private static final String ACTION_CONCURSO = "33";
    /**
     * Package-private rather than private, so other classes in this package can refer to it.
     */
    static final String ACTION_LOGIN = "20";
    private static final String ACTION_FAVORITOS = "40";
    private static final String ACTION_LISTADO_FAVORITOS = "41";
    /**
     * Unlike the others this action value is a letter; it is still sent as a plain "Action"
     * string.
     */
    private static final String ACTION_BUSCADOR = "B";

    /**
     * Only an exact 200 counts as success. Any other status, including other 2xx codes, leaves the
     * result null (enviarConcurso instead returns an error object).
     */
    private final static int STATUS_OK = 200;

    private static final String TAG = Webservice.class.getSimpleName();

    /**
     * Sends AreaID, Action and LangCode as a GET query. The pair order follows HashMap iteration
     * and is not fixed. Appending "" turns the id and the language code into strings; a null
     * language code becomes the text "null".
     */
    public static JSONObject getOfertas(Area area, Idioma idioma) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_OFERTAS);
            params.put("LangCode", idioma.getLangCode() + "");

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            // The request method must be set before connect(); HttpURLConnection rejects a method
            // change once connected.
            conn.setRequestMethod("GET");

            conn.connect();

            // getResponseCode blocks until the status line arrives. Reading the body only on 200
            // avoids getInputStream, which throws for error statuses.
            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                // The body is ciphertext, so it must be decrypted before JSON parsing. A reply
                // that decrypts to anything other than a JSON object throws JSONException here,
                // which the catch below turns into a null result.
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.toString());
            ex.printStackTrace();
        } finally {
            // Disconnects on success and on failure alike. Errors from disconnect are swallowed so
            // they cannot replace the result already computed.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * The location id is passed as a String and placed in IDUbicacion as given; a null id is sent
     * as the text "null". No language parameter is sent for this request.
     */
    public static JSONObject getTranviaWithIdUbicacion(Area area, String ubicacionId) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_TRANVIA);
            params.put("IDUbicacion", ubicacionId + "");

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Asks for events on a single day. The same formatted day is used for both Date and EndDate,
     * so the range starts and ends on that day.
     */
    public static JSONObject getEventos(Area area, Idioma idioma, Date date) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            String dateFormat = "yyyy-MM-dd";
            // SimpleDateFormat is not thread-safe, so a new one per call keeps concurrent callers
            // from sharing state. It formats in the device's default time zone, so the day sent is
            // the local calendar day of the given Date.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            String dStr = sdf.format(date);

            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_CALENDARIO);
            params.put("LangCode", idioma.getLangCode() + "");
            params.put("Date", dStr);
            params.put("EndDate", dStr);

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Filters events by type through TipoAgd, using the type's agenda id. Unlike the
     * three-argument overload it sends no EndDate, so the end of the range is left to the server.
     */
    public static JSONObject getEventos(Area area, Idioma idioma, Date date, TipoEvento tipoEvento) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            String dateFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            String dStr = sdf.format(date);

            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_CALENDARIO);
            params.put("LangCode", idioma.getLangCode() + "");
            params.put("Date", dStr);
            params.put("TipoAgd", tipoEvento.getAgendaTipoId() + "");

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Filters the day's events by location through UbicacionID. As with the TipoAgd overload, no
     * EndDate is sent.
     */
    public static JSONObject getEventos(Area area, Idioma idioma, Date date, int ubicacionId) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            String dateFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            String dStr = sdf.format(date);

            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_CALENDARIO);
            params.put("LangCode", idioma.getLangCode() + "");
            params.put("Date", dStr);
            params.put("UbicacionID", ubicacionId + "");

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Opens no connection. It only builds the full request URL and returns it as a string for the
     * caller to load, for example in a web view. It returns null if building the URL throws.
     */
    public static String getHTML(Area area, Idioma idioma, int sectorId) {
        String result = null;

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_HTML);
            params.put("LangCode", idioma.getLangCode() + "");
            params.put("SectorID", sectorId + "");

            result = (new URL(appendToUrl(URL + "/mdownload.php", params))).toString();
        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Lists locations of one sector, optionally near a point and narrowed by characteristic
     * filters. Lat and Lng are sent only when non-null. The "movillist" flag and the filter parts
     * are bare keys with no "=" value, so they are appended by plain string concatenation after
     * appendToUrl has built and quoted the query.
     */
    public static JSONObject getUbicaciones(Area area, Idioma idioma, Sectores sector, String lat, String lng, ArrayList<Caracteristica> filtros) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        // Collects the filter segments of every characteristic that qualifies. It stays empty when
        // filtros is null or empty, and the URL is then just baseURL.
        String caracteristicas = "";
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_UBICACIONES);
            params.put("LangCode", idioma.getLangCode() + "");
            params.put("SectorID", sector.getSectorID() + "");
            if (lat != null) {
                params.put("Lat", lat);
            }
            if (lng != null) {
                params.put("Lng", lng);
            }
            String baseURL = appendToUrl(URL + "/mdownload.php", params) + "&movillist";
            // Only characteristics with at least one selected tag are sent as filters
            if (filtros != null && filtros.size() > 0) {
                for (Caracteristica cid : filtros) {
                    // Example: characteristic 7 with getHacerAnd() == 1 and selected tags 3 and 9
                    // yields "&CAR_7&HacerAnd_7&TAG_3&TAG_9". Tags that are not selected add
                    // nothing.
                    String atrib = "&CAR_" + cid.getCaracteristicaId();
                    // Only the exact value 1 adds the HacerAnd marker; any other value sends the
                    // characteristic without it.
                    if (cid.getHacerAnd() == 1) {
                        atrib += "&HacerAnd_" + cid.getCaracteristicaId();
                    }
                    boolean nonEmpty = false;
                    for (Tag t : cid.getTags()) {
                        if (t.isSeleccionado()) {
                            atrib += "&TAG_" + t.getAtributoId();
                            nonEmpty = true;
                        }
                    }
                    // The segment is built first and committed only here. This way a
                    // characteristic whose tags are all unselected leaves no stray CAR_ or
                    // HacerAnd_ key behind.
                    if (nonEmpty) {
                        caracteristicas += atrib;
                    }
                }
            }

            URL url = new URL(baseURL + caracteristicas);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Same listing without a position. The null coordinates make the main overload omit Lat and
     * Lng.
     */
    public static JSONObject getUbicaciones(Area area, Idioma idioma, Sectores sector, ArrayList<Caracteristica> filtros) {
        return getUbicaciones(area, idioma, sector, null, null, filtros);
    }

    /**
     * Lists locations near a point across sectors, marked by the "cercadelist" flag. No SectorID
     * is sent. The ids of the selected tags are joined with "_" into SectoresID. For example, tags
     * 4 and 12 selected and 8 not selected give "4_12".
     */
    public static JSONObject getUbicacionesCercaDe(Area area, Idioma idioma, String lat, String lng,
                                                   ArrayList<Tag> filtros) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_UBICACIONES);
            params.put("LangCode", idioma.getLangCode() + "");
            if (lat != null) {
                params.put("Lat", lat);
            }
            if (lng != null) {
                params.put("Lng", lng);
            }
            if (filtros != null && filtros.size() > 0) {
                String sectores = "";
                // firstResult does two jobs. In the loop it decides whether a "_" separator is
                // needed, and afterwards it tells whether any tag was selected at all.
                boolean firstResult = true;
                for (Tag tag : filtros) {
                    if (tag.isSeleccionado()) {
                        if (firstResult) {
                            sectores += tag.getAtributoId();
                            firstResult = false;
                        } else {
                            sectores += "_" + tag.getAtributoId();
                        }
                    }
                }
                // When no tag is selected, SectoresID is left out entirely rather than sent empty.
                if (!firstResult) {
                    params.put("SectoresID", sectores);
                }
            }
            String baseURL = appendToUrl(URL + "/mdownload.php", params) + "&cercadelist";
            // Logs the full request URL, including coordinates, at info level.
            Log.i(TAG, baseURL);
            URL url = new URL(baseURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Same request as getUbicacionesCercaDe, with an extra UbiID parameter when ubi is non-null.
     * It differs only by that id, and it does not log the URL.
     */
    public static JSONObject getUbicacionesCercaDeExcluyendo(Area area, Idioma idioma, String lat, String lng,
                                                             String ubi, ArrayList<Tag> filtros) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_UBICACIONES);
            params.put("LangCode", idioma.getLangCode() + "");
            if (lat != null) {
                params.put("Lat", lat);
            }
            if (lng != null) {
                params.put("Lng", lng);
            }
            if (ubi != null) {
                params.put("UbiID", ubi);
            }
            if (filtros != null && filtros.size() > 0) {
                String sectores = "";
                boolean firstResult = true;
                for (Tag tag : filtros) {
                    if (tag.isSeleccionado()) {
                        if (firstResult) {
                            sectores += tag.getAtributoId();
                            firstResult = false;
                        } else {
                            sectores += "_" + tag.getAtributoId();
                        }
                    }
                }
                if (!firstResult) {
                    params.put("SectoresID", sectores);
                }
            }
            String baseURL = appendToUrl(URL + "/mdownload.php", params) + "&cercadelist";
            URL url = new URL(baseURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Fetches one location's detail with the "fflist" flag. The sector, the optional coordinates
     * and the location id are sent as plain query pairs.
     */
    public static JSONObject getDetalleUbicacion(Area area, Idioma idioma, Sectores sector, String lat, String lng, int id) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_UBICACIONES);
            params.put("LangCode", idioma.getLangCode() + "");
            params.put("SectorID", sector.getSectorID() + "");
            if (lat != null) {
                params.put("Lat", lat);
            }
            if (lng != null) {
                params.put("Lng", lng);
            }
            params.put("UbicacionID", id + "");

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params) + "&fflist");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Detail request without coordinates. The nulls make the main overload skip Lat and Lng.
     */
    public static JSONObject getDetalleUbicacion(Area area, Idioma idioma, Sectores sector, int id) {
        return getDetalleUbicacion(area, idioma, sector, null, null, id);
    }

    /**
     * Fetches the characteristics of one sector. The reply is the data from which callers build
     * the Caracteristica filters passed to getUbicaciones.
     */
    public static JSONObject getCaracteristicas(Area area, Idioma idioma, int sectorId) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_CARACTERISTICAS);
            params.put("LangCode", idioma.getLangCode() + "");
            params.put("SectorID", sectorId + "");

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * idioma may be null here. Then only Action is sent and the server's default language applies.
     * No area is sent, so the reply does not depend on an area.
     */
    public static JSONObject getPaises(Idioma idioma) {
        HttpURLConnection conn = null;
        JSONObject result = null;

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Action", ACTION_PAISES);
            if (idioma != null) {
                params.put("LangCode", idioma.getLangCode() + "");
            }
            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Unlike getPaises, idioma is dereferenced without a check. A null language throws
     * NullPointerException inside the try, which is logged and yields null.
     */
    public static JSONObject getTiposEventos(Idioma idioma) {
        HttpURLConnection conn = null;
        JSONObject result = null;

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Action", ACTION_TIPOS_EVENTOS);
            params.put("LangCode", idioma.getLangCode() + "");

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Uses the same location action as the listings but with the "cercadesectores" flag and no
     * sector or position. The reply is the set of sectors usable as SectoresID filters.
     */
    public static JSONObject getTiposSector(Area area, Idioma idioma) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_UBICACIONES);
            params.put("LangCode", idioma.getLangCode() + "");

            String baseURL = appendToUrl(URL + "/mdownload.php", params) + "&cercadesectores";
            URL url = new URL(baseURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Sends two bare flags, "uidlist" and "offeryagd", together with the location id. The reply
     * thus carries the offers and events linked to that location.
     */
    public static JSONObject getEventosOfertasFromDetalleUbicacion(Area area, Idioma idioma, Sectores sector,
                                                                   int ubiId) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_UBICACIONES);
            params.put("LangCode", idioma.getLangCode() + "");
            params.put("SectorID", sector.getSectorID() + "");
            params.put("UbicacionID", ubiId + "");


            URL url = new URL(appendToUrl(URL + "/mdownload.php", params) + "&uidlist&offeryagd");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * The reply is parsed as a JSONArray, not an object. A decrypted body that is a JSON object
     * fails to parse and makes this method return null.
     */
    public static JSONArray getGasolineras(Area area, int tipoGasolina) {
        HttpURLConnection conn = null;
        JSONArray result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_GASOLINERAS);
            params.put("TipoGasolina", tipoGasolina + "");

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONArray(decrypt);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * POSTs the encrypted payload. Only AreaID and Action go in the query; the other fields are
     * inside the encrypted "k" value. On a non-200 status it returns {"error": status} instead of
     * null. A null result therefore means an exception, and an object with "error" means an HTTP
     * failure.
     */
    public static JSONObject enviarConcurso(Area area, Idioma idioma, int sid,
                                            String qr, String mail, int tracking, String userId) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("AreaID", area.getId() + "");
            params.put("Action", ACTION_CONCURSO);

            JSONObject sendData = new JSONObject();
            sendData.put("qr", qr);
            sendData.put("e", mail);
            // -1 works as "no tracking value". Then the "v" key is left out of the payload instead
            // of being sent as -1.
            if (tracking != -1) {
                sendData.put("v", tracking);
            }
            sendData.put("sid", sid);
            sendData.put("i", idioma.getLangCode());
            sendData.put("u", userId);


            // Logs the payload before and after encryption, so the plain values (including the
            // mail address) appear in the log at info level.
            Log.i(TAG, "> " + sendData.toString());
            String datoCifrado = WebserviceAES.AESEncrypt(sendData.toString());
            Log.i(TAG, "> " + datoCifrado);
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("k", datoCifrado);

            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // setDoOutput(true) must come before getOutputStream; without it the connection
            // refuses to give an output stream.
            conn.setDoOutput(true);

            // getOutputStream connects implicitly, so the body is sent over the already open
            // connection. The later connect() call then has no further effect.
            os = conn.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body is the single pair "k=" followed by the ciphertext, written exactly as
            // AESEncrypt returned it.
            writer.write(paramsToString(postData));
            writer.flush();
            // The writer must be closed before getResponseCode, so the request body is complete
            // before the reply is awaited.
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            } else {
                // A fresh object holding only the status code, so callers can report the HTTP
                // failure without a decrypted body.
                result = new JSONObject();
                result.put("error", conn.getResponseCode());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Marks or unmarks a favourite. The payload maps cCode to "c", aCode to "id" and uCode to "a",
     * and fav becomes "v" as "1" or "0". Only Action goes in the query. Unlike enviarConcurso, a
     * non-200 reply leaves the result null.
     */
    public static JSONObject favortios(String cCode, String aCode, String uCode, boolean fav) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Action", ACTION_FAVORITOS);
            JSONObject favJSON = new JSONObject();
            favJSON.put("c", cCode);
            favJSON.put("id", aCode);
            favJSON.put("a", uCode);
            if (fav) {
                favJSON.put("v", "1");
            } else {
                favJSON.put("v", "0");
            }
            String strFav = favJSON.toString();
            String cifrado = WebserviceAES.AESEncrypt(strFav);
            HashMap<String, String> paramsPost = new HashMap<String, String>();
            paramsPost.put("k", cifrado);
            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The stream and writer are local to the try, and this call connects implicitly, as in
            // enviarConcurso.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(paramsToString(paramsPost));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Lists favourites. LangCode goes in the query (a null langCode is sent as "null"), while the
     * codes and coordinates go encrypted in "k". With org.json, putting a null value removes the
     * key, so null lat or lng is simply absent from the payload.
     */
    public static JSONObject listadoFavortios(String cCode, String aCode, String langCode, String lat, String lng) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Action", ACTION_LISTADO_FAVORITOS);
            params.put("LangCode", langCode + "");

            JSONObject favJSON = new JSONObject();
            favJSON.put("c", cCode);
            favJSON.put("a", aCode);
            favJSON.put("lat", lat);
            favJSON.put("lng", lng);
            String strFav = favJSON.toString();
            String cifrado = WebserviceAES.AESEncrypt(strFav);
            HashMap<String, String> paramsPost = new HashMap<String, String>();
            paramsPost.put("k", cifrado);
            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(paramsToString(paramsPost));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Search request. The search text travels as cCode under key "b" and aCode under "a", together
     * with the position. Action and LangCode are the only query pairs.
     */
    public static JSONObject buscar(String cCode, String aCode,
                                    String lat, String lng, String langCode) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("Action", ACTION_BUSCADOR);
            params.put("LangCode", langCode + "");

            JSONObject favJSON = new JSONObject();
            favJSON.put("b", cCode);
            favJSON.put("a", aCode);
            favJSON.put("lat", lat);
            favJSON.put("lng", lng);
            String strFav = favJSON.toString();
            String cifrado = WebserviceAES.AESEncrypt(strFav);
            HashMap<String, String> paramsPost = new HashMap<String, String>();
            paramsPost.put("k", cifrado);
            URL url = new URL(appendToUrl(URL + "/mdownload.php", params));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(paramsToString(paramsPost));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String response = readContent(conn.getInputStream());
                String decrypt = WebserviceAES.AESDecrypt(response);
                result = new JSONObject(decrypt);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Concatenates the body line by line without line separators, so the text handed to AESDecrypt
     * has its line breaks removed. It decodes with the platform default charset. Closing the
     * reader also closes the connection's input stream.
     */
    static String readContent(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    // Adds the parameters to the query of the given URL, keeping any existing query
    private static String appendToUrl(String url, HashMap<String, String> params) throws URISyntaxException {
        // Parsing the base address as a URI keeps any query already on it. Each call site here
        // passes an address without one, so query starts out null.
        URI uri = new URI(url);
        String query = uri.getQuery();
        StringBuilder sb = new StringBuilder();
        if (query != null) {
            sb.append(query);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Example: {AreaID=3, Action=2} with no existing query gives "AreaID=3&Action=2", in
            // HashMap iteration order.
            String s = entry.getKey() + "=" + entry.getValue();

            // A separator is added only when something is already in the builder. This puts "&"
            // between pairs and after an existing query, but never at the start.
            if (!sb.toString().isEmpty()) {
                sb.append("&");
            }
            sb.append(s);
        }
        // The multi-argument URI constructor quotes characters that are illegal in a query, such
        // as spaces. It leaves legal ones such as "&" and "=" as they are. Keys and values must
        // therefore not contain those, or they would split into extra pairs.
        return new URI(uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(), sb.toString(), uri.getFragment()).toString();
    }

    /**
     * Builds a form body in the same key=value&key=value form as appendToUrl, but applies no
     * quoting at all. Each caller here passes a single "k" entry, so the result is just "k=" plus
     * the value.
     */
    private static String paramsToString(HashMap<String, String> params) throws URISyntaxException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String s = entry.getKey() + "=" + entry.getValue();

            if (!sb.toString().isEmpty()) {
                sb.append("&");
            }
            sb.append(s);
        }
        return sb.toString();
    }

}
