package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game center's remote switches (GET /setting/v1/config of host
 * api.gamecenter.example; the client's path starts with "/", so it sits at the server's root). It
 * checks the sign (MD5 of the sorted k=v pairs joined by & and &key=<sign key>, 32 hex) and answers
 * 403 on a mismatch; otherwise each cid of cids found in stubs/data/game-config.json, as
 * {"head":{"time"}, "data":{"app_id","count","list":[{"cid","content","rule"}]}}. Register:
 * server.registerRoot(GameConfigHandler.HOST, GameConfigHandler.PATH, handler).
 */
public final class GameConfigHandler implements HttpHandler {
    public static final String HOST = "api.gamecenter.example";
    public static final String PATH = "/setting/v1/config";
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String sign = params.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (signed.length() != 0) {
                signed.append('&');
            }
            signed.append(entry.getKey()).append('=').append(entry.getValue());
        }
        signed.append("&key=").append(SIGN_KEY);
        if (!md5(signed.toString()).equals(sign)) {
            StandInServer.sendJson(exchange, 403, "{\"msg\":\"sign mismatch\"}");
            return;
        }

        JsonObject switches = new JsonParser().parse(StandInServer.dataText("game-config.json")).getAsJsonObject();
        JsonArray list = new JsonArray();
        for (String cid : params.getOrDefault("cids", "").split(",")) {
            if (switches.has(cid)) {
                JsonObject item = new JsonObject();
                item.addProperty("cid", cid);
                item.add("content", switches.get(cid));
                item.add("rule", new JsonObject());
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("app_id", params.get("app_id"));
        data.addProperty("count", list.size());
        data.add("list", list);
        JsonObject head = new JsonObject();
        head.addProperty("time", System.currentTimeMillis());
        JsonObject answer = new JsonObject();
        answer.add("head", head);
        answer.add("data", data);
        StandInServer.sendJson(exchange, 200, answer.toString());
    }

    private static String md5(String text) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
