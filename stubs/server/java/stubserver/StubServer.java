/*
 * Stand-in of the app's HTTP server, which can't be had: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that answers the app's ACApi calls from its own data
 * (stubs/server/resources/stubserver/*.json) and from the requests. Each area registers its
 * routes in a class of its own (LoginRoutes, ImRoutes, ContactRoutes, EcgRoutes, PluginRoutes,
 * ProfileRoutes).
 *
 * Run alone: java -cp target/test-classes:<gson.jar> stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** Answers the request with an HTTP error code and msg as plain text. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class Request {
        public final String path;
        public final String method;
        public final byte[] body;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();

        Request(String path, String method, byte[] body) {
            this.path = path;
            this.method = method;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The bytes of a multipart file part, or null. */
        public byte[] file(String name) {
            return files.get(name);
        }

        public String require(String name) {
            String value = params.get(name);
            if (value == null) {
                throw new Fail(400, "missing " + name);
            }
            return value;
        }
    }

    private static final Gson GSON = new Gson();
    private final HttpServer http;
    public final ServerData data = new ServerData();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        LoginRoutes.register(s);
        ImRoutes.register(s);
        ContactRoutes.register(s);
        EcgRoutes.register(s);
        PluginRoutes.register(s);
        ProfileRoutes.register(s);
        Handler image = new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                return picture(r.path);
            }
        };
        s.route("/avatar/", image);
        s.route("/attachment/", image);
        s.route("/addons/", image);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("stub server at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, final Handler handler) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex, handler);
            }
        });
    }

    private void answer(HttpExchange ex, Handler handler) throws IOException {
        int code = 200;
        Object result;
        try {
            Request r = new Request(ex.getRequestURI().getPath(), ex.getRequestMethod(),
                    readAll(ex.getRequestBody()));
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(r, type.substring(type.indexOf("boundary=") + 9));
            }
            result = handler.handle(r);
        } catch (Fail f) {
            code = f.code;
            result = f.getMessage();
        } catch (Exception e) {
            code = 500;
            result = String.valueOf(e);
        }
        byte[] out;
        String contentType;
        if (result instanceof byte[]) {
            out = (byte[]) result;
            contentType = "application/octet-stream";
        } else if (result instanceof File) {
            out = Files.readAllBytes(((File) result).toPath());
            contentType = "application/octet-stream";
        } else if (result instanceof JsonElement) {
            out = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        } else {
            out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        // No kept-alive connections: a test's client never reuses one of a server already stopped.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The pictures the server serves (avatars, attachments): a PNG of one colour, made from the path. */
    static byte[] picture(String path) throws IOException {
        java.awt.image.BufferedImage img =
                new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart body into text params and file parts (bytes kept exact). */
    private static void parseMultipart(Request r, String boundary) {
        byte[] body = r.body;
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, mark, 0);
        while (pos >= 0) {
            int headStart = pos + mark.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, mark, headStart);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (head.contains("filename=")) {
                r.files.put(name, value);
            } else {
                r.params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
