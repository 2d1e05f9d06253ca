import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's online subscription service, which can't be had here; not the real
 * service. It answers the one GET that RegistrationRequest sends (the JAD's sony.motricity.url)
 * on localhost: a missing identifier gets its FAILURE reason, and every other request is answered
 * unpaid (FAILURE:EXPIRED:). It never answers SUCCESS. Usage: RegistrationStandIn [port], 8088 by
 * default.
 */
public final class RegistrationStandIn implements HttpHandler {
    public static HttpServer start(int port, HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, new RegistrationStandIn());
        System.out.println("registration stand-in answering on http://localhost:"
                + (args.length > 0 ? args[0] : "8088") + "/");
    }

    /** A parameter is missing when it is absent, empty, or the "null" a missing JAD value gives. */
    static boolean missing(String query, String name) {
        String value = null;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                value = pair.substring(name.length() + 1);
            }
        }
        return value == null || value.length() == 0 || value.equals("null");
    }

    public void handle(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        boolean noInstance = missing(query, "instanceIdentifier");
        boolean noOwner = missing(query, "ownerIdentifier");
        String answer = noInstance && noOwner ? "FAILURE:NO_INSTANCEIDENTIFIER_OWNERIDENTIFIER:"
                : noInstance ? "FAILURE:NO_INSTANCEIDENTIFIER:"
                : noOwner ? "FAILURE:NO_OWNERIDENTIFIER:" : "FAILURE:EXPIRED:";
        byte[] body = answer.getBytes("US-ASCII");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
