// Stand-in for the outside web services the plugin calls (not reachable here), on 127.0.0.1:
// the update API (the latest version of any project is this stand-in's own setting), the
// player-profile API (id and exact name of the players it is given, offline-mode ids) and a
// Discord webhook that prints what it receives.
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class WebServices {

    private final HttpServer http;
    /** Every webhook body received, for whoever drives this from code. */
    public final BlockingQueue<String> webhooks = new LinkedBlockingQueue<>();

    /**
     * latest: the version the update API gives for every project; players: the names the
     * profile API knows, in their exact spelling.
     */
    public WebServices(int port, String latest, List<String> players) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/v2/project/", ex -> answer(ex, 200, "[{\"version_number\":\"" + latest + "\"}]"));
        http.createContext("/users/profiles/minecraft/", ex -> {
            String asked = ex.getRequestURI().getPath().substring("/users/profiles/minecraft/".length());
            String exact = players.stream().filter(p -> p.equalsIgnoreCase(asked)).findFirst().orElse(null);
            if (exact == null) {
                answer(ex, 204, "");
                return;
            }
            String id = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + exact).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
            answer(ex, 200, "{\"id\":\"" + id + "\",\"name\":\"" + exact + "\"}");
        });
        http.createContext("/webhook", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            webhooks.add(body);
            System.out.println("webhook: " + body);
            answer(ex, 204, "");
        });
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, code == 204 ? -1 : b.length);
        if (code != 204) try (OutputStream out = ex.getResponseBody()) { out.write(b); }
        ex.close();
    }

    /** Arguments: port (8765), latest version (9.9.9), then the known player names. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String latest = args.length > 1 ? args[1] : "9.9.9";
        List<String> players = args.length > 2 ? List.of(args).subList(2, args.length) : List.of("Notch", "Steve", "Alex");
        WebServices web = new WebServices(port, latest, players);
        System.out.println("web stand-in on http://127.0.0.1:" + web.port() + " (latest " + latest + ", players " + players
                + "); webhook URL http://127.0.0.1:" + web.port() + "/webhook");
    }
}
