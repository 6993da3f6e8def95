/*
 * Stand-in for the EPFO lookup service (android.epfoservices.com), which can't be had here: an
 * HTTPS server on this machine that serves the members of members.tsv, found by UAN and mobile
 * together, as the table of label and value cells that the app reads. An unknown UAN, or a
 * mobile that isn't the member's, gets a page without the UAN. The hosts file and trust store
 * that point the name here are made by the build (see pom.xml).
 */
package epfo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EpfoServer {
    private static final String[] LABELS = {"UAN", "Member Id", "Name", "Date of Birth", "Aadhaar",
            "Bank", "PAN", "Last Detail", "Balance"};

    /** Starts on 127.0.0.1:443 with the PKCS12 key at keyPath (password epfostub). */
    public static HttpsServer start(String keyPath, String membersPath) throws Exception {
        List<String> members = Files.readAllLines(Paths.get(membersPath), StandardCharsets.UTF_8);
        char[] password = "epfostub".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyPath)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/epfoapp/uan", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            StringBuilder page = new StringBuilder("<html><body>");
            String[] member = find(members, query.get("uanid"), query.get("mbil"));
            if (member == null) {
                page.append("<p>No member found for these details.</p>");
            } else {
                page.append("<table>");
                for (int i = 0; i < LABELS.length; i++) {
                    // The UAN's row, then the member's fields after the mobile.
                    String value = member[i == 0 ? 0 : i + 1];
                    page.append("<tr><td>").append(LABELS[i]).append("</td><td>").append(value).append("</td></tr>");
                }
                page.append("</table>");
            }
            byte[] body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String[] find(List<String> members, String uan, String mobile) {
        for (String line : members) {
            String[] member = line.split("\t");
            if (!line.startsWith("#") && member[0].equals(uan) && member[1].equals(mobile)) {
                return member;
            }
        }
        return null;
    }

    /** For a run: java -cp target/test-classes epfo.EpfoServer target/epfo.p12 stubs/server/epfo/members.tsv */
    public static void main(String[] args) throws Exception {
        start(args[0], args[1]);
        System.out.println("EPFO stand-in serving on https://127.0.0.1:443/epfoapp/uan");
    }
}
