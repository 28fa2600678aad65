// Stub server standing in for the app's web services (config, channel list, updates, horoscope
// pages, stream pages, logos). Written for this project. It answers by host and path from the data
// files in stubs/data (on the class path under stubdata/); an unknown path answers 404. The app's
// URLs stay as written: the test JVM's hosts file (stubs/hosts) names this machine for their hosts,
// and the server listens on their port, 80.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class StubServer {
    private static HttpServer server;
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static volatile CountDownLatch gate = new CountDownLatch(0);

    private StubServer() {
    }

    /** Starts the server on the loopback address's HTTP port, once. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    /** Answers url ("http://host/path", no query) with this status and body instead of its file. */
    public static void answer(String url, int status, String body) {
        answers.put(url, new Answer(status, body.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Holds every answer until release(), as a network slower than the app's first frame would:
     * a screen that fetches in onCreate gets its answer after its views are laid out.
     */
    public static void hold() {
        gate = new CountDownLatch(1);
    }

    public static void release() {
        gate.countDown();
    }

    /** Drops the answers set by answer() and the recorded requests. */
    public static void reset() {
        answers.clear();
        release();
        synchronized (requests) {
            requests.clear();
        }
    }

    /** The requests served so far, each as "http://host/path User-Agent Referer". */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            gate.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String url = "http://" + host + uri.getPath();
        synchronized (requests) {
            requests.add(url + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " " + exchange.getRequestHeaders().getFirst("Referer"));
        }
        Answer answer = answers.get(url);
        if (answer == null) {
            byte[] file = read("stubdata/" + host + uri.getPath());
            answer = file != null ? new Answer(200, file) : new Answer(404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(uri.getPath()));
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private record Answer(int status, byte[] body) {
    }

    private static byte[] read(String resource) throws IOException {
        if (resource.endsWith("/")) {
            return null;
        }
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/json; charset=utf-8";
    }
}
