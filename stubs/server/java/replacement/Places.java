// Replacement for the app's web services, not the real server: the place answers of mdownload.php
// (Action 4 in its five forms, Action 5 characteristics, Action B search), computed from the seed
// with the offline database's rules (bbdd/GestorUbicaciones, bbdd/GestorTags): star icon = icon of
// the place's first tag (by Orden) of characteristic 402; services = every tag of the place with an
// icon, by Orden; recommended / featured while RecomendadoHasta / DestacadoHasta (a day, UTC) is
// ahead of now; VisibleHasta is not applied (the offline app never reads it).
package replacement;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Places {

    /** Characteristic whose tag icon is a place's star icon (GestorUbicaciones.getEstrellasFromUbicacionId). */
    private static final long STARS = 402;
    /** Nearest places a near-me list shows (offline/ListadoCercaDeOfflineActivity.MAX_UBICACIONES). */
    private static final int NEAR_MAX = 50;

    private final Seed seed;

    Places(Seed seed) {
        this.seed = seed;
    }

    /** A seed place row with its distance in radians from the request's point (null: none). */
    private record Hit(Map<String, Object> u, Double dst) {
    }

    // ------------------------------------------------------------------------------ Action 4

    /** Action 4: the form is chosen by its bare flag. */
    Map<String, Object> ubicaciones(Map<String, String> q) {
        long area = seed.area(q.get("AreaID"));
        String lang = seed.lang(q.get("LangCode"));
        if (q.containsKey("movillist")) {
            return movilList(q, area, lang);
        } else if (q.containsKey("cercadelist")) {
            return cercaDeList(q, area, lang);
        } else if (q.containsKey("fflist")) {
            return detalle(q, area, lang);
        } else if (q.containsKey("offeryagd")) {
            long id = Seed.id(q.get("UbicacionID"), "UbicacionID");
            if (places(lang, "u.AreaID = ? AND u.UbicacionID = ?", area, id).isEmpty()) {
                return Json.obj("ubi", List.of());
            }
            Map<String, Object> o = Json.obj();
            ofertasYAgendas(o, id, lang);
            return Json.obj("ubi", List.of(o));
        } else if (q.containsKey("cercadesectores")) {
            List<Object> sectores = new ArrayList<>();
            for (long s : nearSectors(area, lang)) {
                sectores.add(Json.obj("SectorID", String.valueOf(s)));
            }
            return Json.obj("sectores", sectores);
        }
        throw new Request.Failure(400, "Action 4 needs movillist, cercadelist, fflist, offeryagd or cercadesectores");
    }

    /**
     * movillist: the places of SectorID; each CAR_<id> sent keeps the places with any (all with
     * HacerAnd_<id>) of the selected TAG_<AtributoID> of that characteristic. By distance from
     * Lat/Lng when sent, else by name.
     */
    private Map<String, Object> movilList(Map<String, String> q, long area, String lang) {
        long sector = Seed.id(q.get("SectorID"), "SectorID");
        if (seed.row("SELECT 1 FROM sectores WHERE SectorID = ?", sector) == null) {
            throw new Request.Failure(400, "unknown SectorID " + sector);
        }
        double[] from = point(q.get("Lat"), q.get("Lng"), false);
        List<Map<String, Object>> rows = places(lang, "u.AreaID = ? AND u.SectorID = ?", area, sector);
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().startsWith("CAR_")) {
                continue;
            }
            long car = Seed.id(e.getKey().substring(4), e.getKey());
            Set<Long> selected = new HashSet<>();
            for (String k : q.keySet()) {
                if (k.startsWith("TAG_")) {
                    long tag = Seed.id(k.substring(4), k);
                    if (seed.row("SELECT 1 FROM tags WHERE AtributoID = ? AND CaracteristicaID = ?", tag, car) != null) {
                        selected.add(tag);
                    }
                }
            }
            if (selected.isEmpty()) {
                continue;
            }
            boolean and = q.containsKey("HacerAnd_" + car);
            rows.removeIf(u -> {
                Set<Long> has = new HashSet<>();
                for (Map<String, Object> t : seed.rows("SELECT AtributoID FROM ubicacionestags WHERE UbicacionID = ?", Seed.num(u, "ID"))) {
                    has.add(Seed.num(t, "AtributoID"));
                }
                return and ? !has.containsAll(selected) : has.stream().noneMatch(selected::contains);
            });
        }
        List<Object> ubi = new ArrayList<>();
        for (Hit h : sorted(rows, from, false)) {
            ubi.add(placeJson(h, false, false));
        }
        return Json.obj("ubi", ubi);
    }

    /**
     * cercadelist: the area's places with coordinates in the sectors of SectoresID ("id_id_..."; all
     * of cercadesectores when absent) but UbiID, the nearest NEAR_MAX to Lat/Lng, nearest first.
     */
    private Map<String, Object> cercaDeList(Map<String, String> q, long area, String lang) {
        double[] from = point(q.get("Lat"), q.get("Lng"), true);
        Set<Long> sectores = null;
        String ids = q.get("SectoresID");
        if (ids != null) {
            sectores = new HashSet<>();
            for (String s : ids.split("_", -1)) {
                sectores.add(Seed.id(s, "SectoresID"));
            }
        }
        Long excluida = q.containsKey("UbiID") ? Seed.id(q.get("UbiID"), "UbiID") : null;
        List<Map<String, Object>> rows = places(lang, "u.AreaID = ?", area);
        Set<Long> only = sectores;
        rows.removeIf(u -> (only != null && !only.contains(Seed.num(u, "SectorID")))
                || (excluida != null && excluida == Seed.num(u, "ID")));
        List<Object> ubi = new ArrayList<>();
        for (Hit h : sorted(rows, from, true)) {
            if (ubi.size() < NEAR_MAX) {
                ubi.add(placeJson(h, true, false));
            }
        }
        return Json.obj("ubi", ubi);
    }

    /** cercadesectores: sectors of the area's places with coordinates, in the sectores table's order. */
    private List<Long> nearSectors(long area, String lang) {
        Set<Long> withPlaces = new HashSet<>();
        for (Map<String, Object> u : places(lang, "u.AreaID = ?", area)) {
            if (coords(u) != null) {
                withPlaces.add(Seed.num(u, "SectorID"));
            }
        }
        Set<Long> out = new LinkedHashSet<>();
        for (Map<String, Object> s : seed.rows("SELECT SectorID FROM sectores ORDER BY rowid")) {
            if (withPlaces.contains(Seed.num(s, "SectorID"))) {
                out.add(Seed.num(s, "SectorID"));
            }
        }
        return new ArrayList<>(out);
    }

    /** fflist: the detail of UbicacionID (in the area), or an empty "ubi". */
    private Map<String, Object> detalle(Map<String, String> q, long area, String lang) {
        long id = Seed.id(q.get("UbicacionID"), "UbicacionID");
        double[] from = point(q.get("Lat"), q.get("Lng"), false);
        List<Map<String, Object>> rows = places(lang, "u.AreaID = ? AND u.UbicacionID = ?", area, id);
        if (rows.isEmpty()) {
            return Json.obj("ubi", List.of());
        }
        Map<String, Object> u = rows.get(0);
        Map<String, Object> o = placeJson(sorted(rows, from, false).get(0), false, false);
        List<Object> imgs = new ArrayList<>();
        for (Map<String, Object> i : seed.rows("SELECT i.Nombre AS Img, IFNULL(i.Autoria,'') AS Autoria FROM imagenesubicacion iu "
                + "JOIN imagenes i ON i.ImagenID = iu.ImagenID WHERE iu.UbicacionID = ? ORDER BY iu.Orden, i.ImagenID", id)) {
            imgs.add(Json.obj("Img", Seed.str(i, "Img"), "Autoria", Seed.str(i, "Autoria")));
        }
        o.put("imgs", imgs);
        for (String[] f : new String[][]{{"Dir", "Direccion"}, {"PobNom", "PobNom"}, {"CP", "CodPostal"}, {"Tel", "Telefono"},
                {"Fax", "Fax"}, {"Movil", "Movil"}, {"Email", "Email"}, {"Web", "Web"}, {"fb", "FacebookURL"}}) {
            o.put(f[0], Seed.str(u, f[1]));
        }
        List<Object> servicios = new ArrayList<>();
        List<Object> nombres = new ArrayList<>();
        for (Map<String, Object> s : seed.rows("SELECT ti.Name AS Name, " + Seed.tx("t.Tag", lang) + " AS Tag FROM ubicacionestags ut "
                + "JOIN tags t ON t.AtributoID = ut.AtributoID JOIN tagicons ti ON ti.TagIconID = t.TagIconID "
                + "WHERE ut.UbicacionID = ? ORDER BY t.Orden, t.AtributoID", id)) {
            servicios.add(Seed.str(s, "Name"));
            nombres.add(Seed.str(s, "Tag"));
        }
        o.put("Servicios", servicios);
        o.put("ServiciosNombre", nombres);
        List<Object> videos = new ArrayList<>();
        for (Map<String, Object> v : seed.rows("SELECT IDYoutube, IFNULL(Autoria,'') AS Autoria FROM videos WHERE UbicacionID = ? "
                + "ORDER BY Orden", id)) {
            videos.add(Json.obj("IDYoutube", Seed.str(v, "IDYoutube"), "Autoria", Seed.str(v, "Autoria")));
        }
        o.put("videos", videos);
        List<Object> audios = new ArrayList<>();
        for (Map<String, Object> a : seed.rows("SELECT Url, IFNULL(Autor,'') AS Autor, IFNULL(Titulo,'') AS Titulo FROM audioguias "
                + "WHERE UbicacionID = ? ORDER BY Orden, AudioGuideID", id)) {
            audios.add(Json.obj("Url", Seed.str(a, "Url"), "Autor", Seed.str(a, "Autor"), "Titulo", Seed.str(a, "Titulo")));
        }
        o.put("audioguias", audios);
        ofertasYAgendas(o, id, lang);
        o.put("HorT", Seed.str(u, "HorT"));
        List<Object> hors = new ArrayList<>();
        for (Map<String, Object> h : seed.rows("SELECT DiasSemana, Inicio, Fin FROM horarios WHERE UbicacionID = ? ORDER BY rowid", id)) {
            hors.add(Json.obj("DS", Seed.str(h, "DiasSemana"), "Ini", Seed.str(h, "Inicio"), "Fin", Seed.str(h, "Fin")));
        }
        o.put("hors", hors);
        o.put("NNorm", Seed.str(u, "NNorm"));
        return Json.obj("ubi", List.of(o));
    }

    /** Puts "Ofertas" (the place's current offers, Action 2's fields) and "Agendas" (1 if an event has not ended). */
    private void ofertasYAgendas(Map<String, Object> o, long id, String lang) {
        List<Object> ofertas = new ArrayList<>();
        for (Map<String, Object> f : seed.rows("SELECT f.OfertaID, f.UbicacionID, u.Nombre, f.FechaInicial, f.FechaFinal, "
                + Seed.tx("f.Titulo", lang) + " AS Titulo, " + Seed.tx("f.Cuerpo", lang) + " AS Cuerpo, f.Precio, f.Promocion, "
                + "u.SectorID, f.url FROM ofertas f JOIN ubicaciones u ON u.UbicacionID = f.UbicacionID WHERE f.UbicacionID = ? "
                + "AND f.FechaInicial <= date('now') AND f.FechaFinal >= date('now') ORDER BY f.OfertaID", id)) {
            Map<String, Object> j = Json.obj();
            for (String k : f.keySet()) {
                j.put(k, Seed.str(f, k));
            }
            ofertas.add(j);
        }
        o.put("Ofertas", ofertas);
        o.put("Agendas", seed.row("SELECT 1 FROM agendas WHERE UbicacionID = ? AND FechaFinal >= date('now')", id) == null ? 0 : 1);
    }

    // ------------------------------------------------------------------------------ Action 5

    /** Action 5: the characteristics of SectorID by Orden, each with its tags ("Att") by Orden. */
    Map<String, Object> caracteristicas(Map<String, String> q) {
        seed.area(q.get("AreaID"));
        String lang = seed.lang(q.get("LangCode"));
        long sector = Seed.id(q.get("SectorID"), "SectorID");
        List<Object> car = new ArrayList<>();
        for (Map<String, Object> c : seed.rows("SELECT CaracteristicaID, " + Seed.tx("Nombre", lang) + " AS Nombre, SectorID, Orden, "
                + "HacerAnd FROM caracteristicas WHERE SectorID = ? ORDER BY Orden, CaracteristicaID", sector)) {
            List<Object> att = new ArrayList<>();
            for (Map<String, Object> t : seed.rows("SELECT AtributoID, " + Seed.tx("Tag", lang) + " AS Tag, Orden, CaracteristicaID "
                    + "FROM tags WHERE CaracteristicaID = ? ORDER BY Orden, AtributoID", Seed.num(c, "CaracteristicaID"))) {
                att.add(Json.obj("AtributoID", Seed.num(t, "AtributoID"), "Tag", Seed.str(t, "Tag"), "Orden", Seed.num(t, "Orden"),
                        "CaracteristicaID", Seed.num(t, "CaracteristicaID")));
            }
            car.add(Json.obj("CaracteristicaID", Seed.num(c, "CaracteristicaID"), "Nombre", Seed.str(c, "Nombre"),
                    "SectorID", Seed.num(c, "SectorID"), "Orden", Seed.num(c, "Orden"), "HacerAnd", Seed.num(c, "HacerAnd"), "Att", att));
        }
        return Json.obj("car", car);
    }

    // ------------------------------------------------------------------------------ Action B

    /**
     * Action B: places of area "a" whose name or text of Info contains "b" (case and accents
     * ignored); by distance from "lat"/"lng" when both are given, else by name.
     */
    Map<String, Object> buscar(String langCode, Map<String, Object> k) {
        String lang = seed.lang(langCode);
        String b = k.get("b") == null ? "" : plain(String.valueOf(k.get("b"))).trim();
        if (b.isEmpty()) {
            throw new Request.Failure(400, "empty search text b");
        }
        long area = seed.area(k.get("a") == null ? null : String.valueOf(k.get("a")));
        String lat = k.get("lat") == null ? "" : String.valueOf(k.get("lat")).trim();
        String lng = k.get("lng") == null ? "" : String.valueOf(k.get("lng")).trim();
        double[] from = lat.isEmpty() || lng.isEmpty() ? null : point(lat, lng, true);
        List<Map<String, Object>> rows = places(lang, "u.AreaID = ?", area);
        rows.removeIf(u -> !plain(Seed.str(u, "Nombre")).contains(b)
                && !plain(Seed.str(u, "Info").replaceAll("<[^>]*>", " ")).contains(b));
        List<Object> resultados = new ArrayList<>();
        for (Hit h : sorted(rows, from, false)) {
            resultados.add(placeJson(h, true, true));
        }
        return Json.obj("resultados", resultados);
    }

    // ------------------------------------------------------------------------------ helpers

    /** Place rows of the area (sector known to the app's sectores table), by name; Info translated. */
    private List<Map<String, Object>> places(String lang, String where, Object... args) {
        return seed.rows("SELECT u.UbicacionID AS ID, u.SectorID AS SectorID, u.Nombre AS Nombre, IFNULL(u.GPSlat,'') AS Lat, "
                + "IFNULL(u.GPSlong,'') AS Lng, IFNULL(" + Seed.tx("u.Info", lang) + ",'') AS Info, "
                + "CASE WHEN IFNULL(u.RecomendadoHasta,'') > datetime('now') THEN '1' ELSE '0' END AS RecH, "
                + "CASE WHEN IFNULL(u.DestacadoHasta,'') > datetime('now') THEN '1' ELSE '0' END AS DecH, "
                + "(SELECT i.Nombre FROM imagenesubicacion iu JOIN imagenes i ON i.ImagenID = iu.ImagenID "
                + "WHERE iu.UbicacionID = u.UbicacionID ORDER BY iu.Orden, i.ImagenID LIMIT 1) AS Img, "
                + "(SELECT ti.Name FROM ubicacionestags ut JOIN tags t ON t.AtributoID = ut.AtributoID "
                + "JOIN tagicons ti ON ti.TagIconID = t.TagIconID WHERE ut.UbicacionID = u.UbicacionID AND t.CaracteristicaID = "
                + STARS + " ORDER BY t.Orden LIMIT 1) AS Star, "
                + "(SELECT p.Nombre FROM poblaciones p WHERE p.PoblacionID = u.PoblacionID) AS PobNom, "
                + "u.Direccion, u.CodPostal, u.Telefono, u.Fax, u.Movil, u.Email, u.Web, u.FacebookURL, u.HorT, u.NNorm "
                + "FROM ubicaciones u WHERE " + where + " AND u.SectorID IN (SELECT SectorID FROM sectores) "
                + "ORDER BY u.Nombre, u.UbicacionID", args);
    }

    /**
     * The rows with their distance from the point (none when the point is null), nearest first
     * (places without coordinates last, or dropped when onlyWithCoords); name order otherwise.
     */
    private static List<Hit> sorted(List<Map<String, Object>> rows, double[] from, boolean onlyWithCoords) {
        List<Hit> hits = new ArrayList<>();
        for (Map<String, Object> u : rows) {
            double[] p = coords(u);
            if (onlyWithCoords && p == null) {
                continue;
            }
            hits.add(new Hit(u, from == null || p == null ? null : radians(from, p)));
        }
        if (from != null) {
            hits.sort(Comparator.comparing(Hit::dst, Comparator.nullsLast(Comparator.naturalOrder())));
        }
        return hits;
    }

    /**
     * One place as the readers of Action 4 want it (ID, imgs [{Img}], Listado [star icon], Info;
     * Sector with sector), or as Action B's (UbiID, Img, Sector) with search. Dst when known.
     */
    private static Map<String, Object> placeJson(Hit h, boolean sector, boolean search) {
        Map<String, Object> u = h.u();
        String img = Seed.str(u, "Img");
        String star = Seed.str(u, "Star");
        Map<String, Object> o = Json.obj(search ? "UbiID" : "ID", Seed.str(u, "ID"), "Nombre", Seed.str(u, "Nombre"),
                "Lat", Seed.str(u, "Lat"), "Lng", Seed.str(u, "Lng"), "RecH", Seed.str(u, "RecH"), "DecH", Seed.str(u, "DecH"));
        if (search) {
            if (!img.isEmpty()) {
                o.put("Img", img);
            }
        } else {
            o.put("imgs", img.isEmpty() ? List.of() : List.of(Json.obj("Img", img)));
            o.put("Listado", star.isEmpty() ? List.of() : List.of(star));
        }
        if (h.dst() != null) {
            o.put("Dst", h.dst());
        }
        if (!search) {
            o.put("Info", Seed.str(u, "Info"));
        }
        if (sector) {
            o.put("Sector", Seed.num(u, "SectorID"));
        }
        return o;
    }

    /** Great-circle (haversine) angle in radians between two {lat, lng} points in degrees. */
    private static double radians(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** {lat, lng} of a place, or null when it has none. */
    private static double[] coords(Map<String, Object> u) {
        try {
            return new double[]{Double.parseDouble(Seed.str(u, "Lat").trim()), Double.parseDouble(Seed.str(u, "Lng").trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The request's point; null when both are absent and not required; 400 when bad or half given. */
    private static double[] point(String lat, String lng, boolean required) {
        if (lat == null && lng == null && !required) {
            return null;
        }
        try {
            double[] p = {Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
            if (Math.abs(p[0]) <= 90 && Math.abs(p[1]) <= 180) {
                return p;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // answered below
        }
        throw new Request.Failure(400, "bad or missing Lat/Lng: " + lat + "," + lng);
    }


    /** Lower case without accents, for the search. */
    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
