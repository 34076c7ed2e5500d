// Stand-in for the servers this app talks to that can't be had here (store, Avazu, bidder); the class comment below says what it answers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers this app talks to and that can't be had here: the theme store
 * service, the Avazu ad API and the bidder's auction, pixel and error-report servers. A small JDK
 * HTTP server on the loopback address; its port comes from the system property
 * {@code stub.server.port} (default {@link #DEFAULT_PORT}), the same port the app's server
 * settings point at.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 18123;

    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once; later calls return the running one's base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            int port = Integer.getInteger("stub.server.port", DEFAULT_PORT);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/store/", new StoreHandler());
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/bidder/auction/", new BidderAuctionHandler());
            server.createContext("/bidder/pixel/", new BidderPixelHandler());
            server.createContext("/bidder/elog/", new BidderErrorReportHandler());
            server.createContext("/avazu/", new AvazuHandler());
            server.start();
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
