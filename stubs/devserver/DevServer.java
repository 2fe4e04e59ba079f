/*
 * Stands in for the HTTPS hosts that the app fetches from and these machines cannot reach: the map
 * tile servers of domain/MapBasemap.kt, the sensor lists of data/SensorList.kt, the update note and
 * package of data/AppUpdateClient.kt, and the stock catalog file in the project's own repository.
 * It serves files/<host>/<path> as they are, choosing the folder by the request's Host header, and
 * answers ETag and If-None-Match as a real server does (data/FlockFiles.kt sends its saved e-tag).
 * A run reaches it by a hosts file and a trust store (see README); no URL in the code changes.
 * Plain JDK, so `java stubs/devserver/DevServer.java` starts it without a build.
 */
package devserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** An HTTPS server of static files, one folder per host name. */
public final class DevServer {
    /** Password of the key store and trust store that the build makes with keytool. */
    public static final String PASSWORD = "devserver";

    private DevServer() {
    }

    /**
     * Serves [files] on [address] with the key in the PKCS12 [keyStore], on daemon worker threads;
     * returns the running server.
     */
    public static HttpsServer start(Path files, Path keyStore, InetSocketAddress address) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        Path root = files.toAbsolutePath().normalize();
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> serve(root, exchange));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "devserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /** Answers one GET or HEAD: 200 with the file, 304 when If-None-Match holds its e-tag, else 4xx. */
    private static void serve(Path root, HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            // The Host header without a port picks the folder; a name that is not one plain
            // folder under the root, or a path that leaves it, finds nothing.
            String host = Objects.toString(exchange.getRequestHeaders().getFirst("Host"), "")
                .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Path site = root.resolve(host).normalize();
            Path file = site.resolve("." + exchange.getRequestURI().getPath()).normalize();
            if (host.isEmpty() || !root.equals(site.getParent()) || !file.startsWith(site) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String etag = "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body), 0, 12) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            if (matches(exchange.getRequestHeaders().getFirst("If-None-Match"), etag)) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            if (type == null) type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            if (method.equals("HEAD")) {
                // A HEAD answer tells the length that a GET would send, and sends no body.
                exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Whether an If-None-Match value names [etag]: "*", or one of its tags compared weakly (RFC 9110). */
    private static boolean matches(String ifNoneMatch, String etag) {
        if (ifNoneMatch == null) return false;
        for (String tag : ifNoneMatch.split(",")) {
            String t = tag.trim();
            if (t.equals("*") || t.replaceFirst("^W/", "").equals(etag)) return true;
        }
        return false;
    }

    /** Starts the server: `DevServer [files folder] [key store] [port]`, run from the project's root. */
    public static void main(String[] args) throws Exception {
        Path files = Path.of(args.length > 0 ? args[0] : "stubs/devserver/files");
        Path keyStore = Path.of(args.length > 1 ? args[1] : "target/devserver/server.p12");
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        start(files, keyStore, new InetSocketAddress("127.0.0.1", port));
        System.out.println("devserver: serving " + files + " on https://127.0.0.1:" + port);
        // The worker threads are daemons; the main thread keeps the process up.
        Thread.currentThread().join();
    }
}
