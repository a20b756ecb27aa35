// Stand-in for the sticker content server (www.stickers.example, www.stickerpacks.example and
// www.photo-editor.example): serves one folder of real files by path over http and https.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings (system properties): {@code contentserver.root} (the folder served, default
 * stubs/server/www), {@code contentserver.http.port} (80), {@code contentserver.https.port} (443),
 * {@code contentserver.keystore} and {@code contentserver.password} (the self-signed certificate the
 * build makes in target/server). The app's host names reach it through {@code -Djdk.net.hosts.file}.
 */
public final class ContentServer {
    private static HttpServer http;
    private static HttpsServer https;

    private ContentServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("content server on ports " + http.getAddress().getPort() + " and " + https.getAddress().getPort());
        Thread.currentThread().join();
    }

    /**
     * Starts both servers once per JVM (again after stop()); later calls do nothing. The mark is a
     * system property, since each Robolectric sandbox loads this class anew.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("contentserver.started") != null) {
            return;
        }
        File root = new File(System.getProperty("contentserver.root", "stubs/server/www")).getCanonicalFile();
        char[] password = System.getProperty("contentserver.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("contentserver.keystore", "target/server/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("contentserver.https.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> serve(root, exchange));
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("contentserver.http.port", 80)), 0);
        http.createContext("/", exchange -> serve(root, exchange));
        http.start();
        // Kept where stop() finds them from any sandbox's copy of this class.
        System.getProperties().put("contentserver.servers", new HttpServer[]{https, http});
        System.setProperty("contentserver.started", "true");
    }

    /**
     * Stops both servers, whichever sandbox started them, so the hosts refuse connections; the next
     * start() starts them again.
     */
    public static synchronized void stop() {
        Object servers = System.getProperties().remove("contentserver.servers");
        if (servers instanceof HttpServer[]) {
            for (HttpServer server : (HttpServer[]) servers) {
                server.stop(0);
            }
        }
        System.clearProperty("contentserver.started");
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(root.getPath() + File.separator);
        if (!found) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
