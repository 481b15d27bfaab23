package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server of the Columbus ad SDK (host api.ad.example, POST /api/v3/ads with
 * the form field clientInfo, a JSON object): for the tag id of its first impRequests entry it
 * answers {status:0, adInfos} with the ads of stubs/data/ads.json under that tag id, at most
 * adsCount, without the apps named in context.pns (comma-separated); an unknown tag id gives
 * {status:1, message}. "{images}" in the data stands for IMAGES on this server, which serves the
 * image files stubs/data/ad-*.png. Register: AdServerHandler.register(server).
 */
public final class AdServerHandler implements HttpHandler {
    public static final String HOST = "api.ad.example";
    public static final String PATH = "/api/v3/ads";
    public static final String IMAGES = "/images/";

    public static void register(StandInServer server) {
        AdServerHandler handler = new AdServerHandler();
        server.register(HOST, PATH, handler).register(HOST, IMAGES, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int images = path.indexOf(IMAGES);
        if (images >= 0) {
            String name = path.substring(images + IMAGES.length());
            if (!name.matches("ad-[a-z]+\\.png")) {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            StandInServer.send(exchange, 200, "image/png", StandInServer.data(name));
            return;
        }
        Map<String, String> params = StandInServer.params(exchange);
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = new JsonParser().parse(params.get("clientInfo")).getAsJsonObject()
                    .getAsJsonArray("impRequests").get(0).getAsJsonObject();
            String tagId = request.get("tagId").getAsString();
            int count = request.has("adsCount") ? request.get("adsCount").getAsInt() : 1;
            JsonObject context = request.has("context") ? request.getAsJsonObject("context") : new JsonObject();
            List<String> except = Arrays.asList(context.has("pns") ? context.get("pns").getAsString().split(",") : new String[0]);
            String data = StandInServer.dataText("ads.json").replace("{images}", System.getProperty("server." + HOST) + IMAGES);
            JsonObject byTag = new JsonParser().parse(data).getAsJsonObject();
            if (!byTag.has(tagId)) {
                answer.addProperty("status", 1);
                answer.addProperty("message", "no ads for tag " + tagId);
            } else {
                JsonArray ads = new JsonArray();
                for (JsonElement ad : byTag.getAsJsonArray(tagId)) {
                    JsonObject adObject = ad.getAsJsonObject();
                    if (ads.size() < count && !(adObject.has("packageName") && except.contains(adObject.get("packageName").getAsString()))) {
                        ads.add(adObject);
                    }
                }
                answer.addProperty("status", 0);
                answer.add("adInfos", ads);
            }
        } catch (RuntimeException e) {
            answer.addProperty("status", 2);
            answer.addProperty("message", "bad clientInfo");
        }
        StandInServer.sendJson(exchange, 200, answer.toString());
    }
}
