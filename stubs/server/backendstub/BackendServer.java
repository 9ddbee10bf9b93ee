// Stand-in for the company's REST server (not the real one): an HTTPS server on 127.0.0.1:443 that
// keeps the Store (seeded from stubs/server/seed.json) and a log of every form it received. Every
// POST to a path ending in ".rest.php" is answered by the Store from its `rest` field; GET
// /WMS/admin/img/productos/<name> and /wms/admin/img/publicidad/<name> (any case) serve the seeded
// images under stubs/server/img/ and the banners uploaded by addClientes.
package backendstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class BackendServer {
    private static final String PRODUCTOS = "/wms/admin/img/productos/", PUBLICIDAD = "/wms/admin/img/publicidad/";
    private static BackendServer instance;

    private final Path seed = Path.of(System.getProperty("backend.seed", "stubs/server/seed.json"));
    private final Path img = seed.toAbsolutePath().getParent().resolve("img");
    private final Store store = new Store();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    /** Starts the server once per class loader (HTTPS on 127.0.0.1:443) and returns it. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            BackendServer s = new BackendServer();
            s.reset();
            s.listen();
            instance = s;
        }
        return instance;
    }

    /** Reloads the store from the seed file and forgets uploaded banners and the request log. */
    public void reset() {
        try {
            store.load(seed);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load seed " + seed.toAbsolutePath(), e);
        }
        requests.clear();
    }

    public List<Map<String, String>> users() { return store.users; }
    public List<Map<String, String>> sucursales() { return store.sucursales; }
    public List<Map<String, String>> categorias() { return store.categorias; }
    public List<Map<String, String>> productos() { return store.productos; }
    /** Order rows as stored: one per unit. */
    public List<Map<String, String>> pedidos() { return store.pedidos; }
    /** Branch id (idpublicidad) → product id → {valor, peso}. */
    public Map<String, Map<String, Map<String, String>>> listasDePrecios() { return store.listasDePrecios; }
    public Map<String, String> config() { return store.config; }
    /** Every form received on a *.rest.php path (including its `rest` field), in arrival order. */
    public List<Map<String, String>> requests() { return requests; }
    /** An uploaded banner's bytes, or null. */
    public byte[] image(String name) { return store.banners.get(name); }

    private void listen() {
        try {
            char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(System.getProperty("backend.keystore", "target/tls/backend.p12")))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", this::handle);
            // The dispatcher thread takes its daemon flag from the thread that starts it: start it
            // from a daemon thread so the server never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), lower = path.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".rest.php")) {
                rest(ex);
            } else if (lower.startsWith(PRODUCTOS) || lower.startsWith(PUBLICIDAD)) {
                boolean publicidad = lower.startsWith(PUBLICIDAD);
                String name = path.substring((publicidad ? PUBLICIDAD : PRODUCTOS).length());
                byte[] data = publicidad ? store.banners.get(name) : null;
                Path file = img.resolve(publicidad ? "publicidad" : "productos").resolve(name);
                if (data == null && !name.contains("/") && !name.contains("\\") && Files.isRegularFile(file)) {
                    data = Files.readAllBytes(file);
                }
                if (data == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(data), data);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void rest(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        requests.add(Collections.unmodifiableMap(form));
        int status = 200;
        Object reply;
        try {
            reply = store.answer(form);
            if (reply == null) {
                status = 400;
                reply = Store.fail("acción desconocida");
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"success\":\"false\",\"msj\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
