// Replacement for the app's web services, not the real server: the user answers of mdownload.php
// (Actions 20-25 of ws/NewWebservice: login, registro, recuperarPassword, reenviarCorreo,
// get/saveNotificaciones), the favourites (40, 41) and the QR contest (33), kept in the seed's
// tables usuarios, correos, favoritos, concurso_codigos and concurso_votos while the server runs.
// Failures the app handles are answered as {"dev": code} with its codes (call number and two
// digits: LoginAsync, RegistroAsync, RecuperarPasswordAsync, ReenviarCorreoAsync); an unknown or
// absent cookie is "<call>01" (2401, 2501, 4001, 4101), which the app treats as a failure. The
// user name is the email's local part. No mail is sent; correos records the ones that would be.
package replacement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Accounts {

    private final Seed seed;
    private final Places places;

    Accounts(Seed seed, Places places) {
        this.seed = seed;
        this.places = places;
    }

    // ------------------------------------------------------------------------------ Actions 20-25

    /** Action 20 {email, password}: the session (cookie made at the first login); 2001 unknown email or wrong password, 2002 not activated. */
    synchronized Map<String, Object> login(Map<String, Object> k) {
        Map<String, Object> u = seed.row("SELECT * FROM usuarios WHERE Email = ?", email(k));
        if (u == null || !Seed.str(u, "Password").equals(text(k, "password"))) {
            return dev("2001");
        }
        if (Seed.num(u, "Activado") == 0) {
            return dev("2002");
        }
        String cookie = Seed.str(u, "Cookie");
        if (cookie.isEmpty()) {
            cookie = UUID.randomUUID().toString().replace("-", "");
            update("UPDATE usuarios SET Cookie = ? WHERE UsuarioID = ?", cookie, Seed.num(u, "UsuarioID"));
        }
        return Json.obj("dev", "ok", "cookie", cookie, "email", Seed.str(u, "Email"), "username", Seed.str(u, "Usuario"),
                "nombre", Seed.str(u, "Nombre"), "apellidos", Seed.str(u, "Apellidos"));
    }

    /** Action 21 {nombre, apellidos, email, password, notificaciones "1"|"0"}: a user to activate; 2101 email used, 2102 user name used. */
    synchronized Map<String, Object> registro(Map<String, Object> k) {
        String nombre = text(k, "nombre").trim();
        String apellidos = text(k, "apellidos").trim();
        String email = email(k);
        String password = text(k, "password");
        long flag = flag(k, "notificaciones");
        if (nombre.isEmpty() || apellidos.isEmpty() || password.isEmpty()) {
            throw new Request.Failure(400, "empty nombre, apellidos or password");
        }
        String usuario = email.substring(0, email.indexOf('@'));
        if (seed.row("SELECT 1 FROM usuarios WHERE Email = ?", email) != null) {
            return dev("2101");
        }
        if (seed.row("SELECT 1 FROM usuarios WHERE Usuario = ?", usuario) != null) {
            return dev("2102");
        }
        update("INSERT INTO usuarios(Email, Usuario, Password, Nombre, Apellidos, Notificaciones, ResumenSemanal, ResumenDiario) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", email, usuario, password, nombre, apellidos, flag, flag, flag);
        return mail(email, "activacion");
    }

    /** Action 22 {email}: the recovery mail; 2201 unknown email, 2202 not activated. */
    synchronized Map<String, Object> recuperarPassword(Map<String, Object> k) {
        String email = email(k);
        Map<String, Object> u = seed.row("SELECT Activado FROM usuarios WHERE Email = ?", email);
        return u == null ? dev("2201") : Seed.num(u, "Activado") == 0 ? dev("2202") : mail(email, "recuperacion");
    }

    /** Action 23 {email}: the activation mail again; 2301 unknown email, 2302 already activated. */
    synchronized Map<String, Object> reenviarCorreo(Map<String, Object> k) {
        String email = email(k);
        Map<String, Object> u = seed.row("SELECT Activado FROM usuarios WHERE Email = ?", email);
        return u == null ? dev("2301") : Seed.num(u, "Activado") != 0 ? dev("2302") : mail(email, "activacion");
    }

    /** Action 24 {cookie}: {resumen_semanal, resumen_diario, areas [ids]}; 2401 unknown cookie. */
    synchronized Map<String, Object> getNotificaciones(Map<String, Object> k) {
        Map<String, Object> u = user(k.get("cookie"));
        if (u == null) {
            return dev("2401");
        }
        return Json.obj("resumen_semanal", Seed.num(u, "ResumenSemanal"), "resumen_diario", Seed.num(u, "ResumenDiario"),
                "areas", Json.parse(Seed.str(u, "Areas")));
    }

    /** Action 25 {cookie, areas? [ids], resumen_semanal 0|1, resumen_diario 0|1}: stored (areas kept when absent); 2501 unknown cookie. */
    synchronized Map<String, Object> saveNotificaciones(Map<String, Object> k) {
        Map<String, Object> u = user(k.get("cookie"));
        long semanal = flag(k, "resumen_semanal");
        long diario = flag(k, "resumen_diario");
        String areas = null;
        if (k.get("areas") != null) {
            if (!(k.get("areas") instanceof List)) {
                throw new Request.Failure(400, "areas is not an array");
            }
            Set<Long> ids = new LinkedHashSet<>();
            for (Object a : (List<?>) k.get("areas")) {
                ids.add(seed.area(String.valueOf(a)));
            }
            areas = Json.write(new ArrayList<>(ids));
        }
        if (u == null) {
            return dev("2501");
        }
        update("UPDATE usuarios SET ResumenSemanal = ?, ResumenDiario = ?, Areas = IFNULL(?, Areas) WHERE UsuarioID = ?",
                semanal, diario, areas, Seed.num(u, "UsuarioID"));
        return dev("ok");
    }

    // ------------------------------------------------------------------------------ Actions 40, 41

    /** Action 40 {c cookie, id "12" | "12,34", a area, v "1" add | "0" remove}: places of the area; 4001 unknown cookie. */
    synchronized Map<String, Object> favorito(Map<String, Object> k) {
        Map<String, Object> u = user(k.get("c"));
        long area = seed.area(text(k, "a"));
        long add = flag(k, "v");
        List<Long> ids = new ArrayList<>();
        for (String s : text(k, "id").split(",", -1)) {
            long id = Seed.id(s, "id");
            if (seed.row("SELECT 1 FROM ubicaciones WHERE UbicacionID = ? AND AreaID = ?", id, area) == null) {
                throw new Request.Failure(400, "no place " + id + " in area " + area);
            }
            ids.add(id);
        }
        if (u == null) {
            return dev("4001");
        }
        for (long id : ids) {
            if (add == 1) {
                update("INSERT OR IGNORE INTO favoritos(UsuarioID, AreaID, UbicacionID) VALUES (?, ?, ?)", Seed.num(u, "UsuarioID"), area, id);
            } else {
                update("DELETE FROM favoritos WHERE UsuarioID = ? AND UbicacionID = ?", Seed.num(u, "UsuarioID"), id);
            }
        }
        return dev("ok");
    }

    /**
     * Action 41 {c, a, lat, lng} (LangCode in the query): {"favoritos": [...]} the user's places of
     * area a, each Action 4 fflist's place (same image, star, flag and Dst rules) with the keys
     * MisFavoritosActivity reads; by distance when lat/lng are given ("" = none), else by name;
     * 4101 unknown cookie.
     */
    synchronized Map<String, Object> favoritos(Map<String, String> q, Map<String, Object> k) {
        String langCode = q.get("LangCode");
        seed.lang(langCode);
        Map<String, Object> u = user(k.get("c"));
        long area = seed.area(text(k, "a"));
        String lat = k.get("lat") == null ? "" : String.valueOf(k.get("lat")).trim();
        String lng = k.get("lng") == null ? "" : String.valueOf(k.get("lng")).trim();
        if (lat.isEmpty() != lng.isEmpty()) {
            throw new Request.Failure(400, "lat and lng must be both given or both empty");
        }
        if (u == null) {
            return dev("4101");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : seed.rows("SELECT f.UbicacionID, u.SectorID FROM favoritos f JOIN ubicaciones u "
                + "ON u.UbicacionID = f.UbicacionID WHERE f.UsuarioID = ? AND f.AreaID = ? ORDER BY u.Nombre, u.UbicacionID",
                Seed.num(u, "UsuarioID"), area)) {
            Map<String, String> detail = new LinkedHashMap<>(Map.of("AreaID", String.valueOf(area), "LangCode", langCode,
                    "UbicacionID", Seed.str(f, "UbicacionID"), "fflist", ""));
            if (!lat.isEmpty()) {
                detail.put("Lat", lat);
                detail.put("Lng", lng);
            }
            List<?> ubi = (List<?>) places.ubicaciones(detail).get("ubi");
            if (ubi.isEmpty()) {
                continue;
            }
            Map<?, ?> d = (Map<?, ?>) ubi.get(0);
            Map<String, Object> o = Json.obj("UbiID", d.get("ID"), "Nombre", d.get("Nombre"), "Lat", d.get("Lat"), "Lng", d.get("Lng"),
                    "RecH", d.get("RecH"), "DecH", d.get("DecH"));
            List<?> imgs = (List<?>) d.get("imgs");
            if (!imgs.isEmpty()) {
                o.put("Img", ((Map<?, ?>) imgs.get(0)).get("Img"));
            }
            o.put("Listado", d.get("Listado"));
            if (d.get("Dst") != null) {
                o.put("Dst", d.get("Dst"));
            }
            o.put("Sector", Seed.num(f, "SectorID"));
            o.put("Info", d.get("Info"));
            out.add(o);
        }
        if (!lat.isEmpty()) {
            out.sort(Comparator.comparing(o -> (Double) o.get("Dst"), Comparator.nullsLast(Comparator.naturalOrder())));
        }
        return Json.obj("favoritos", out);
    }

    // ------------------------------------------------------------------------------ Action 33

    /**
     * Action 33 (AreaID in the query; {qr, e device, v? rating 1-5, sid, i LangCode, u? cookie}):
     * the QR's result in the area's contest sid: 0 no prize (text), 1 winner (text, "ganador" =
     * prize code), 2 not a code of that contest, 3 this device or user already entered (no v) or
     * voted (v) with it, 4 unknown cookie u (the app shows its text as an error).
     */
    synchronized Map<String, Object> concurso(Map<String, String> q, Map<String, Object> k) {
        long area = seed.area(q.get("AreaID"));
        boolean es = "es".equals(seed.lang(text(k, "i")));
        String qr = text(k, "qr").trim();
        long sid = Seed.id(text(k, "sid"), "sid");
        if (qr.isEmpty() || seed.row("SELECT 1 FROM sectores WHERE SectorID = ?", sid) == null) {
            throw new Request.Failure(400, "empty qr or unknown contest sid " + sid);
        }
        Long v = k.get("v") == null ? null : Seed.id(String.valueOf(k.get("v")), "v");
        if (v != null && (v < 1 || v > 5)) {
            throw new Request.Failure(400, "rating v must be 1 to 5: " + v);
        }
        String device = k.get("e") == null || String.valueOf(k.get("e")).trim().isEmpty() ? null : String.valueOf(k.get("e")).trim();
        Long userId = null;
        if (k.get("u") != null && !String.valueOf(k.get("u")).isEmpty()) {
            Map<String, Object> u = user(k.get("u"));
            if (u == null) {
                return Json.obj("code", 4, "text", es ? "Tu sesión no es válida. Vuelve a iniciar sesión." : "Your session is not valid. Please log in again.");
            }
            userId = Seed.num(u, "UsuarioID");
        }
        if (device == null && userId == null) {
            throw new Request.Failure(400, "neither a device e nor a user u");
        }
        Map<String, Object> c = seed.row("SELECT IFNULL(Premio,'') AS Premio, " + Seed.tx("Texto", es ? "es" : "en") + " AS Texto "
                + "FROM concurso_codigos WHERE Codigo = ? AND AreaID = ? AND ConcursoID = ?", qr, area, sid);
        if (c == null) {
            return Json.obj("code", 2, "text", es ? "El código «" + qr + "» no es válido en este concurso." : "The code \"" + qr + "\" is not valid in this contest.");
        }
        if (seed.row("SELECT 1 FROM concurso_votos WHERE AreaID = ? AND ConcursoID = ? AND Codigo = ? AND (Valoracion IS NULL) = ? "
                + "AND (Dispositivo = ? OR UsuarioID = ?)", area, sid, qr, v == null ? 1 : 0, device, userId) != null) {
            return Json.obj("code", 3, "text", v == null ? (es ? "Ya has participado con este código." : "You have already taken part with this code.")
                    : (es ? "Ya has votado con este código." : "You have already voted with this code."));
        }
        update("INSERT INTO concurso_votos(AreaID, ConcursoID, Codigo, Dispositivo, UsuarioID, Valoracion) VALUES (?, ?, ?, ?, ?, ?)",
                area, sid, qr, device, userId, v);
        String premio = Seed.str(c, "Premio");
        return premio.isEmpty() ? Json.obj("code", 0, "text", Seed.str(c, "Texto"))
                : Json.obj("code", 1, "text", Seed.str(c, "Texto"), "ganador", premio);
    }

    // ------------------------------------------------------------------------------ helpers

    private static Map<String, Object> dev(String code) {
        return Json.obj("dev", code);
    }

    /** Records a mail the real server would send; {"dev":"ok"}. */
    private Map<String, Object> mail(String email, String tipo) {
        update("INSERT INTO correos(Email, Tipo) VALUES (?, ?)", email, tipo);
        return dev("ok");
    }

    /** The user of a session cookie, or null (absent, empty or unknown). */
    private Map<String, Object> user(Object cookie) {
        return cookie == null || String.valueOf(cookie).isEmpty() ? null
                : seed.row("SELECT * FROM usuarios WHERE Cookie = ?", String.valueOf(cookie));
    }

    /** A required string (or number) field; 400 when missing. */
    private static String text(Map<String, Object> k, String name) {
        Object v = k.get(name);
        if (!(v instanceof String || v instanceof Long)) {
            throw new Request.Failure(400, "bad or missing " + name + ": " + v);
        }
        return String.valueOf(v);
    }

    /** A required 0/1 field (number or string). */
    private static long flag(Map<String, Object> k, String name) {
        String v = text(k, name).trim();
        if (!v.equals("0") && !v.equals("1")) {
            throw new Request.Failure(400, name + " must be 0 or 1: " + v);
        }
        return Long.parseLong(v);
    }

    /** The request's email, trimmed and lower case; 400 when not an address. */
    private static String email(Map<String, Object> k) {
        String e = text(k, "email").trim().toLowerCase(Locale.ROOT);
        if (!e.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Request.Failure(400, "bad email: " + e);
        }
        return e;
    }

    private void update(String sql, Object... args) {
        try {
            seed.withConnection(c -> {
                try (PreparedStatement ps = c.prepareStatement(sql)) {
                    for (int i = 0; i < args.length; i++) {
                        ps.setObject(i + 1, args[i]);
                    }
                    ps.executeUpdate();
                }
            });
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

}
