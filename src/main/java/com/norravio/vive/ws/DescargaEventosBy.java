/*
 * Downloads the agenda for the current area and language on a background thread and groups it by
 * day. doInBackground picks one of three Webservice.getEventos calls from the runtime type of its
 * EventoData argument. It parses the "agendas" array into Evento templates without hours. It then
 * walks the "aghor" object, whose keys are day strings: for each per-day entry it clones the
 * template with the same id and sets the clone's start and end hours. onPostExecute passes the
 * resulting map of dates to event lists to the listener on the UI thread, or calls error() when
 * the background step returned null.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Evento;
import com.norravio.vive.models.EventoData;
import com.norravio.vive.models.EventoDataTipoEvento;
import com.norravio.vive.models.EventoDataUbicacion;
import com.norravio.vive.models.TipoEvento;
import com.norravio.vive.util.UtilDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only params[0] is read; calling execute with no argument throws inside the try, so the result is
 * null and onPostExecute takes the error branch.
 */
public class DescargaEventosBy extends AsyncTask<EventoData, Void, HashMap<Date, ArrayList<Evento>>> {

    private static final String TAG = DescargaEventosBy.class.getSimpleName();
    private Context context;
    private EventosDescargadosListener listener;

    /**
     * eventos receives the per-day map; error() is the branch for a null result, which comes from
     * a null argument or any failure outside the per-agenda catch.
     */
    public interface EventosDescargadosListener {
        void eventos(HashMap<Date, ArrayList<Evento>> eventos);
        void error();
    }

    public DescargaEventosBy(Context context, EventosDescargadosListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected HashMap<Date, ArrayList<Evento>> doInBackground(EventoData... params) {
        HashMap<Date, ArrayList<Evento>> result = null;

        try {
            EventoData eventoData = params[0];
            // A null argument returns before any network call or area and language lookup.
            if (eventoData ==null) {
                return null;
            }
            JSONObject jsonObject = null;
            // The two subclass checks come before the final else: EventoDataTipoEvento adds the
            // event type to the query, EventoDataUbicacion adds the location id, and any other
            // EventoData, the base class included, queries by date alone.
            if (eventoData instanceof EventoDataTipoEvento) {
                EventoDataTipoEvento eventoDataTipoEvento = (EventoDataTipoEvento) eventoData;
                jsonObject = Webservice.
                        getEventos(GestorAreas.getInstance(context).getAreaActual(), GestorIdiomas.getInstance(context).getIdiomaActual(), eventoDataTipoEvento.getDate(), eventoDataTipoEvento.getTipoEvento());
            } else if (eventoData instanceof EventoDataUbicacion) {
                EventoDataUbicacion eventoDataUbicacion = (EventoDataUbicacion) eventoData;
                jsonObject = Webservice.
                        getEventos(GestorAreas.getInstance(context).getAreaActual(), GestorIdiomas.getInstance(context).getIdiomaActual(), eventoDataUbicacion.getDate(), eventoDataUbicacion.getUbicacionId());
            } else {
                jsonObject = Webservice.
                        getEventos(GestorAreas.getInstance(context).getAreaActual(), GestorIdiomas.getInstance(context).getIdiomaActual(), eventoData.getDate());
            }

            // Primero los datos de agenda
            JSONArray jsonDatosAgenda = jsonObject.getJSONArray("agendas");
            // Holds each agenda entry once, without hours; the second pass looks these templates
            // up by AgendaID.
            ArrayList<Evento> eventos = new ArrayList<>();

            for (int i=0; i<jsonDatosAgenda.length(); i++) {
                // Si falta algun dato o no es valido, se descarta el evento
                try {
                    JSONObject jsonAgenda = jsonDatosAgenda.getJSONObject(i);

                    String agendaId = jsonAgenda.getString("AgendaID");
                    String ubicacionId = jsonAgenda.getString("UbicacionID");
                    String nombre = jsonAgenda.getString("Nombre");
                    String titulo = jsonAgenda.getString("Titulo");
                    String cuerpo = jsonAgenda.getString("Cuerpo");
                    String fechaInicial = jsonAgenda.getString("FechaInicial");
                    String fechaFinal = jsonAgenda.getString("FechaFinal");
                    // eventimg is the only optional key; getString throws JSONException for any
                    // other missing key, and the catch below drops just this entry.
                    String eventimg = "";
                    if (jsonAgenda.has("eventimg")) {
                        eventimg = jsonAgenda.getString("eventimg");
                    }
                    String agendaTipoId = jsonAgenda.getString("AgendaTipoID");
                    String color = jsonAgenda.getString("Color");
                    String tagIconId = jsonAgenda.getString("TagIconID");
                    String nombreTipoAgenda = jsonAgenda.getString("NombreTipoAgenda");
                    String sectorId = jsonAgenda.getString("SectorID");

                    Evento evento = new Evento();
                    // parseInt throws NumberFormatException on a non-numeric id or date, which
                    // also drops the entry; FechaInicial and FechaFinal are stored as plain
                    // integers, not parsed as dates.
                    evento.setEventoId(Integer.parseInt(agendaId));
                    evento.setUbicacionId(Integer.parseInt(ubicacionId));
                    evento.setNombreUbicacion(nombre);
                    evento.setTitulo(titulo);
                    evento.setCuerpo(cuerpo);
                    evento.setFechaInicial(Integer.parseInt(fechaInicial));
                    evento.setFechaFinal(Integer.parseInt(fechaFinal));

                    // Las imagenes de los eventos estan guardadas como url relativas
                    if (eventimg != null && eventimg.length() > 0 && !eventimg.equals("null")) {
                        // The stored path is appended to a fixed host prefix. A missing key, an
                        // empty value or the literal text "null" leave an empty URL instead.
                        evento.setUrl("http://www.agenda-app.example" + eventimg);
                    } else {
                        evento.setUrl("");
                    }

                    TipoEvento tipoEvento = new TipoEvento();
                    tipoEvento.setAgendaTipoId(Integer.parseInt(agendaTipoId));
                    // Color arrives as a decimal string and is stored as an int; a value outside
                    // int range makes parseInt throw and the whole event is discarded.
                    tipoEvento.setColor(Integer.parseInt(color));
                    tipoEvento.setNombre(nombreTipoAgenda);
                    tipoEvento.setTagIconId(Integer.parseInt(tagIconId));

                    evento.setTipoEvento(tipoEvento);

                    evento.setSectorId(Integer.parseInt(sectorId)); // SectorId

                    eventos.add(evento);
                } catch (Exception e) {
                }
            }

            // Unlike the agenda entries, a missing or malformed "aghor" object reaches the outer
            // catch, and the whole download yields null.
            JSONObject jsonAghor = jsonObject.getJSONObject("aghor");
            Iterator keysAghor = jsonAghor.keys();

            result = new HashMap<>();
            // Iteramos todas las fechas
            while (keysAghor.hasNext()) {
                String fecha = (String) keysAghor.next();
                JSONArray jsonAgendaPorDia = jsonAghor.getJSONArray(fecha);
                // Each key is parsed as year-month-day text; a key in another format either throws
                // or produces a date, depending on UtilDate.
                Date date = UtilDate.getDateFromTextWithFormat(fecha, "yyyy-MM-dd");
                ArrayList<Evento> eventosPorDia = new ArrayList<>();
                for (int i=0; i<jsonAgendaPorDia.length(); i++) {
                    // This loop has no per-entry catch: one hour entry with a missing field or a
                    // non-integer value aborts the whole download with null.
                    JSONObject jsonAgendaDia = jsonAgendaPorDia.getJSONObject(i);
                    // Datos necesarios
                    int agendaId = Integer.parseInt(jsonAgendaDia.getString("AgendaID"));
                    String horaInicial = jsonAgendaDia.getString("HoraInicial");
                    String horaFinal = jsonAgendaDia.getString("HoraFinal");

                    // Linear search over the templates; the first template with an equal id wins.
                    // The clone, not the template, receives the hours, so each day's entry carries
                    // its own times. An AgendaID with no template adds nothing.
                    for (Evento eventoAux : eventos) {
                        if (eventoAux.getEventoId() == agendaId) {
                            Evento eventoNuevo = eventoAux.clone();
                            eventoNuevo.setHoraInicial(Integer.parseInt(horaInicial));
                            eventoNuevo.setHoraFinal(Integer.parseInt(horaFinal));

                            eventosPorDia.add(eventoNuevo);
                            break;
                        }
                    }
                }
                // A day whose entries match no template still gets a key with an empty list.
                // HashMap keeps no date order, so callers that need chronological order must sort
                // the keys.
                result.put(date, eventosPorDia);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
            return null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(HashMap<Date, ArrayList<Evento>> eventosHashMap) {
        super.onPostExecute(eventosHashMap);
        // A non-null map with a listener goes to eventos; a null map goes to error().
        if (eventosHashMap != null && listener != null) {
            listener.eventos(eventosHashMap);
        } else {
            listener.error();
        }
    }
}
