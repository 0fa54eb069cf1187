// Replacement for the app's web services, not the real server: builds an area's download packages
// from the seed. Each zip holds, at its root, the database the app copies (bbddmin.sqlite3 for the
// online package: sectores, tagicons, rss; bbdd.sqlite3 for the offline package: all tables), the
// icon images named by tagicons, the sectors' <Path>index.html pages and the KML files
// (<Path>index.kml, tag.kml, ubicaciones.kml) of sectors with routes. File entries only.
package replacement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Packages {

    /** The two packages of an area; "required" as the app's checks read it. */
    enum Kind {
        ONLINE("online", 3, "bbddmin.sqlite3"),
        OFFLINE("offline", 1, "bbdd.sqlite3");

        final String suffix;
        final int required;
        final String database;

        Kind(String suffix, int required, String database) {
            this.suffix = suffix;
            this.required = required;
            this.database = database;
        }
    }

    private final Seed seed;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    Packages(Seed seed) {
        this.seed = seed;
    }

    /** File name of a package, e.g. "ciudadcentral_online.zip". */
    static String fileName(String nombrePath, Kind kind) {
        return nombrePath + "_" + kind.suffix + ".zip";
    }

    /** Publication date of the area's packages in epoch milliseconds (areas.Publicado, UTC). */
    long publicationDate(Map<String, Object> area) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(Seed.str(area, "Publicado")).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad areas.Publicado: " + area);
        }
    }

    /** The zip of an area's package in a language (short name), built once per server. */
    byte[] zip(Map<String, Object> area, String lang, Kind kind) {
        String key = Seed.num(area, "AreaID") + ":" + lang + ":" + kind;
        return cache.computeIfAbsent(key, k -> {
            try {
                return build(area, lang, kind);
            } catch (IOException | SQLException e) {
                throw new IllegalStateException("package " + k + " could not be built: " + e, e);
            }
        });
    }

    private byte[] build(Map<String, Object> area, String lang, Kind kind) throws IOException, SQLException {
        long areaId = Seed.num(area, "AreaID");
        long time = publicationDate(area);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(kind.database, database(areaId, lang, kind));
        for (Map<String, Object> icon : seed.rows("SELECT Name, Forma, Color FROM tagicons ORDER BY TagIconID")) {
            files.put(Seed.str(icon, "Name"), Images.icon(Seed.str(icon, "Forma"), Seed.str(icon, "Color")));
        }
        for (Map<String, Object> p : seed.rows("SELECT DISTINCT s.Path AS Path, " + Seed.tx("p.Titulo", lang) + " AS Titulo, "
                + Seed.tx("p.Cuerpo", lang) + " AS Cuerpo FROM paginas p JOIN sectores s ON s.SectorID = p.SectorID ORDER BY s.Path")) {
            files.put(Seed.str(p, "Path") + "index.html", page(Seed.str(p, "Titulo"), Seed.str(p, "Cuerpo"), Seed.str(area, "Nombre")));
        }
        for (Map<String, Object> s : seed.rows("SELECT DISTINCT s.SectorID AS SectorID, s.Path AS Path FROM rutas r "
                + "JOIN sectores s ON s.SectorID = r.SectorID WHERE r.AreaID = ? ORDER BY s.Path", areaId)) {
            long sectorId = Seed.num(s, "SectorID");
            for (String fichero : new String[]{"index", "tag", "ubicaciones"}) {
                files.put(Seed.str(s, "Path") + fichero + ".kml",
                        kml(areaId, sectorId, fichero, lang).getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            Set<String> carpetas = new HashSet<>();
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                // Each folder gets its own entry before its first file, as zip tools write them
                for (int i = e.getKey().indexOf('/', 1); i > 0; i = e.getKey().indexOf('/', i + 1)) {
                    if (carpetas.add(e.getKey().substring(0, i + 1))) {
                        ZipEntry carpeta = new ZipEntry(e.getKey().substring(0, i + 1));
                        carpeta.setTime(time);
                        zos.putNextEntry(carpeta);
                        zos.closeEntry();
                    }
                }
                ZipEntry ze = new ZipEntry(e.getKey());
                ze.setTime(time);
                zos.putNextEntry(ze);
                zos.write(e.getValue());
                zos.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------------------- database

    private static final String[] ONLINE_DDL = {
        "CREATE TABLE pkg.sectores(SectorID INTEGER NOT NULL, SectorIDPadre INTEGER NOT NULL, NombreSector TEXT NOT NULL, "
            + "Path TEXT NOT NULL, MovilMenu INTEGER NOT NULL, Color INTEGER NOT NULL, IconID INTEGER, PinID INTEGER, "
            + "MovilButtonID INTEGER, Orden INTEGER NOT NULL, PRIMARY KEY(SectorID, SectorIDPadre))",
        "CREATE TABLE pkg.tagicons(TagIconID INTEGER PRIMARY KEY, Name TEXT NOT NULL)",
        "CREATE TABLE pkg.rss(RssID INTEGER PRIMARY KEY, SectorID INTEGER NOT NULL, Url TEXT NOT NULL, Orden INTEGER, "
            + "Name TEXT, IconID INTEGER)",
    };

    private static final String[] OFFLINE_DDL = {
        "CREATE TABLE pkg.caracteristicas(CaracteristicaID INTEGER PRIMARY KEY, Nombre TEXT NOT NULL, SectorID INTEGER NOT NULL, "
            + "Orden INTEGER NOT NULL, HacerAnd INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE pkg.tags(AtributoID INTEGER PRIMARY KEY, Tag TEXT NOT NULL, Orden INTEGER NOT NULL, "
            + "CaracteristicaID INTEGER NOT NULL, TagIconID INTEGER)",
        "CREATE TABLE pkg.ubicacionestags(AtributoID INTEGER NOT NULL, UbicacionID INTEGER NOT NULL)",
        "CREATE TABLE pkg.ubicaciones(UbicacionID INTEGER PRIMARY KEY, SectorID INTEGER NOT NULL, Nombre TEXT NOT NULL, "
            + "NNorm TEXT NOT NULL DEFAULT '', Empresa TEXT NOT NULL DEFAULT '', Direccion TEXT NOT NULL DEFAULT '', "
            + "CodPostal TEXT NOT NULL DEFAULT '', PoblacionID INTEGER, Telefono TEXT NOT NULL DEFAULT '', "
            + "Movil TEXT NOT NULL DEFAULT '', Email TEXT NOT NULL DEFAULT '', Web TEXT NOT NULL DEFAULT '', "
            + "FacebookURL TEXT NOT NULL DEFAULT '', Fax TEXT NOT NULL DEFAULT '', GPSlat TEXT NOT NULL DEFAULT '', "
            + "GPSlong TEXT NOT NULL DEFAULT '', Info TEXT NOT NULL DEFAULT '', HorT TEXT NOT NULL DEFAULT '', "
            + "VisibleHasta TEXT NOT NULL DEFAULT '', RecomendadoHasta TEXT NOT NULL DEFAULT '', "
            + "DestacadoHasta TEXT NOT NULL DEFAULT '')",
        "CREATE TABLE pkg.poblacion(PoblacionID INTEGER PRIMARY KEY, PoblacionNombre TEXT NOT NULL)",
        "CREATE TABLE pkg.horarios(_id INTEGER PRIMARY KEY, UbicacionID INTEGER NOT NULL, DiasSemana INTEGER NOT NULL, "
            + "Inicio INTEGER NOT NULL, Fin INTEGER NOT NULL)",
        "CREATE TABLE pkg.imagenes(ImagenID INTEGER PRIMARY KEY, Nombre TEXT NOT NULL, Descripcion TEXT NOT NULL DEFAULT '', "
            + "Autoria TEXT NOT NULL DEFAULT '', Width INTEGER, Height INTEGER)",
        "CREATE TABLE pkg.imagenesubicacion(ImagenID INTEGER NOT NULL, UbicacionID INTEGER NOT NULL, Orden INTEGER NOT NULL)",
        "CREATE TABLE pkg.audioguide(AudioGuideID INTEGER PRIMARY KEY, UbicacionID INTEGER NOT NULL, Url TEXT NOT NULL, "
            + "Titulo TEXT NOT NULL DEFAULT '', Autor TEXT NOT NULL DEFAULT '', Orden INTEGER NOT NULL)",
        "CREATE TABLE pkg.ubicacionesvideo(UbicacionID INTEGER NOT NULL, IDYoutube TEXT NOT NULL, Orden INTEGER NOT NULL)",
    };

    /** INSERT ... SELECT from the seed; "?" is the area id. */
    private static List<String> inserts(String lang, Kind kind) {
        List<String> l = new ArrayList<>();
        l.add("INSERT INTO pkg.sectores SELECT SectorID, SectorIDPadre, " + Seed.tx("Nombre", lang)
                + ", Path, MovilMenu, Color, IconID, PinID, MovilButtonID, Orden FROM sectores");
        l.add("INSERT INTO pkg.tagicons SELECT TagIconID, Name FROM tagicons");
        l.add("INSERT INTO pkg.rss SELECT RssID, SectorID, Url, Orden, Name, IconID FROM rss WHERE AreaID = ?");
        if (kind == Kind.ONLINE) {
            return l;
        }
        l.add("INSERT INTO pkg.caracteristicas SELECT CaracteristicaID, " + Seed.tx("Nombre", lang)
                + ", SectorID, Orden, HacerAnd FROM caracteristicas");
        l.add("INSERT INTO pkg.tags SELECT AtributoID, " + Seed.tx("Tag", lang) + ", Orden, CaracteristicaID, TagIconID FROM tags");
        l.add("INSERT INTO pkg.ubicacionestags SELECT ut.AtributoID, ut.UbicacionID FROM ubicacionestags ut "
                + "JOIN ubicaciones u ON u.UbicacionID = ut.UbicacionID WHERE u.AreaID = ?");
        l.add("INSERT INTO pkg.ubicaciones SELECT UbicacionID, SectorID, Nombre, IFNULL(NNorm,''), IFNULL(Empresa,''), "
                + "IFNULL(Direccion,''), IFNULL(CodPostal,''), PoblacionID, IFNULL(Telefono,''), IFNULL(Movil,''), "
                + "IFNULL(Email,''), IFNULL(Web,''), IFNULL(FacebookURL,''), IFNULL(Fax,''), IFNULL(GPSlat,''), "
                + "IFNULL(GPSlong,''), IFNULL(" + Seed.tx("Info", lang) + ",''), IFNULL(HorT,''), IFNULL(VisibleHasta,''), "
                + "IFNULL(RecomendadoHasta,''), IFNULL(DestacadoHasta,'') FROM ubicaciones WHERE AreaID = ?");
        l.add("INSERT INTO pkg.poblacion SELECT PoblacionID, Nombre FROM poblaciones WHERE AreaID = ?");
        l.add("INSERT INTO pkg.horarios(UbicacionID, DiasSemana, Inicio, Fin) SELECT h.UbicacionID, h.DiasSemana, h.Inicio, h.Fin "
                + "FROM horarios h JOIN ubicaciones u ON u.UbicacionID = h.UbicacionID WHERE u.AreaID = ?");
        l.add("INSERT INTO pkg.imagenes SELECT DISTINCT i.ImagenID, i.Nombre, IFNULL(i.Descripcion,''), IFNULL(i.Autoria,''), "
                + "i.Width, i.Height FROM imagenes i JOIN imagenesubicacion iu ON iu.ImagenID = i.ImagenID "
                + "JOIN ubicaciones u ON u.UbicacionID = iu.UbicacionID WHERE u.AreaID = ?");
        l.add("INSERT INTO pkg.imagenesubicacion SELECT iu.ImagenID, iu.UbicacionID, iu.Orden FROM imagenesubicacion iu "
                + "JOIN ubicaciones u ON u.UbicacionID = iu.UbicacionID WHERE u.AreaID = ?");
        l.add("INSERT INTO pkg.audioguide SELECT a.AudioGuideID, a.UbicacionID, a.Url, IFNULL(a.Titulo,''), IFNULL(a.Autor,''), "
                + "a.Orden FROM audioguias a JOIN ubicaciones u ON u.UbicacionID = a.UbicacionID WHERE u.AreaID = ?");
        l.add("INSERT INTO pkg.ubicacionesvideo SELECT v.UbicacionID, v.IDYoutube, v.Orden FROM videos v "
                + "JOIN ubicaciones u ON u.UbicacionID = v.UbicacionID WHERE u.AreaID = ?");
        return l;
    }

    /** Builds the SQLite file in a temp file through ATTACH on the seed connection and returns its bytes. */
    private byte[] database(long areaId, String lang, Kind kind) throws IOException, SQLException {
        Path tmp = Files.createTempFile("replacement-area" + areaId + "-" + lang + "-", ".sqlite3");
        Files.delete(tmp);
        try {
            seed.withConnection(c -> {
                try (Statement st = c.createStatement()) {
                    st.execute("ATTACH DATABASE '" + tmp.toString().replace("'", "''") + "' AS pkg");
                    try {
                        st.execute("PRAGMA pkg.journal_mode = DELETE");
                        List<String> ddl = new ArrayList<>(List.of(ONLINE_DDL));
                        if (kind == Kind.OFFLINE) {
                            ddl.addAll(List.of(OFFLINE_DDL));
                        }
                        for (String d : ddl) {
                            st.execute(d);
                        }
                        for (String ins : inserts(lang, kind)) {
                            try (PreparedStatement ps = c.prepareStatement(ins)) {
                                if (ins.contains("?")) {
                                    ps.setLong(1, areaId);
                                }
                                ps.executeUpdate();
                            }
                        }
                        st.execute("PRAGMA pkg.user_version = 1");
                    } finally {
                        st.execute("DETACH DATABASE pkg");
                    }
                }
            });
            return Files.readAllBytes(tmp);
        } finally {
            Files.deleteIfExists(tmp);
            Files.deleteIfExists(Path.of(tmp + "-journal"));
        }
    }

    // --------------------------------------------------------------------------- html, kml

    static byte[] page(String titulo, String cuerpo, String areaNombre) {
        String t = titulo.replace("{area}", areaNombre);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(t) + "</title></head>\n<body><h1>" + escape(t) + "</h1>\n"
                + cuerpo.replace("{area}", escape(areaNombre)) + "\n</body></html>\n";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** One KML file of a sector: its routes of that kind, each with its own style. */
    String kml(long areaId, long sectorId, String fichero, String lang) {
        List<Map<String, Object>> rutas = seed.rows("SELECT r.RutaID AS RutaID, r.Tipo AS Tipo, r.ColorLinea AS ColorLinea, "
                + "r.Ancho AS Ancho, r.ColorRelleno AS ColorRelleno, r.Coordenadas AS Coordenadas, "
                + "CASE r.Fichero WHEN 'tag' THEN (SELECT " + Seed.tx("t.Tag", lang) + " FROM tags t WHERE t.AtributoID = r.AtributoID) "
                + "WHEN 'ubicaciones' THEN (SELECT u.Nombre FROM ubicaciones u WHERE u.UbicacionID = r.UbicacionID) "
                + "ELSE r.Nombre END AS Nombre "
                + "FROM rutas r WHERE r.AreaID = ? AND r.SectorID = ? AND r.Fichero = ? ORDER BY r.RutaID",
                areaId, sectorId, fichero);
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n");
        sb.append("<name>").append(fichero).append("</name>\n");
        for (Map<String, Object> r : rutas) {
            String id = "ruta" + Seed.num(r, "RutaID");
            sb.append("<Style id=\"").append(id).append("\"><LineStyle><color>").append(Seed.str(r, "ColorLinea"))
                    .append("</color><width>").append(Seed.str(r, "Ancho")).append("</width></LineStyle>");
            if (!Seed.str(r, "ColorRelleno").isEmpty()) {
                sb.append("<PolyStyle><color>").append(Seed.str(r, "ColorRelleno")).append("</color></PolyStyle>");
            }
            sb.append("</Style>\n");
        }
        for (Map<String, Object> r : rutas) {
            String coords = Seed.str(r, "Coordenadas").trim();
            sb.append("<Placemark><name>").append(escape(Seed.str(r, "Nombre"))).append("</name><styleUrl>#ruta")
                    .append(Seed.num(r, "RutaID")).append("</styleUrl>");
            if ("poligono".equals(Seed.str(r, "Tipo"))) {
                sb.append("<Polygon><outerBoundaryIs><LinearRing><coordinates>").append(coords)
                        .append("</coordinates></LinearRing></outerBoundaryIs></Polygon>");
            } else {
                sb.append("<LineString><coordinates>").append(coords).append("</coordinates></LineString>");
            }
            sb.append("</Placemark>\n");
        }
        sb.append("</Document>\n</kml>\n");
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
