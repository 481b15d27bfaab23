package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the H5 game gateway (host game.sdk.example, POST /xyx_sdk/gw/get_game). The body is
 * the client's common params ({"channel_id", "common":{"uid","token","app_id"}}); one without
 * "common" gets resp_common ret 4000. Otherwise ret 0 and the games of stubs/data/games.json as
 * {"game_config":{"game_lists":[...]}}. Register: server.register(GameSdkHandler.HOST,
 * GameSdkHandler.GET_GAME, handler).
 */
public final class GameSdkHandler implements HttpHandler {
    public static final String HOST = "game.sdk.example";
    public static final String GET_GAME = "/xyx_sdk/gw/get_game";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject common = new JsonObject();
        answer.add("resp_common", common);
        JsonElement body;
        try {
            body = new JsonParser().parse(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("common")) {
            common.addProperty("ret", 4000);
            common.addProperty("msg", "common params needed");
        } else {
            common.addProperty("ret", 0);
            common.addProperty("msg", "ok");
            JsonObject config = new JsonObject();
            config.add("game_lists", new JsonParser().parse(StandInServer.dataText("games.json")));
            answer.add("game_config", config);
        }
        StandInServer.sendJson(exchange, 200, answer.toString());
    }
}
