// Replacement for the app's web services, not the real server: www.cityguide.example/mdownload.php
// as ws/Webservice.java calls it. One method per Action; JSON answers are E1-encoded (AES with the
// WebserviceAES key placeholder, Base64, '=' -> '_', '+' -> '-'); POST bodies carry k = E2.
package replacement;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MainApi {

    private final Seed seed;
    private final Places places;
    private final Content content;
    private final Accounts accounts;

    MainApi(Seed seed) {
        this.seed = seed;
        this.places = new Places(seed);
        this.content = new Content(seed);
        this.accounts = new Accounts(seed, places);
    }

    void handle(Request r) throws IOException, GeneralSecurityException {
        String action = r.query.get("Action");
        if (action == null) {
            throw new Request.Failure(400, "Action missing");
        }
        switch (action) {
            case "1": action1Html(r); break;
            case "2": action2Ofertas(r); break;
            case "4": action4Ubicaciones(r); break;
            case "5": action5Caracteristicas(r); break;
            case "6": action6Paises(r); break;
            case "8": action8TiposEventos(r); break;
            case "9": action9Tranvia(r); break;
            case "10": action10Eventos(r); break;
            case "11": action11Gasolineras(r); break;
            case "20": answer(r, accounts.login(postedJson(r))); break;
            case "21": answer(r, accounts.registro(postedJson(r))); break;
            case "22": answer(r, accounts.recuperarPassword(postedJson(r))); break;
            case "23": answer(r, accounts.reenviarCorreo(postedJson(r))); break;
            case "24": answer(r, accounts.getNotificaciones(postedJson(r))); break;
            case "25": answer(r, accounts.saveNotificaciones(postedJson(r))); break;
            case "33": action33Concurso(r); break;
            case "40": action40Favorito(r); break;
            case "41": action41Favoritos(r); break;
            case "B": actionBBuscar(r); break;
            default:
                throw new Request.Failure(404, "no Action " + action);
        }
    }

    /** Answers a JSON value E1-encoded. */
    private static void answer(Request r, Object json) throws IOException, GeneralSecurityException {
        r.sendText(200, "text/plain; charset=utf-8", Crypto.encodeAnswer(Crypto.WEBSERVICE_KEY, Json.write(json)));
    }

    /** The decrypted JSON object of a POST body k = E2 (Actions 20-25, 33, 40, 41, B). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> postedJson(Request r) {
        String k = Request.parseForm(r.bodyText()).get("k");
        if (k == null) {
            throw new Request.Failure(400, "k missing");
        }
        try {
            Object o = Json.parse(Crypto.decodeRequest(Crypto.WEBSERVICE_KEY, k));
            if (o instanceof Map) {
                return (Map<String, Object>) o;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Request.Failure(400, "k could not be read: " + e.getMessage());
        }
        throw new Request.Failure(400, "k is not a JSON object");
    }

    // ------------------------------------------------------------------------------ actions

    /**
     * Action 1: the sector's static page (plain HTML), the page the offline package carries as
     * <Path>index.html, in the language of LangCode (a LangID) for the area of AreaID.
     */
    private void action1Html(Request r) throws IOException {
        Map<String, Object> area = seed.row("SELECT Nombre FROM areas WHERE CAST(AreaID AS TEXT) = ?", r.query.get("AreaID"));
        Map<String, Object> idioma = seed.row("SELECT Short FROM idiomas WHERE CAST(LangID AS TEXT) = ?", r.query.get("LangCode"));
        if (area == null || idioma == null) {
            throw new Request.Failure(400, "unknown AreaID or LangCode");
        }
        String lang = Seed.str(idioma, "Short");
        Map<String, Object> pagina = seed.row("SELECT " + Seed.tx("Titulo", lang) + " AS Titulo, " + Seed.tx("Cuerpo", lang)
                + " AS Cuerpo FROM paginas WHERE CAST(SectorID AS TEXT) = ?", r.query.get("SectorID"));
        if (pagina == null) {
            throw new Request.Failure(404, "no page for sector " + r.query.get("SectorID"));
        }
        r.send(200, "text/html; charset=utf-8", Packages.page(Seed.str(pagina, "Titulo"), Seed.str(pagina, "Cuerpo"), Seed.str(area, "Nombre")));
    }

    /** Action 2: the area's current offers, translated by LangCode. See Content. */
    private void action2Ofertas(Request r) throws IOException, GeneralSecurityException {
        answer(r, content.ofertas(r.query));
    }

    /**
     * Action 4: places of AreaID in the language of LangCode, by the form's flag: movillist (a
     * sector's places, CAR_/TAG_/HacerAnd_ filters, Dst from Lat/Lng), cercadelist (nearest places of
     * SectoresID but UbiID), fflist (detail of UbicacionID), uidlist&offeryagd (its offers and event
     * flag), cercadesectores (sectors of the places with coordinates). See Places.
     */
    private void action4Ubicaciones(Request r) throws IOException, GeneralSecurityException {
        answer(r, places.ubicaciones(r.query));
    }

    /** Action 5: characteristics of SectorID (by Orden) with their tags as "Att", translated. */
    private void action5Caracteristicas(Request r) throws IOException, GeneralSecurityException {
        answer(r, places.caracteristicas(r.query));
    }

    /**
     * Action 6: every country (key = its name) with PaisID and its areas, each with ID, Nombre,
     * NombrePath and its languages as {"<LangID>": short name} (Lang) and {"<LangID>": name}
     * (LangLong). LangCode, when sent, must be a known language; it filters nothing (names are the
     * seed's own, so the app's saved country, area and language keep matching in any language).
     */
    private void action6Paises(Request r) throws IOException, GeneralSecurityException {
        String langCode = r.query.get("LangCode");
        if (langCode != null && seed.row("SELECT 1 FROM idiomas WHERE CAST(LangID AS TEXT) = ?", langCode.trim()) == null) {
            throw new Request.Failure(400, "unknown LangCode " + langCode);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> pais : seed.rows("SELECT PaisID, Nombre FROM paises ORDER BY PaisID")) {
            List<Object> areas = new java.util.ArrayList<>();
            for (Map<String, Object> area : seed.rows("SELECT AreaID, Nombre, NombrePath FROM areas WHERE PaisID = ? ORDER BY AreaID",
                    Seed.num(pais, "PaisID"))) {
                Map<String, Object> lang = new LinkedHashMap<>();
                Map<String, Object> langLong = new LinkedHashMap<>();
                for (Map<String, Object> i : seed.rows("SELECT i.LangID, i.Short, i.Nombre FROM idiomas i "
                        + "JOIN areas_idiomas ai ON ai.LangID = i.LangID WHERE ai.AreaID = ? ORDER BY i.LangID",
                        Seed.num(area, "AreaID"))) {
                    lang.put(Seed.str(i, "LangID"), Seed.str(i, "Short"));
                    langLong.put(Seed.str(i, "LangID"), Seed.str(i, "Nombre"));
                }
                areas.add(Json.obj(
                        "ID", Seed.str(area, "AreaID"),
                        "Nombre", Seed.str(area, "Nombre"),
                        "NombrePath", Seed.str(area, "NombrePath"),
                        "Lang", lang,
                        "LangLong", langLong));
            }
            out.put(Seed.str(pais, "Nombre"), Json.obj("PaisID", Seed.str(pais, "PaisID"), "Areas", areas));
        }
        answer(r, out);
    }

    /** Action 8: event types ("AgdTypes"), names translated by LangCode. See Content. */
    private void action8TiposEventos(Request r) throws IOException, GeneralSecurityException {
        answer(r, content.tiposEventos(r.query));
    }

    /** Action 9: the next departure of each direction of stop IDUbicacion, from now. See Content. */
    private void action9Tranvia(Request r) throws IOException, GeneralSecurityException {
        answer(r, content.tranvia(r.query));
    }

    /** Action 10: events from Date through EndDate (or a range), by type TipoAgd or place UbicacionID. See Content. */
    private void action10Eventos(Request r) throws IOException, GeneralSecurityException {
        answer(r, content.eventos(r.query));
    }

    /** Action 11: the area's stations selling TipoGasolina with its price, as a bare array. See Content. */
    private void action11Gasolineras(Request r) throws IOException, GeneralSecurityException {
        answer(r, content.gasolineras(r.query));
    }

    /** Action 33: contest entry / QR rating (POST k) in the area of AreaID. See Accounts. */
    private void action33Concurso(Request r) throws IOException, GeneralSecurityException {
        answer(r, accounts.concurso(r.query, postedJson(r)));
    }

    /** Action 40: add or remove favourites (POST k). See Accounts. */
    private void action40Favorito(Request r) throws IOException, GeneralSecurityException {
        answer(r, accounts.favorito(postedJson(r)));
    }

    /** Action 41: the user's favourites of an area, translated by LangCode (POST k). See Accounts. */
    private void action41Favoritos(Request r) throws IOException, GeneralSecurityException {
        answer(r, accounts.favoritos(r.query, postedJson(r)));
    }

    /**
     * Action B: free-text search (POST k = {"b": text, "a": area id, "lat", "lng"}): places whose
     * name or info contains the text, by distance when lat/lng are given, else by name.
     */
    private void actionBBuscar(Request r) throws IOException, GeneralSecurityException {
        answer(r, places.buscar(r.query.get("LangCode"), postedJson(r)));
    }
}
