// Stand-in for the theme store service; the class comment below says what it answers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the theme store service, under /store/: {@code themes?locale=&offset=&limit=} answers
 * {"themes":[...]} with that slice of store_themes.json (empty past its end); {@code img/<any>} is a
 * small solid PNG. "${base}" in the data file becomes this path's URL.
 * Test hooks: {@link #failNextRequest()} makes the next themes request answer 500; {@link #OFFSETS}
 * lists the offsets asked for.
 */
public class StoreHandler implements HttpHandler {

    public static final List<Integer> OFFSETS = Collections.synchronizedList(new ArrayList<Integer>());

    private static volatile boolean sFailNext;

    public static void failNextRequest() {
        sFailNext = true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/store/img/")) {
            StubServer.send(exchange, 200, "image/png", png());
        } else if (path.equals("/store/themes")) {
            int offset = intParam(exchange, "offset");
            OFFSETS.add(offset);
            if (sFailNext) {
                sFailNext = false;
                StubServer.send(exchange, 500, "text/plain", new byte[0]);
                return;
            }
            JsonArray all = new JsonParser().parse(new InputStreamReader(
                    StoreHandler.class.getResourceAsStream("store_themes.json"), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("themes");
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(all.size(), offset + intParam(exchange, "limit")); i++) {
                page.add(all.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("themes", page);
            String body = result.toString().replace("${base}", StubServer.baseUrl() + "store/");
            StubServer.send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static int intParam(HttpExchange exchange, String name) {
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return Integer.parseInt(pair.substring(name.length() + 1));
            }
        }
        return 0;
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, new Color(0xC9A227).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
