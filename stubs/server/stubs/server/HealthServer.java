// Stand-in for the health-data server (and the other servers that speak its envelope): POST
// {"reqHead":{...,"functionId":"X"},"body":{args}} or an upload (head fields and args as HTTP
// headers, multipart part "file") is answered {"respHead":{"respCode","respMsg"},"body":...} by the
// handler registered for X with on(); paths registered with onPath() get the handler's reply as is.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class HealthServer {

    /** Returns the reply body (a JsonElement, String or any object Gson serialises), or throws Fail. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static final Gson GSON = new Gson();
    private static final byte[] CRLF2 = "\r\n\r\n".getBytes(UTF_8);

    public final Store store = new Store();
    private final Map<String, Handler> ids = new ConcurrentHashMap<>(), paths = new ConcurrentHashMap<>();
    private HttpServer http;
    private File uploads;

    public HealthServer on(String functionId, Handler h) {
        ids.put(functionId, h);
        return this;
    }

    /** path as the URL has it, e.g. "/fileService/uploadfile"; a String or byte[] reply is sent unchanged. */
    public HealthServer onPath(String path, Handler h) {
        paths.put(path, h);
        return this;
    }

    /** Starts once; threads are daemons. The JDK binds with SO_REUSEADDR on by default on Linux. */
    public synchronized HealthServer start(String host, int port) throws IOException {
        return start(host, port, null);
    }

    /** As start(host, port), over HTTPS with the key of tls when it is given. */
    public synchronized HealthServer start(String host, int port, SSLContext tls) throws IOException {
        if (http == null) {
            uploads = Files.createTempDirectory("stub-uploads").toFile();
            http = tls == null ? HttpServer.create(new InetSocketAddress(host, port), 0)
                    : HttpsServer.create(new InetSocketAddress(host, port), 0);
            if (tls != null) {
                ((HttpsServer) http).setHttpsConfigurator(new HttpsConfigurator(tls));
            }
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread t = new Thread(http::start);
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    private void serve(HttpExchange x) throws IOException {
        int status = 200;
        String out;
        byte[] b = null;
        try {
            Req r = read(x);
            Handler raw = paths.get(r.path);
            if (raw != null) {
                Object o = raw.handle(r);
                b = o instanceof byte[] ? (byte[]) o : null;
                out = o instanceof String ? (String) o : GSON.toJson(o);
            } else {
                out = envelope(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e);
        }
        b = b != null && status == 200 ? b : out.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", (out.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private String envelope(Req r) {
        String code = "0000", msg = "";
        JsonElement body = null;
        try {
            Handler h = r.functionId == null ? null : ids.get(r.functionId);
            if (h == null) {
                throw new Fail("9999", "unknown functionId " + r.functionId + " at " + r.path);
            }
            body = GSON.toJsonTree(h.handle(r));
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            code = "9999";
            msg = String.valueOf(e);
        }
        JsonObject head = new JsonObject(), o = new JsonObject();
        head.addProperty("respCode", code);
        head.addProperty("respMsg", msg);
        o.add("respHead", head);
        if (body != null) {
            o.add("body", body);
        }
        return o.toString();
    }

    private Req read(HttpExchange x) throws IOException {
        byte[] in = x.getRequestBody().readAllBytes();
        Map<String, String> params = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), params);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String fid = x.getRequestHeaders().getFirst("functionId"), fileName = null;
        JsonObject body = new JsonObject();
        byte[] bytes = null;
        File file = null;
        if (type.startsWith("multipart/")) {
            // Parts are split on CRLF--boundary; a part without the blank line after its headers
            // is malformed and fails the request.
            byte[] all = ("\r\n" + new String(in, ISO_8859_1)).getBytes(ISO_8859_1);
            byte[] d = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")).getBytes(UTF_8);
            for (int i = indexOf(all, d, 0), e; i >= 0; i = e) {
                int s = i + d.length, h = indexOf(all, CRLF2, s);
                if ((e = indexOf(all, d, s)) < 0) {
                    break;
                }
                if (h < 0 || h > e) {
                    throw new IOException("multipart part without headers");
                }
                String heads = new String(all, s, h - s, UTF_8), name = attr(heads, "name"), fn = attr(heads, "filename");
                byte[] data = Arrays.copyOfRange(all, h + 4, e);
                if (fn != null && file == null) {
                    fileName = fn;
                    bytes = data;
                    file = File.createTempFile("upl", "-" + fn.replaceAll("[^\\w.-]", "_"), uploads);
                    Files.write(file.toPath(), data);
                } else if (fn == null && name != null) {
                    params.put(name, new String(data, UTF_8));
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(in, UTF_8), params);
        } else if (in.length > 0) {
            JsonElement j = JsonParser.parseString(new String(in, UTF_8));
            if (j.isJsonObject() && j.getAsJsonObject().has("reqHead")) {
                JsonObject o = j.getAsJsonObject();
                JsonElement f = o.getAsJsonObject("reqHead").get("functionId");
                fid = f == null || f.isJsonNull() ? null : f.getAsString();
                j = o.get("body");
            }
            if (j != null && j.isJsonObject()) {
                body = j.getAsJsonObject();
            }
        }
        // A path starting with "//" (the portal's not-certified page) parses as an authority: kept as the path.
        URI u = x.getRequestURI();
        String path = u.getRawAuthority() == null ? u.getPath() : "//" + u.getRawAuthority() + u.getPath();
        return new Req(path, fid, body, params, x.getRequestHeaders(), fileName, bytes, file);
    }

    private static void form(String s, Map<String, String> into) {
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
    }

    private static String attr(String heads, String key) {
        Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(heads);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int i = from; i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) {
                if (a[i + j] != n[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
