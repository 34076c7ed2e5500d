// Stand-in for the bidder's auction server; the class comment below says what it answers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the bidder's auction server ("/bidder/auction/"): "js/sdk.js" is the auction
 * script, which fetches "bids" and hands them to the page bridge (__monet__.setBids); "bids" is
 * one fresh 320x50 bid for the ad unit named by the "adunit" parameter (default "stub-banner")
 * whose pixels point at the stub pixel server.
 */
class BidderAuctionHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("sdk.js")) {
            String script = "fetch('/bidder/auction/bids').then(function(r){return r.text();})"
                    + ".then(function(b){window.__monet__&&__monet__.setBids(b);});";
            StubServer.send(exchange, 200, "application/javascript", script.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("bids")) {
            String query = exchange.getRequestURI().getQuery();
            String adUnit = query != null && query.startsWith("adunit=") ? query.substring(7) : "stub-banner";
            String pixel = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/bidder/pixel/";
            String bid = "[{\"code\":\"default\",\"adm\":\"<div style='background:#2E7D32;color:#fff'>Ad</div>\","
                    + "\"id\":\"stub-bid-" + System.nanoTime() + "\",\"width\":320,\"height\":50,"
                    + "\"ts\":" + System.currentTimeMillis() + ",\"cpm\":1.5,\"bidder\":\"stub\","
                    + "\"adUnitId\":\"" + adUnit + "\",\"keywords\":\"mm_bid:1.50\","
                    + "\"renderPixel\":\"" + pixel + "render?e=__event__\",\"clickPixel\":\"" + pixel + "click\","
                    + "\"u\":\"stub-user\",\"cdown\":0,\"naRender\":false,\"wvUUID\":null,\"duration\":0,"
                    + "\"expiration\":300,\"mega\":false}]";
            StubServer.send(exchange, 200, "application/json", bid.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
