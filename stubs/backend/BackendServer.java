// Stand-in for the app's backend: a small HTTP server on this machine that answers the app's requests from its own state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the paths named by the app's url_* strings (see src/main/res/values/strings_api.xml), the upload path
 * /upload, stored and placeholder pictures at /files/NAME (also where it hands back the addresses that the app gives
 * its uploads on its own hosts), plain web pages at /page/NAME and appraisal share pages at /share/validate/ID.
 * Every API answer is one line of JSON with HTTP 200; a refused request answers
 * {"error":"..."}, with "errorcode":100 when the request's sign is missing or wrong (a refused upload gets 401).
 *
 * Run it with: java -cp target/classes:GSON_JAR backend.BackendServer [port] (port 18080 by default).
 * Tests call BackendServer.start(18080) and read what it holds through get().state().
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 18080;

    /**
     * Under Robolectric each sandbox loads this class again, so the server bound to the port is also kept in the
     * system properties: a start from another class loader stops that one and binds its own.
     */
    private static final String RUNNING_KEY = "backend.BackendServer.running";

    private static BackendServer sRunning;

    private final int mPort;
    private final Api mApi;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private State mState;
    private HttpServer mHttp;

    private BackendServer(int port) {
        mPort = port;
        mState = State.load();
        mApi = new Api();
    }

    /** Starts the server on the port, or returns the one this JVM already runs. */
    public static synchronized BackendServer start(int port) {
        if (sRunning == null) {
            sRunning = new BackendServer(port);
        }
        if (sRunning.mHttp == null || System.getProperties().get(RUNNING_KEY) != sRunning.mHttp) {
            Object other = System.getProperties().get(RUNNING_KEY);
            if (other instanceof HttpServer) {
                ((HttpServer) other).stop(0);
            }
            sRunning.bind();
        }
        return sRunning;
    }

    /** The running server, or null before start. */
    public static synchronized BackendServer get() {
        return sRunning;
    }

    /** What the server holds. Lock it (synchronized (state)) while a request may run. */
    public State state() {
        synchronized (this) {
            return mState;
        }
    }

    /** The last sign-up or reset code sent to this phone number and not used yet, or null. */
    public String lastAuthCode(String phone) {
        State state = state();
        synchronized (state) {
            return state.authCodes.get(phone);
        }
    }

    /** Drops everything the server learnt and reads the seed again. */
    public void reset() {
        State fresh = State.load();
        synchronized (this) {
            mState = fresh;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("[backend] listening on http://localhost:" + port);
        new CountDownLatch(1).await();
    }

    private void bind() {
        final HttpServer[] made = new HttpServer[1];
        final Exception[] failed = new Exception[1];
        // The server's dispatcher thread takes the daemon flag of the thread that starts it, so a test JVM can end.
        Thread starter = new Thread(() -> {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(mPort), 0);
                ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "backend-request");
                    thread.setDaemon(true);
                    return thread;
                });
                http.setExecutor(pool);
                http.createContext("/", this::handle);
                http.start();
                made[0] = http;
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (made[0] == null) {
            throw new IllegalStateException("backend: cannot listen on port " + mPort, failed[0]);
        }
        mHttp = made[0];
        System.getProperties().put(RUNNING_KEY, mHttp);
    }

    /** One request as the handlers see it. */
    static class Request {
        String path;
        /** http://host:port as the client named it, for the absolute picture and page URLs. */
        String base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        /** A query or form value, "" when absent. */
        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A refused request: answered as {"error":message} plus errorcode when it is not 0. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int code;

        ApiError(String message) {
            this(message, 0);
        }

        ApiError(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            State state = state();
            byte[] body;
            String type;
            int status = 200;
            if (request.path.startsWith("/files/")) {
                byte[] file = mApi.file(state, request.path.substring("/files/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                body = file;
                type = imageType(file);
            } else if (request.path.startsWith("/page/") || request.path.startsWith("/share/")) {
                String html;
                synchronized (state) {
                    html = mApi.page(state, request);
                }
                if (html == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                body = html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                JsonObject answer;
                try {
                    synchronized (state) {
                        answer = mApi.answer(state, request);
                    }
                    if (answer == null) {
                        send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                } catch (ApiError e) {
                    answer = new JsonObject();
                    answer.addProperty("error", e.getMessage());
                    if (e.code != 0) {
                        answer.addProperty("errorcode", e.code);
                    }
                    // the upload client reads the status; the app's own requests need 200 to see the error text
                    if ("/upload".equals(request.path)) {
                        status = 401;
                    }
                }
                body = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            send(exchange, status, type, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static String imageType(byte[] file) {
        if (file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
            return "image/png";
        }
        if (file.length > 1 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getRawPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + exchange.getLocalAddress().getPort();
        }
        request.base = "http://" + host;
        decodePairs(utf8(exchange.getRequestURI().getRawQuery()), request.params);

        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            Multipart.parse(body, contentType, request.params, request.files);
        } else if (body.length > 0) {
            decodePairs(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    /** The server reads the request line as Latin-1; raw UTF-8 bytes in the query are turned back into text. */
    private static String utf8(String raw) {
        if (raw == null) {
            return "";
        }
        for (int i = 0; i < raw.length(); i++) {
            if (raw.charAt(i) > 0x7f) {
                return new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return raw;
    }

    private static void decodePairs(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // a bare '%' that starts no escape is kept as sent
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
