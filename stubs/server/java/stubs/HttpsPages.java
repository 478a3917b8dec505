/*
 * Stand-in for the two outside pages that the app's start reaches (stubs/, not part of the app):
 * https://www.google.com, read as a connection check, and the store's page of an app, which shows
 * the version that applications.tsv publishes for it where AppVersionChecker reads it (the seventh
 * element of class htlgb). It listens on 127.0.0.1:443; the hosts file and the trust store that
 * the build makes send those names here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpsPages {

    private final HttpsServer mServer;
    private final List<Map<String, String>> mApplications;

    /** Serves the pages with the key in the PKCS12 file named by the stubs.keystore property. */
    public HttpsPages(List<Map<String, String>> applications) throws Exception {
        mApplications = applications;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stub-tls.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        String page = "<html><body>Search</body></html>";
        if (path.equals("/store/apps/details")) {
            String id = query == null ? "" : query.replaceAll("(^|.*&)id=([^&]*).*", "$2");
            String version = mApplications.stream().filter(a -> a.get("Aplicacion").equals(id))
                    .map(a -> a.get("UltimaVersion")).findFirst().orElse(null);
            if (version == null) {
                status = 404;
                page = "<html><body>Not found</body></html>";
            } else {
                String[] labels = {"Updated", "Size", "Installs", "Content rating", "Offered by", "Developer", "Current Version"};
                StringBuilder details = new StringBuilder("<html><body><h1>" + id + "</h1>");
                for (String label : labels)
                    details.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(label).append("</div><span class=\"htlgb\">")
                            .append(label.equals("Current Version") ? version : "-").append("</span></div>");
                page = details.append("</body></html>").toString();
            }
        } else if (!path.equals("/")) {
            status = 404;
        }
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
