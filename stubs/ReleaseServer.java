// Stand-in for the GitHub releases API, for trying the updater on this machine.
// Run: java stubs/ReleaseServer.java FOLDER PORT
// GET /repos/<owner>/<repo>/releases/latest lists the files in FOLDER as the release's assets,
// and each asset's browser_download_url (/assets/<name> on this server) answers that file's bytes.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;
import java.util.stream.Stream;

public class ReleaseServer {

    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args[0]);
        String base = "http://localhost:" + args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.createContext("/repos/", exchange -> {
            if (!exchange.getRequestURI().getPath().matches("/repos/[^/]+/[^/]+/releases/latest")) {
                reply(exchange, null);
                return;
            }
            // GitHub's real response also has tag_name and more fields per asset; this gives only
            // name and browser_download_url.
            StringJoiner assets = new StringJoiner(",", "{\"assets\":[", "]}");
            try (Stream<Path> files = Files.list(folder)) {
                files.filter(Files::isRegularFile).map(file -> file.getFileName().toString()).sorted().forEach(name ->
                        assets.add("{\"name\":\"" + name + "\",\"browser_download_url\":\"" + base + "/assets/"
                                + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") + "\"}"));
            }
            reply(exchange, assets.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/assets/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/assets/".length()));
            reply(exchange, Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
        });
        server.start();
        System.out.println("Release server on " + base + ", serving " + folder.toAbsolutePath());
    }

    // Answers the body, or 404 when there is none
    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
