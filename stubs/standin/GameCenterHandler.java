package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game-center server (host api.gamecenter.example): GET /game/v1/banners answers
 * the feed's cards of stubs/data/game-cards.json, GET /game/v1/recommend the games of
 * stubs/data/games.json as one recommend list ({type, gameList} with id, title, url, iconUrl, rank,
 * hidden). A request without region (r) and language (l) gets 400. The answer is
 * {"head":{"time"}, "data"}, data encrypted with AES/CBC/PKCS5 (the app's secret key, IV: head.time
 * + "000") in Base64, as the client decrypts it. Register both paths:
 * server.register(GameCenterHandler.HOST, GameCenterHandler.BANNERS, handler) and RECOMMEND.
 */
public final class GameCenterHandler implements HttpHandler {
    public static final String HOST = "api.gamecenter.example";
    public static final String BANNERS = "/game/v1/banners";
    public static final String RECOMMEND = "/game/v1/recommend";

    private final String secretKey;

    /**
     * secretKey: the app's R.string.secret_key, which the client decrypts with.
     */
    public GameCenterHandler(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        if (!params.containsKey("r") || !params.containsKey("l")) {
            StandInServer.sendJson(exchange, 400, "{\"msg\":\"region and language needed\"}");
            return;
        }
        JsonArray data;
        if (exchange.getRequestURI().getPath().endsWith(BANNERS)) {
            data = new JsonParser().parse(StandInServer.dataText("game-cards.json")).getAsJsonArray();
        } else {
            JsonArray games = new JsonArray();
            for (JsonElement element : new JsonParser().parse(StandInServer.dataText("games.json")).getAsJsonArray()) {
                JsonObject info = element.getAsJsonObject();
                JsonObject game = new JsonObject();
                game.addProperty("id", info.get("game_id_server").getAsInt());
                game.addProperty("title", info.get("game_name").getAsString());
                game.addProperty("url", info.getAsJsonObject("h5Game").get("h5_game_url").getAsString());
                game.addProperty("iconUrl", info.get("game_icon_url").getAsString());
                game.addProperty("rank", games.size() + 1);
                game.addProperty("hidden", false);
                games.add(game);
            }
            JsonObject list = new JsonObject();
            list.addProperty("type", 1);
            list.addProperty("gameList", games.toString());
            data = new JsonArray();
            data.add(list);
        }
        long time = System.currentTimeMillis();
        JsonObject head = new JsonObject();
        head.addProperty("time", time);
        JsonObject answer = new JsonObject();
        answer.add("head", head);
        answer.addProperty("data", encrypt(time, data.toString()));
        StandInServer.sendJson(exchange, 200, answer.toString());
    }

    private String encrypt(long time, String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec((time + "000").getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
