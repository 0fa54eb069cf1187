// Replacement for the app's web services, not the real server: www.downloads.example/download.php
// as cryto/MyCypto.java calls it. Sync (?v=2, answer E4 of [{"s": epoch seconds}], 409 for older
// versions), the package list (k = E3 of t/a/h/i[/p]/v, plain JSON) and the package zips
// (k = E3 of t/a/f/h). t must be a recent sync time and h its MD5 (see checkAuth).
package replacement;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Downloads {

    /** MyCypto.ACTUAL_VERSION; older app versions get 409 ("update the app"). -Dreplacement.version raises it. */
    static final int CURRENT_VERSION = Integer.getInteger("replacement.version", 2);
    /** How old a sync time t may be. */
    static final long MAX_AGE_SECONDS = 24 * 3600;

    private final Seed seed;
    private final Packages packages;

    Downloads(Seed seed, Packages packages) {
        this.seed = seed;
        this.packages = packages;
    }

    void handle(Request r) throws IOException, GeneralSecurityException {
        String k = r.query.get("k");
        if (k == null) {
            sync(r);
            return;
        }
        Map<String, String> q;
        try {
            q = Request.parsePlain(Crypto.decodeRequest(Crypto.SIMPLE_KEY, k));
        } catch (GeneralSecurityException e) {
            throw new Request.Failure(400, "k could not be decrypted: " + e.getMessage());
        }
        checkAuth(q);
        Map<String, Object> area = seed.row("SELECT * FROM areas WHERE AreaID = ?", intParam(q, "a"));
        if (area == null) {
            throw new Request.Failure(404, "no area " + q.get("a"));
        }
        if (q.containsKey("f")) {
            file(r, q, area);
        } else {
            list(r, q, area);
        }
    }

    // ---------------------------------------------------------------------------------- sync

    private void sync(Request r) throws IOException, GeneralSecurityException {
        if (version(r.query.get("v")) < CURRENT_VERSION) {
            r.sendText(409, "text/plain", "version " + r.query.get("v") + " is older than " + CURRENT_VERSION);
            return;
        }
        long s = System.currentTimeMillis() / 1000L;
        String json = Json.write(List.of(Json.obj("s", s)));
        r.sendText(200, "text/plain; charset=utf-8", Crypto.encodeAnswer(Crypto.SIMPLE_KEY, json));
    }

    private static int version(String v) {
        try {
            return v == null ? -1 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * t: seconds from the sync answer, at most MAX_AGE_SECONDS old. h: the app's MD5 of t formatted
     * "dd-ss-yyyy MM:ss:dd" in the device's time zone, which the server does not know, so every
     * offset from UTC-14 to UTC+14 (15-minute steps) is tried.
     */
    static void checkAuth(Map<String, String> q) {
        long t;
        try {
            t = Long.parseLong(q.getOrDefault("t", ""));
        } catch (NumberFormatException e) {
            throw new Request.Failure(403, "t missing");
        }
        long now = System.currentTimeMillis() / 1000L;
        if (t > now + 60 || now - t > MAX_AGE_SECONDS) {
            throw new Request.Failure(403, "t out of date");
        }
        String h = q.getOrDefault("h", "").toLowerCase(Locale.ROOT);
        Set<String> seen = new HashSet<>();
        for (int minutes = -14 * 60; minutes <= 14 * 60; minutes += 15) {
            SimpleDateFormat f = new SimpleDateFormat("dd-ss-yyyy MM:ss:dd", Locale.ROOT);
            f.setTimeZone(new SimpleTimeZone(minutes * 60_000, "x"));
            String text = f.format(new Date(t * 1000L));
            if (seen.add(text) && md5(text).equals(h)) {
                return;
            }
        }
        throw new Request.Failure(403, "h does not match t");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long intParam(Map<String, String> q, String name) {
        try {
            return Long.parseLong(q.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw new Request.Failure(400, name + " missing or not a number");
        }
    }

    // ---------------------------------------------------------------------------------- list

    /** The area's packages in language i (LangCode), keys "0".."n", plus infoextra counts. */
    private void list(Request r, Map<String, String> q, Map<String, Object> area) throws IOException {
        if (version(q.get("v")) < CURRENT_VERSION) {
            r.sendText(409, "text/plain", "version " + q.get("v") + " is older than " + CURRENT_VERSION);
            return;
        }
        long areaId = Seed.num(area, "AreaID");
        Map<String, Object> idioma = seed.row("SELECT i.* FROM idiomas i JOIN areas_idiomas ai ON ai.LangID = i.LangID "
                + "WHERE ai.AreaID = ? AND i.LangID = ?", areaId, intParam(q, "i"));
        if (idioma == null) {
            throw new Request.Failure(404, "area " + areaId + " has no language " + q.get("i"));
        }
        String lang = Seed.str(idioma, "Short");
        long date = packages.publicationDate(area);
        SimpleDateFormat human = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT);
        human.setTimeZone(TimeZone.getTimeZone("UTC"));
        String nombre = Seed.str(area, "Nombre");
        String path = Seed.str(area, "NombrePath");

        Map<String, Object> out = new LinkedHashMap<>();
        int n = 0;
        for (Packages.Kind kind : Packages.Kind.values()) {
            byte[] zip = packages.zip(area, lang, kind);
            String text;
            if ("es".equals(lang)) {
                text = nombre + ": datos para el modo " + (kind == Packages.Kind.ONLINE ? "con conexión" : "sin conexión");
            } else {
                text = nombre + ": data for the " + (kind == Packages.Kind.ONLINE ? "online" : "offline") + " mode";
            }
            out.put(String.valueOf(n++), Json.obj(
                    "file", "paquetes/" + path + "/" + Packages.fileName(path, kind),
                    "size", String.valueOf(zip.length),
                    "date", String.valueOf(date),
                    "datehuman", human.format(new Date(date)),
                    "text", text,
                    "required", kind.required));
        }
        long paisId = q.containsKey("p") ? intParam(q, "p") : Seed.num(area, "PaisID");
        out.put("infoextra", Json.obj(
                "NumPaises", Seed.str(seed.row("SELECT COUNT(*) AS n FROM paises"), "n"),
                "NumAreasPais", Seed.str(seed.row("SELECT COUNT(*) AS n FROM areas WHERE PaisID = ?", paisId), "n"),
                "NumLengArea", Seed.num(seed.row("SELECT COUNT(*) AS n FROM areas_idiomas WHERE AreaID = ?", areaId), "n")));
        r.sendText(200, "application/json; charset=utf-8", Json.write(out));
    }

    // ---------------------------------------------------------------------------------- file

    private static final Pattern FILE = Pattern.compile("^(?:/([A-Za-z]+)/)?([^/]+)$");

    /** f = "/<lang>/<name>" (or "<name>" for a package without language): the zip bytes. */
    private void file(Request r, Map<String, String> q, Map<String, Object> area) throws IOException {
        Matcher m = FILE.matcher(q.get("f"));
        if (!m.matches()) {
            throw new Request.Failure(404, "no file " + q.get("f"));
        }
        String lang = m.group(1);
        String name = m.group(2);
        Packages.Kind kind = null;
        for (Packages.Kind k : Packages.Kind.values()) {
            if (Packages.fileName(Seed.str(area, "NombrePath"), k).equals(name)) {
                kind = k;
            }
        }
        if (kind == null || lang == null) {
            throw new Request.Failure(404, "area " + Seed.num(area, "AreaID") + " has no file " + q.get("f"));
        }
        Map<String, Object> idioma = seed.row("SELECT i.* FROM idiomas i JOIN areas_idiomas ai ON ai.LangID = i.LangID "
                + "WHERE ai.AreaID = ? AND i.Short = ?", Seed.num(area, "AreaID"), lang);
        if (idioma == null) {
            throw new Request.Failure(404, "area " + Seed.num(area, "AreaID") + " has no language " + lang);
        }
        r.send(200, "application/zip", packages.zip(area, lang, kind));
    }
}
