// Stand-in for the bidder's pixel server; the class comment below says what it answers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the bidder's pixel server ("/bidder/pixel/"): keeps each pixel URL it is sent
 * and answers 204.
 */
public class BidderPixelHandler implements HttpHandler {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        received.add(exchange.getRequestURI().toString());
        StubServer.send(exchange, 204, "text/plain", new byte[0]);
    }
}
