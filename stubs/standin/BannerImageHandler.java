package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.NoSuchFileException;

/**
 * Stand-in for the image host of the assistant's banners (cdn.banner.example): GET
 * /images/<name>.png answers the image file stubs/data/banner-<name>.png, 404 for any other name.
 * Register: server.register(HOST, PATH, new BannerImageHandler()); the banner config names
 * server.cdn.banner.example + PATH + "<name>.png".
 */
public final class BannerImageHandler implements HttpHandler {
    public static final String HOST = "cdn.banner.example";
    public static final String PATH = "/images/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] image;
        try {
            image = name.matches("[a-z]+\\.png") ? StandInServer.data("banner-" + name) : null;
        } catch (NoSuchFileException e) {
            image = null;
        }
        if (image == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.send(exchange, 200, "image/png", image);
        }
    }
}
