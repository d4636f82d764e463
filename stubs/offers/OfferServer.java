/*
 * Stand-in for the exit screen's offer service, which can't be had here: a small HTTP server on
 * loopback. GET /apis/userapi.php answers {"DATA":[{"app_id":..,"app_name":..,"app_logo":..,
 * "package_name":..},..]} built from catalogue.txt, read on each request; /logos/NAME serves the
 * logo images in logos/ that the catalogue names.
 * Run from the project root: java stubs/offers/OfferServer.java PORT
 */
package offers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class OfferServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get("stubs/offers"));
    }

    /** Serves dir's catalogue.txt and logos/ on loopback; port 0 takes a free one. */
    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String logos = "http://127.0.0.1:" + server.getAddress().getPort() + "/logos/";
        server.createContext("/apis/userapi.php", exchange -> {
            StringBuilder json = new StringBuilder();
            for (String line : Files.readAllLines(dir.resolve("catalogue.txt"))) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                // app_id|app_name|logo file|package_name; an empty app_id is left out
                String[] f = line.split("\\|", -1);
                json.append(json.length() == 0 ? "{" : ",{");
                if (!f[0].isEmpty()) json.append("\"app_id\":").append(quote(f[0])).append(',');
                json.append("\"app_name\":").append(quote(f[1]))
                        .append(",\"app_logo\":").append(quote(logos + f[2]))
                        .append(",\"package_name\":").append(quote(f[3])).append('}');
            }
            respond(exchange, 200, "application/json", ("{\"DATA\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/logos/", exchange -> {
            Path logo = dir.resolve("logos").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(logo)) {
                respond(exchange, 200, "image/png", Files.readAllBytes(logo));
            } else {
                respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
