import java.io.OutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * For the tests alone: the online service answering paid, with the body the test gives, on the
 * JAD's localhost port. Keeps the queries it got.
 */
public final class PaidService implements HttpHandler {
    public final java.util.List<String> queries = new java.util.Vector<>();
    public String body = "";
    public long delay = 0;
    private final HttpServer server;

    public PaidService() throws Exception {
        server = RegistrationStandIn.start(8088, this);
    }

    /** A pack of four puzzles, titled title 1 to 4, in the service's cat/gmd form. */
    public static String pack(String title) {
        String rows = "%%%%%%%%%%%%%% %%%ONLINE%%%%% %%%%PUZZLE%%%% %%%%%%%%%%%%%%";
        StringBuilder pack = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            pack.append("cat=\"").append(title).append(' ').append(i).append("\" gmd=\"").append(rows).append("\"\n");
        }
        return pack.toString();
    }

    public void handle(HttpExchange exchange) throws java.io.IOException {
        queries.add(exchange.getRequestURI().getRawQuery());
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
        byte[] answer = ("SUCCESS:" + body).getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public void stop() {
        server.stop(0);
    }
}
