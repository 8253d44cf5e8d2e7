package fr.ixlefen.persoidentities.updater;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import fr.ixlefen.persoidentities.Main;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class UpdateCheckerTest {

    /**
     * APPDATA must be set, or Path.of fails before any test runs; the tests overwrite this real
     * file.
     */
    static final Path EXE = Path.of(System.getenv("APPDATA"), "PersoIdentitie", "PersoIdentities.exe");
    static HttpServer server;
    static String base;
    static int status;
    static String release = "";

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // status and release are read on each request, so a test sets them before triggering the
        // check.
        server.createContext("/latest", exchange -> reply(exchange, status, release));
        // Echoes the request path, so a download yields e.g. "new /files/PersoIdentities.exe".
        server.createContext("/files/", exchange -> reply(exchange, 200, "new " + exchange.getRequestURI()));
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("persoidentities.endpoint", base + "/latest");
        Files.createDirectories(EXE.getParent());
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static void reply(HttpExchange exchange, int code, String body) throws IOException {
        // The length counts chars, so bodies must stay ASCII for it to match the bytes written.
        exchange.sendResponseHeaders(code, body.length());
        exchange.getResponseBody().write(body.getBytes());
        exchange.close();
    }

    static String release(String... names) {
        return new Gson().toJson(Map.of("assets", Arrays.stream(names)
                .map(name -> Map.of("name", name, "browser_download_url", base + "/files/" + name)).toList()));
    }

    @Test
    void startDownloadsTheExeAsset() throws IOException {
        Files.writeString(EXE, "old");
        status = 200;
        release = release("PersoIdentities.exe", "notes.txt");
        Main.main(new String[0]);
        assertEquals("new /files/PersoIdentities.exe", Files.readString(EXE));
    }

    @Test
    void checkEndsWithoutDownload() throws IOException {
        String exeRelease = release("PersoIdentities.exe");
        Object[][] cases = {{500, exeRelease}, {200, "not json"}, {200, release("notes.txt")}, {404, exeRelease}};
        for (Object[] c : cases) {
            Files.writeString(EXE, "old");
            status = (int) c[0];
            release = (String) c[1];
            new UpdateChecker();
            assertEquals("old", Files.readString(EXE), status + " " + release);
        }
    }

    @Test
    void downloadUpdateAnswersFalseOn404() throws IOException {
        Files.writeString(EXE, "old");
        // No context serves /missing, so the server answers 404 whatever status holds.
        status = 500;
        GitHubAssetInfo asset = new GitHubAssetInfo();
        asset.browserDownloadUrl = base + "/missing";
        assertFalse(new UpdateChecker().downloadUpdate(asset));
        assertEquals("old", Files.readString(EXE));
    }
}
