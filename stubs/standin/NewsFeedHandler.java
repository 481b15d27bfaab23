/*
 * Answers feed list requests: it rebuilds the MD5 sign from every parameter but sign, sorted by
 * name, and on a mismatch returns HTTP 200 with head.code 403. Otherwise it sorts the items of
 * language l newest first and keeps up to count (default 8) of them, for slide only those older
 * than doctime. It returns them with traceId as AES/CBC Base64 data whose IV is head.time followed
 * by "000".
 */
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the news feed server (host feed.example, GET /launcher/doc/v1/list) that the news
 * flow reads. It checks the request's sign (MD5 of the sorted k=v& pairs and key=<sign key>) and
 * answers head.code 403 on a mismatch; action=pull gives the newest `count` items of language l,
 * action=slide the next `count` items older than doctime. The items come from stubs/data/news.json;
 * the answer's data is {"traceId","docs"} encrypted with AES/CBC/PKCS5 (IV: head.time + "000") in
 * Base64, as the client decrypts it. Register: server.register("feed.example", PATH, handler).
 */
public final class NewsFeedHandler implements HttpHandler {
    public static final String HOST = "feed.example";
    public static final String PATH = "/launcher/doc/v1/list";
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    private static final String AES_KEY = "AES_KEY_16_BYTES";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        long time = System.currentTimeMillis();
        JsonObject head = new JsonObject();
        head.addProperty("time", time);
        JsonObject answer = new JsonObject();
        answer.add("head", head);

        String sign = params.remove("sign");
        if (!md5(StandInServer.signedText(params, SIGN_KEY)).equals(sign)) {
            head.addProperty("code", 403);
            head.addProperty("msg", "sign mismatch");
            StandInServer.sendJson(exchange, 200, answer.toString());
            return;
        }

        JsonObject all = new JsonParser().parse(StandInServer.dataText("news.json")).getAsJsonObject();
        JsonArray language = all.has(params.get("l")) ? all.getAsJsonArray(params.get("l")) : new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : language) {
            items.add(item.getAsJsonObject());
        }
        items.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
        int count = Integer.parseInt(params.getOrDefault("count", "8"));
        boolean slide = "slide".equals(params.get("action"));
        long docTime = Long.parseLong(params.getOrDefault("doctime", "0"));
        JsonArray docs = new JsonArray();
        for (JsonObject item : items) {
            if (docs.size() < count && (!slide || item.get("timestamp").getAsLong() < docTime)) {
                docs.add(item);
            }
        }
        JsonObject plain = new JsonObject();
        plain.addProperty("traceId", params.get("traceId"));
        plain.add("docs", docs);

        head.addProperty("code", 200);
        head.addProperty("msg", "ok");
        answer.addProperty("data", encrypt(plain.toString(), time));
        StandInServer.sendJson(exchange, 200, answer.toString());
    }

    private static String encrypt(String text, long time) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec((time + "000").getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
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
