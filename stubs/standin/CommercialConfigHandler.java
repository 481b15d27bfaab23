package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the launcher's commercial config server (host api.launcher-config.example,
 * GET /setting/v1/config). It checks the sign (MD5 of the sorted k=v pairs joined by &, then
 * &key=<signing key>, 32 hex) and answers 403 on a mismatch; otherwise each cid of cids found in
 * stubs/data/commercial-config.json, as {"head":{"time"}, "data":{"app_id","count","list":[{"cid",
 * "content","rule"}]}}. Register: server.register(HOST, PATH, new CommercialConfigHandler()).
 */
public final class CommercialConfigHandler implements HttpHandler {
    public static final String HOST = "api.launcher-config.example";
    public static final String PATH = "/setting/v1/config";
    private static final String SIGNING_KEY = "SIGNING_KEY_PLACEHOLDER";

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
        signed.append("&key=").append(SIGNING_KEY);
        if (!md5(signed.toString()).equals(sign)) {
            StandInServer.sendJson(exchange, 403, "{\"msg\":\"sign mismatch\"}");
            return;
        }
        JsonObject switches = new JsonParser().parse(StandInServer.dataText("commercial-config.json")).getAsJsonObject();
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
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
