// Stand-in for the bidder's error-report server; the class comment below says what it answers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the bidder's error-report server ("/bidder/elog/"): keeps each report's URL and
 * answers 204.
 */
public class BidderErrorReportHandler implements HttpHandler {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        received.add(exchange.getRequestURI().toString());
        StubServer.send(exchange, 204, "text/plain", new byte[0]);
    }
}
