package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Stand-in for the ad keyword blacklist server (host globalapi.ad.example, GET /filter/text with
 * the client's version): when stubs/data/ad-blacklist.json has a newer version it answers
 * {status:"0", message:"updated", version, cacheTime, keywords} with the keywords as a JSON array
 * in Base64, as the client decodes them; otherwise {status:"0", message:"latest", version}.
 * Register: server.register(HOST, PATH, handler).
 */
public final class BlacklistHandler implements HttpHandler {
    public static final String HOST = "globalapi.ad.example";
    public static final String PATH = "/filter/text";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        JsonObject data = new JsonParser().parse(StandInServer.dataText("ad-blacklist.json")).getAsJsonObject();
        long version = data.get("version").getAsLong();
        long clientVersion;
        try {
            clientVersion = Long.parseLong(params.get("version"));
        } catch (RuntimeException e) {
            clientVersion = -1;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("version", String.valueOf(version));
        if (version > clientVersion) {
            answer.addProperty("message", "updated");
            answer.addProperty("cacheTime", data.get("cacheTime").getAsString());
            answer.addProperty("keywords", Base64.getEncoder().encodeToString(
                    data.get("keywords").toString().getBytes(StandardCharsets.UTF_8)));
        } else {
            answer.addProperty("message", "latest");
        }
        StandInServer.sendJson(exchange, 200, answer.toString());
    }
}
