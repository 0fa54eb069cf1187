// Replacement for the app's web services, not the real server: the content answers of mdownload.php
// (Action 2 offers, 8 event types, 9 tram, 10 events, 11 petrol stations), computed from the seed.
// Days: offers are current on the server's UTC day (as Places' offer flags); events take the day
// from the request's Date; tram times use the server clock in Europe/Madrid.
package replacement;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Content {

    /** Days an event query without EndDate covers from Date (by type or place; the app sets none). */
    private static final int RANGE_DAYS = 30;
    /** Longest Date..EndDate span answered. */
    private static final int MAX_DAYS = 366;
    /** Fuels the app asks for (ws/DescargaGasolinerasAsync: 0, 1, 2, 3, 6). */
    private static final Set<Long> FUELS = Set.of(0L, 1L, 2L, 3L, 6L);
    /** Clock of the tram timetables. */
    private static final ZoneId TRAM_ZONE = ZoneId.of("Europe/Madrid");

    private final Seed seed;

    Content(Seed seed) {
        this.seed = seed;
    }

    /** Action 2: the area's offers current today (UTC day within FechaInicial..FechaFinal), by OfertaID. */
    Map<String, Object> ofertas(Map<String, String> q) {
        long area = seed.area(q.get("AreaID"));
        String lang = seed.lang(q.get("LangCode"));
        List<Object> ofertas = new ArrayList<>();
        for (Map<String, Object> f : seed.rows("SELECT f.OfertaID, f.UbicacionID, u.Nombre, f.FechaInicial, f.FechaFinal, "
                + Seed.tx("f.Titulo", lang) + " AS Titulo, " + Seed.tx("f.Cuerpo", lang) + " AS Cuerpo, f.Precio, f.Promocion, "
                + "u.SectorID, f.url FROM ofertas f JOIN ubicaciones u ON u.UbicacionID = f.UbicacionID WHERE u.AreaID = ? "
                + "AND u.SectorID IN (SELECT SectorID FROM sectores) AND substr(f.FechaInicial, 1, 10) <= date('now') "
                + "AND substr(f.FechaFinal, 1, 10) >= date('now') ORDER BY f.OfertaID", area)) {
            Map<String, Object> j = Json.obj();
            for (String k : f.keySet()) {
                j.put(k, Seed.str(f, k));
            }
            ofertas.add(j);
        }
        return Json.obj("ofertas", ofertas);
    }

    /** Action 8: every event type by AgendaTipoID, name translated, Color as a decimal RGB string. */
    Map<String, Object> tiposEventos(Map<String, String> q) {
        String lang = seed.lang(q.get("LangCode"));
        List<Object> tipos = new ArrayList<>();
        for (Map<String, Object> t : seed.rows("SELECT AgendaTipoID, " + Seed.tx("Nombre", lang) + " AS Nombre, Color, TagIconID "
                + "FROM tipos_agenda ORDER BY AgendaTipoID")) {
            tipos.add(Json.obj("AgendaTipoID", Seed.str(t, "AgendaTipoID"), "NombreTipoAgenda", Seed.str(t, "Nombre"),
                    "Color", Seed.str(t, "Color"), "TagIconID", Seed.str(t, "TagIconID")));
        }
        return Json.obj("AgdTypes", tipos);
    }

    /**
     * Action 9: the first two directions of stop IDUbicacion (tranvia rows in order) with the wait
     * for the next departure from now (Europe/Madrid, whole minutes); {} for a stop of no timetable
     * or outside the area. Texts are Spanish (the request has no LangCode).
     */
    Map<String, Object> tranvia(Map<String, String> q) {
        long area = seed.area(q.get("AreaID"));
        long stop = Seed.id(q.get("IDUbicacion"), "IDUbicacion");
        LocalTime now = LocalTime.now(TRAM_ZONE);
        int min = now.getHour() * 60 + now.getMinute();
        Map<String, Object> out = Json.obj();
        int n = 0;
        for (Map<String, Object> t : seed.rows("SELECT t.Via, t.PrimeraSalida, t.UltimaSalida, t.Frecuencia FROM tranvia t "
                + "JOIN ubicaciones u ON u.UbicacionID = t.UbicacionID WHERE t.UbicacionID = ? AND u.AreaID = ? ORDER BY t.rowid LIMIT 2",
                stop, area)) {
            n++;
            out.put("via_" + n, Seed.str(t, "Via"));
            out.put("tiempo_" + n, tiempo(Seed.num(t, "PrimeraSalida"), Seed.num(t, "UltimaSalida"), Seed.num(t, "Frecuencia"), min));
        }
        return out;
    }

    /** Wait text at minute min of the day for departures first, first + every, ... up to last. */
    static String tiempo(long first, long last, long every, long min) {
        long step = Math.max(1, every);
        long next = min <= first ? first : first + (min - first + step - 1) / step * step;
        if (next > last) {
            return "Sin servicio hasta mañana a las " + hhmm(first);
        }
        return next - min < 60 ? (next - min) + " min" : "A las " + hhmm(next);
    }

    /**
     * Action 10: the area's events occurring from Date through EndDate (Date + RANGE_DAYS - 1 when
     * absent), only of type TipoAgd and of place UbicacionID when sent. An event occurs on a day
     * within its dates whose weekday is in an agendas_horas row's DiasSemana (Mon=1 .. Sun=64);
     * "aghor" has each such day (yyyy-MM-dd, ascending) with its rows by HoraInicial; "agendas"
     * each occurring event once, FechaInicial/FechaFinal as yyyyMMdd ints.
     */
    Map<String, Object> eventos(Map<String, String> q) {
        long area = seed.area(q.get("AreaID"));
        String lang = seed.lang(q.get("LangCode"));
        LocalDate from = date(q.get("Date"), "Date");
        LocalDate to = q.containsKey("EndDate") ? date(q.get("EndDate"), "EndDate") : from.plusDays(RANGE_DAYS - 1);
        if (to.isBefore(from) || ChronoUnit.DAYS.between(from, to) >= MAX_DAYS) {
            throw new Request.Failure(400, "EndDate must be from Date to " + MAX_DAYS + " days after it");
        }
        StringBuilder where = new StringBuilder("u.AreaID = ? AND substr(a.FechaInicial, 1, 10) <= ? AND substr(a.FechaFinal, 1, 10) >= ?");
        List<Object> args = new ArrayList<>(List.of(area, to.toString(), from.toString()));
        if (q.containsKey("TipoAgd")) {
            where.append(" AND a.AgendaTipoID = ?");
            args.add(Seed.id(q.get("TipoAgd"), "TipoAgd"));
        }
        if (q.containsKey("UbicacionID")) {
            where.append(" AND a.UbicacionID = ?");
            args.add(Seed.id(q.get("UbicacionID"), "UbicacionID"));
        }
        List<Object> agendas = new ArrayList<>();
        Map<String, List<Map<String, Object>>> days = new TreeMap<>();
        for (Map<String, Object> a : seed.rows("SELECT a.AgendaID, a.UbicacionID, u.Nombre, " + Seed.tx("a.Titulo", lang) + " AS Titulo, "
                + Seed.tx("a.Cuerpo", lang) + " AS Cuerpo, substr(a.FechaInicial, 1, 10) AS Ini, substr(a.FechaFinal, 1, 10) AS Fin, a.eventimg, a.AgendaTipoID, t.Color, t.TagIconID, "
                + Seed.tx("t.Nombre", lang) + " AS NombreTipoAgenda, u.SectorID FROM agendas a "
                + "JOIN ubicaciones u ON u.UbicacionID = a.UbicacionID JOIN tipos_agenda t ON t.AgendaTipoID = a.AgendaTipoID "
                + "WHERE " + where + " ORDER BY a.AgendaID", args.toArray())) {
            LocalDate ini = LocalDate.parse(Seed.str(a, "Ini"));
            LocalDate fin = LocalDate.parse(Seed.str(a, "Fin"));
            boolean occurs = false;
            for (Map<String, Object> h : seed.rows("SELECT DiasSemana, HoraInicial, HoraFinal FROM agendas_horas WHERE AgendaID = ? "
                    + "ORDER BY HoraInicial, rowid", Seed.num(a, "AgendaID"))) {
                for (LocalDate d = ini.isAfter(from) ? ini : from; !d.isAfter(fin) && !d.isAfter(to); d = d.plusDays(1)) {
                    if ((Seed.num(h, "DiasSemana") & bit(d.getDayOfWeek())) != 0) {
                        occurs = true;
                        days.computeIfAbsent(d.toString(), k -> new ArrayList<>()).add(Json.obj("AgendaID", Seed.str(a, "AgendaID"),
                                "HoraInicial", Seed.str(h, "HoraInicial"), "HoraFinal", Seed.str(h, "HoraFinal")));
                    }
                }
            }
            if (occurs) {
                agendas.add(Json.obj("AgendaID", Seed.str(a, "AgendaID"), "UbicacionID", Seed.str(a, "UbicacionID"),
                        "Nombre", Seed.str(a, "Nombre"), "Titulo", Seed.str(a, "Titulo"), "Cuerpo", Seed.str(a, "Cuerpo"),
                        "FechaInicial", ini.format(DateTimeFormatter.BASIC_ISO_DATE), "FechaFinal", fin.format(DateTimeFormatter.BASIC_ISO_DATE),
                        "eventimg", Seed.str(a, "eventimg"), "AgendaTipoID", Seed.str(a, "AgendaTipoID"), "Color", Seed.str(a, "Color"),
                        "TagIconID", Seed.str(a, "TagIconID"), "NombreTipoAgenda", Seed.str(a, "NombreTipoAgenda"),
                        "SectorID", Seed.str(a, "SectorID")));
            }
        }
        Map<String, Object> aghor = Json.obj();
        days.forEach((d, l) -> {
            l.sort((x, y) -> Long.compare(Seed.num(x, "HoraInicial"), Seed.num(y, "HoraInicial")));
            aghor.put(d, l);
        });
        return Json.obj("agendas", agendas, "aghor", aghor);
    }

    /**
     * Action 11: the area's stations selling fuel TipoGasolina, by GasolineraID, as a bare array;
     * Precio with 3 decimals, a decimal comma and " €" (e.g. "1,589 €"), so the app's price sort
     * on the string is the numeric order (for prices under 10 €).
     */
    List<Object> gasolineras(Map<String, String> q) {
        long area = seed.area(q.get("AreaID"));
        long fuel = Seed.id(q.get("TipoGasolina"), "TipoGasolina");
        if (!FUELS.contains(fuel)) {
            throw new Request.Failure(400, "unknown TipoGasolina " + fuel + " (0, 1, 2, 3 or 6)");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : seed.rows("SELECT g.Lat, g.Lng, g.Nombre, p.Precio, g.Horario FROM gasolineras g "
                + "JOIN precios p ON p.GasolineraID = g.GasolineraID WHERE g.AreaID = ? AND p.TipoGasolina = ? ORDER BY g.GasolineraID",
                area, fuel)) {
            double precio = Double.parseDouble(Seed.str(g, "Precio").trim().replace(',', '.'));
            out.add(Json.obj("Lat", Seed.str(g, "Lat"), "Lng", Seed.str(g, "Lng"), "Nombre", Seed.str(g, "Nombre"),
                    "Precio", String.format(Locale.ROOT, "%.3f €", precio).replace('.', ','), "Horario", Seed.str(g, "Horario")));
        }
        return out;
    }

    // ------------------------------------------------------------------------------ helpers

    /** DiasSemana bit of a weekday: Monday 1 .. Sunday 64. */
    private static long bit(DayOfWeek d) {
        return 1L << (d.getValue() - 1);
    }

    /** Minutes from 00:00 as HH:mm. */
    private static String hhmm(long minutes) {
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /** A request's yyyy-MM-dd day; 400 when bad or missing. */
    private static LocalDate date(String value, String name) {
        try {
            return LocalDate.parse(value.trim());
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Request.Failure(400, "bad or missing " + name + " (yyyy-MM-dd): " + value);
        }
    }

}
