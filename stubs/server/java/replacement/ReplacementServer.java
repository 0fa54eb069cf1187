// Replacement for the app's web services, not the real server: an HTTP server on 127.0.0.1 that
// the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so the app keeps its own host
// names and addresses and no traffic leaves the machine. It tells the hosts apart by the absolute
// request URI (or the Host header) and answers from a small fictional seed (seed.sql):
//   www.cityguide.example /mdownload.php           -> MainApi (Actions)
//   www.downloads.example /download.php            -> Downloads (sync, package list, zips)
//   203.0.113.1, 203.0.113.10 /index.php/advertisementapi/{get,sendStat} -> Ads
//   www.feeds.example                              -> Feeds (the seed's RSS feeds)
//   image hosts (photos, event and offer images, ad banners, tutorial slides) -> Images
// Any other host gets 404.
package replacement;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    static final String MAIN_HOST = "www.cityguide.example";
    static final String DOWNLOAD_HOST = "www.downloads.example";
    static final Set<String> ADS_HOSTS = Set.of("203.0.113.1", "203.0.113.10");
    static final String FEEDS_HOST = "www.feeds.example";
    static final Set<String> IMAGE_HOSTS = Set.of(
            "www.vive-app.example",      // UtilImagen.URL_IMG thumbnails, online gallery, ad banners
            "www.media-host.example",    // offline gallery (GestorImagenes)
            "www.agenda-app.example",    // event images (DescargaEventosBy)
            "www.travel-guide.example",  // offer images (OfertasAdapter)
            "www.tutorial-host.example"  // tutorial slides (SplashActivity)
    );

    private final HttpServer http;
    private final ExecutorService executor;
    private final Seed seed;
    private final MainApi mainApi;
    private final Downloads downloads;
    private final Ads ads;
    private final Feeds feeds;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final int port;
    private boolean proxySet;

    private ReplacementServer() throws IOException {
        seed = new Seed();
        Packages packages = new Packages(seed);
        mainApi = new MainApi(seed);
        downloads = new Downloads(seed, packages);
        ads = new Ads(seed);
        feeds = new Feeds(seed);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            Request r = null;
            String line = ex.getRequestMethod() + " " + ex.getRequestURI();
            try {
                r = new Request(ex);
                line = r.method + " " + r.host + r.path;
                dispatch(r);
                line += " -> " + ex.getResponseCode();
            } catch (Request.Failure f) {
                line += " -> " + f.status + " " + f.getMessage();
                fail(ex, r, f.status, f.getMessage());
            } catch (Exception e) {
                line += " -> 500 " + e;
                fail(ex, r, 500, String.valueOf(e));
            } finally {
                log.add(line);
                if (Boolean.getBoolean("replacement.verbose")) {
                    System.out.println("[replacement] " + line);
                }
                ex.close();
            }
        });
        http.setExecutor(executor);
        http.start();
        port = http.getAddress().getPort();
    }

    private static void fail(com.sun.net.httpserver.HttpExchange ex, Request r, int status, String message) {
        try {
            if (r != null) {
                r.sendText(status, "text/plain; charset=utf-8", message == null ? "" : message);
            } else {
                ex.sendResponseHeaders(status, -1);
            }
        } catch (IOException | RuntimeException ignored) {
            // headers already sent or the client went away
        }
    }

    private void dispatch(Request r) throws Exception {
        if (MAIN_HOST.equals(r.host) && "/mdownload.php".equals(r.path)) {
            mainApi.handle(r);
        } else if (DOWNLOAD_HOST.equals(r.host) && "/download.php".equals(r.path)) {
            downloads.handle(r);
        } else if (ADS_HOSTS.contains(r.host) && r.path.startsWith("/index.php/advertisementapi/")) {
            ads.handle(r);
        } else if (FEEDS_HOST.equals(r.host)) {
            feeds.handle(r);
        } else if (IMAGE_HOSTS.contains(r.host)) {
            Images.handle(r);
        } else {
            throw new Request.Failure(404, "not served here: " + r.host + r.path);
        }
    }

    // ------------------------------------------------------------------------------ public

    /** Starts a server on 127.0.0.1 at a free port. */
    public static ReplacementServer start() throws IOException {
        return new ReplacementServer();
    }

    /**
     * Starts a server and makes it this JVM's HTTP proxy (http.proxyHost=127.0.0.1,
     * http.proxyPort=its port), so the app's HTTP calls reach it under their own host names.
     */
    public static ReplacementServer startAsProxy() throws IOException {
        ReplacementServer s = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        s.proxySet = true;
        return s;
    }

    public int getPort() {
        return port;
    }

    /** Stops the server; the proxy properties are cleared if they still point at it. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        seed.close();
        if (proxySet && String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Changes the seed while the server runs (e.g. publishes a new area): one SQL statement. */
    public void updateSeed(String sql, Object... args) throws java.sql.SQLException {
        seed.withConnection(c -> {
            try (java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) {
                    ps.setObject(i + 1, args[i]);
                }
                ps.executeUpdate();
            }
        });
    }

    /** "METHOD host/path -> status" of every request served so far. */
    public List<String> getRequestLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Ad statistics rows received by advertisementapi/sendStat. */
    public List<Map<String, Object>> getStatistics() {
        return ads.statistics();
    }
}
