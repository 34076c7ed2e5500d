// Stand-in for the Avazu native ad API (an ad service that can't be had here): answers
// GET /avazu/ads?sourceid=<placement id>&appid=<app id> with one plain ad, or with no ads for the
// source id "no_fill".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class AvazuHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String body;
        if (query != null && query.contains("sourceid=no_fill")) {
            body = "{\"ads\":[]}";
        } else {
            body = "{\"ads\":[{\"title\":\"Plain ad\",\"description\":\"An ad from the stub server\","
                    + "\"clkurl\":\"" + StubServer.baseUrl() + "avazu/click\"}]}";
        }
        StubServer.send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
