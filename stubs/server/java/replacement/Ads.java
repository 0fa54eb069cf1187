// Replacement for the app's web services, not the real server: the own-ads API at the
// advertisementapi hosts of ws/DescargaAnuncios.java (get) and ws/EnvioEstadisticas.java
// (sendStat). Both POST p = E5 (AES with the 32-byte CLAVE_CIFRADO placeholder, plain Base64).
// get answers a plain JSON array of the ads active on the request's date, grouped by Screen
// (AreaID*10000+SectorID); sendStat keeps the statistics rows in memory.
package replacement;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class Ads {

    static final String SEPARATOR = "&&&&&";
    static final String SEPARATOR_2 = "$$$$$";
    /** The api key placeholder DescargaAnuncios sends. */
    static final String API_KEY = "YOUR_API_KEY";
    /** The token placeholder EnvioEstadisticas sends. */
    static final String API_TOKEN = "API_TOKEN_PLACEHOLDER";

    private final Seed seed;
    private final List<Map<String, Object>> stats = Collections.synchronizedList(new ArrayList<>());

    Ads(Seed seed) {
        this.seed = seed;
    }

    /** Statistics rows received so far, each with the app's columns plus the device fields. */
    List<Map<String, Object>> statistics() {
        synchronized (stats) {
            return new ArrayList<>(stats);
        }
    }

    void handle(Request r) throws IOException {
        if (!"POST".equals(r.method)) {
            throw new Request.Failure(405, "POST only");
        }
        String plain = decodeP(r.bodyText());
        if (r.path.endsWith("/advertisementapi/get")) {
            get(r, plain);
        } else if (r.path.endsWith("/advertisementapi/sendStat")) {
            sendStat(r, plain);
        } else {
            throw new Request.Failure(404, "no " + r.path);
        }
    }

    /** Body "p=<Base64>": the app writes it raw (no URL-encoding); an encoded one is decoded first. */
    static String decodeP(String body) {
        String p = null;
        for (String part : body.split("&")) {
            if (part.startsWith("p=")) {
                p = part.substring(2);
            }
        }
        if (p == null || p.trim().isEmpty()) {
            throw new Request.Failure(400, "p missing");
        }
        if (p.indexOf('%') >= 0) {
            p = java.net.URLDecoder.decode(p, java.nio.charset.StandardCharsets.UTF_8);
        }
        try {
            return Crypto.decodeAds(p);
        } catch (GeneralSecurityException e) {
            throw new Request.Failure(400, "p could not be decrypted: " + e.getMessage());
        }
    }

    /** "<20 random>&&&&&YOUR_API_KEY&&&&&yyyy-MM-dd HH:mm:ss" -> ads whose Desde..Hasta holds that day. */
    private void get(Request r, String plain) throws IOException {
        String[] parts = plain.split(Pattern.quote(SEPARATOR), 3);
        if (parts.length < 3 || !API_KEY.equals(parts[1])) {
            throw new Request.Failure(403, "wrong api key");
        }
        String day = parts[2].trim();
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        }
        day = day.substring(0, 10);
        Map<String, List<Object>> byScreen = new LinkedHashMap<>();
        for (Map<String, Object> a : seed.rows("SELECT AreaID * 10000 + SectorID AS Screen, * FROM anuncios "
                + "WHERE Desde <= ? AND Hasta >= ? ORDER BY Screen, AdvertisementID", day, day)) {
            byScreen.computeIfAbsent(Seed.str(a, "Screen"), s -> new ArrayList<>()).add(Json.obj(
                    "AdvertisementID", Seed.num(a, "AdvertisementID"),
                    "AdvertisementTypeID", Seed.num(a, "AdvertisementTypeID"),
                    "Image", Seed.str(a, "Image"),
                    "Name", Seed.str(a, "Name"),
                    "Url", Seed.str(a, "Url"),
                    "Time", Seed.num(a, "Time")));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byScreen.entrySet()) {
            out.add(Json.obj("Screen", e.getKey(), "Anuncios", e.getValue()));
        }
        r.sendText(200, "application/json; charset=utf-8", Json.write(out));
    }

    /**
     * "<20 random>&&&&&API_TOKEN_PLACEHOLDER&&&&&<JSON array>$$$$$<ANDROID_ID>$$$$$<SDK>$$$$$<model>$$$$$<type>":
     * each array element (estadisticas row) is stored with the device fields.
     */
    @SuppressWarnings("unchecked")
    private void sendStat(Request r, String plain) throws IOException {
        String[] parts = plain.split(Pattern.quote(SEPARATOR), 3);
        if (parts.length < 3 || !API_TOKEN.equals(parts[1])) {
            throw new Request.Failure(403, "wrong api token");
        }
        String rest = parts[2];
        String[] tail = new String[4];
        for (int i = 3; i >= 0; i--) {
            int at = rest.lastIndexOf(SEPARATOR_2);
            if (at < 0) {
                throw new Request.Failure(400, "device fields missing");
            }
            tail[i] = rest.substring(at + SEPARATOR_2.length());
            rest = rest.substring(0, at);
        }
        Object parsed;
        try {
            parsed = Json.parse(rest);
        } catch (RuntimeException e) {
            throw new Request.Failure(400, "statistics are not JSON: " + e.getMessage());
        }
        if (!(parsed instanceof List)) {
            throw new Request.Failure(400, "statistics are not a JSON array");
        }
        int n = 0;
        for (Object o : (List<Object>) parsed) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) o);
            row.put("android_id", tail[0]);
            row.put("sdk", tail[1]);
            row.put("model", tail[2]);
            row.put("platform", tail[3]);
            stats.add(row);
            n++;
        }
        r.sendText(200, "text/plain", "OK " + n);
    }
}
