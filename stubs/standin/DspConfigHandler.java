package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the ad mediation config server (host api.ads-config.example, POST
 * /config/v2/getdspconfig): for the config types in cfts (comma-separated) it answers
 * {code:0, message, data:[{ct, interval, app}]}, app being the config of that type in
 * stubs/data/ad-config.json as a JSON string; without cfts {code:1, message}. The ad system app's
 * stand-in (MsaAdService) answers the same entries. Register: server.register(HOST, PATH, handler).
 */
public final class DspConfigHandler implements HttpHandler {
    public static final String HOST = "api.ads-config.example";
    public static final String PATH = "/config/v2/getdspconfig";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        JsonObject answer = new JsonObject();
        String types = params.get("cfts");
        if (types == null || types.isEmpty()) {
            answer.addProperty("code", 1);
            answer.addProperty("message", "cfts needed");
        } else {
            answer.addProperty("code", 0);
            answer.addProperty("message", "success");
            answer.add("data", configEntries(types.split(",")));
        }
        StandInServer.sendJson(exchange, 200, answer.toString());
    }

    /**
     * The entries of the given config types that the data holds, in that order.
     */
    static JsonArray configEntries(String[] types) throws IOException {
        JsonObject data = new JsonParser().parse(StandInServer.dataText("ad-config.json")).getAsJsonObject();
        JsonObject configs = data.getAsJsonObject("configs");
        JsonArray entries = new JsonArray();
        for (String type : types) {
            if (configs.has(type)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("ct", type);
                entry.addProperty("interval", data.get("interval").getAsInt());
                entry.addProperty("app", configs.get(type).toString());
                entries.add(entry);
            }
        }
        return entries;
    }
}
