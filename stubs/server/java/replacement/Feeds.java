// Replacement for the app's web services, not the real server: the RSS 2.0 feeds named by the
// seed's rss.Url (read by NoticiaActivity and BuscadorEmpleo), built from the seed's noticias rows.
package replacement;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Feeds {

    private final Seed seed;

    Feeds(Seed seed) {
        this.seed = seed;
    }

    void handle(Request r) throws IOException {
        String url = "http://" + r.host + r.path;
        Map<String, Object> rss = seed.row("SELECT * FROM rss WHERE Url = ?", url);
        if (rss == null) {
            throw new Request.Failure(404, "no feed " + url);
        }
        List<Map<String, Object>> items = seed.rows("SELECT * FROM noticias WHERE RssID = ? ORDER BY Fecha DESC",
                Seed.num(rss, "RssID"));
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        sb.append("<title>").append(Packages.escape(Seed.str(rss, "Name"))).append("</title>\n");
        sb.append("<link>http://www.guia.example/</link>\n");
        sb.append("<description>").append(Packages.escape(Seed.str(rss, "Name"))).append("</description>\n");
        for (Map<String, Object> it : items) {
            String pub;
            try {
                pub = out.format(in.parse(Seed.str(it, "Fecha")));
            } catch (ParseException e) {
                pub = out.format(new Date());
            }
            sb.append("<item><title>").append(Packages.escape(Seed.str(it, "Titulo"))).append("</title>")
                    .append("<link>").append(Packages.escape(Seed.str(it, "Enlace"))).append("</link>")
                    .append("<description>").append(Packages.escape(Seed.str(it, "Descripcion"))).append("</description>")
                    .append("<pubDate>").append(pub).append("</pubDate></item>\n");
        }
        sb.append("</channel>\n</rss>\n");
        r.sendText(200, "application/rss+xml; charset=utf-8", sb.toString());
    }
}
