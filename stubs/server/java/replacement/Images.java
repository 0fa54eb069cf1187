// Replacement for the app's web services, not the real server: plain placeholder PNG images,
// written by hand (no AWT): a solid colour for photos, banners and tutorial slides, and one solid
// shape on a transparent square for the icons the packages carry. A ".wav" path (the audio
// guides) gets a short placeholder tone instead.
package replacement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Images {

    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() {
    }

    /** GET of any path on an image host: one solid colour chosen from the host and path. */
    static void handle(Request r) throws IOException {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            r.sendText(405, "text/plain", "GET only");
            return;
        }
        if (r.path.endsWith(".wav")) {
            r.send(200, "audio/wav", tone(3));
            return;
        }
        boolean tutorial = r.host.startsWith("www.tutorial-host.");
        int w = tutorial ? 270 : 160;
        int h = tutorial ? 480 : 120;
        int rgb = colourOf(r.host + r.path);
        r.send(200, "image/png", solid(w, h, rgb));
    }

    /** A 440 Hz tone of some seconds: 8 kHz mono 16-bit PCM in a WAV file. */
    static byte[] tone(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return b.array();
    }

    /** A stable, not too dark colour for a text. */
    static int colourOf(String text) {
        int hash = text.hashCode();
        float hue = ((hash >>> 8) % 360 + 360) % 360;
        return hsv(hue, 0.55f, 0.85f);
    }

    static byte[] solid(int w, int h, int rgb) {
        return CACHE.computeIfAbsent("solid:" + w + "x" + h + ":" + rgb, k -> {
            int[] argb = new int[w * h];
            java.util.Arrays.fill(argb, 0xff000000 | rgb);
            return png(w, h, argb);
        });
    }

    /** 64x64 icon: one filled shape (circulo, cuadrado, triangulo, rombo, estrella) in colour "#RRGGBB". */
    static byte[] icon(String shape, String colour) {
        String key = "icon:" + shape + ":" + colour;
        return CACHE.computeIfAbsent(key, k -> {
            int size = 64;
            int rgb = Integer.parseInt(colour.replace("#", ""), 16);
            int[] argb = new int[size * size];
            double c = (size - 1) / 2.0;
            double[][] poly = polygon(shape.toLowerCase(Locale.ROOT), c, size * 0.46);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    double px = x + 0.5, py = y + 0.5;
                    boolean in;
                    if (poly == null) {
                        double dx = px - size / 2.0, dy = py - size / 2.0;
                        in = dx * dx + dy * dy <= (size * 0.46) * (size * 0.46);
                    } else {
                        in = inside(poly, px, py);
                    }
                    argb[y * size + x] = in ? (0xff000000 | rgb) : 0;
                }
            }
            return png(size, size, argb);
        });
    }

    private static double[][] polygon(String shape, double c, double r) {
        double cx = c + 0.5, cy = c + 0.5;
        switch (shape) {
            case "cuadrado":
                return new double[][]{{cx - r, cy - r}, {cx + r, cy - r}, {cx + r, cy + r}, {cx - r, cy + r}};
            case "triangulo":
                return new double[][]{{cx, cy - r}, {cx + r, cy + r * 0.8}, {cx - r, cy + r * 0.8}};
            case "rombo":
                return new double[][]{{cx, cy - r}, {cx + r, cy}, {cx, cy + r}, {cx - r, cy}};
            case "estrella": {
                double[][] p = new double[10][];
                for (int i = 0; i < 10; i++) {
                    double rad = (i % 2 == 0) ? r : r * 0.45;
                    double a = -Math.PI / 2 + i * Math.PI / 5;
                    p[i] = new double[]{cx + rad * Math.cos(a), cy + rad * Math.sin(a)};
                }
                return p;
            }
            default:
                return null; // circulo
        }
    }

    private static boolean inside(double[][] p, double x, double y) {
        boolean in = false;
        for (int i = 0, j = p.length - 1; i < p.length; j = i++) {
            if ((p[i][1] > y) != (p[j][1] > y)
                    && x < (p[j][0] - p[i][0]) * (y - p[i][1]) / (p[j][1] - p[i][1]) + p[i][0]) {
                in = !in;
            }
        }
        return in;
    }

    private static int hsv(float h, float s, float v) {
        float c = v * s;
        float x = c * (1 - Math.abs((h / 60f) % 2 - 1));
        float m = v - c;
        float r, g, b;
        if (h < 60) { r = c; g = x; b = 0; }
        else if (h < 120) { r = x; g = c; b = 0; }
        else if (h < 180) { r = 0; g = c; b = x; }
        else if (h < 240) { r = 0; g = x; b = c; }
        else if (h < 300) { r = x; g = 0; b = c; }
        else { r = c; g = 0; b = x; }
        return (Math.round((r + m) * 255) << 16) | (Math.round((g + m) * 255) << 8) | Math.round((b + m) * 255);
    }

    /** RGBA PNG, 8 bits per channel, no filtering. */
    static byte[] png(int w, int h, int[] argb) {
        byte[] raw = new byte[h * (1 + w * 4)];
        int o = 0;
        for (int y = 0; y < h; y++) {
            raw[o++] = 0;
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x];
                raw[o++] = (byte) (p >> 16);
                raw[o++] = (byte) (p >> 8);
                raw[o++] = (byte) p;
                raw[o++] = (byte) (p >>> 24);
            }
        }
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            int n = d.deflate(buf);
            z.write(buf, 0, n);
        }
        d.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;   // bit depth
        ihdr[9] = 6;   // RGBA
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
