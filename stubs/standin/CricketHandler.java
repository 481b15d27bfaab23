package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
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
 * Stand-in for the cricket score feed (host api.scores.example): GET MATCHES answers the matches
 * of the asked tournament ("featured": all, live ones first) and GET TOURNAMENTS the tournaments,
 * both from stubs/data/cricket.json. The query's sign must be the MD5 of its other parameters
 * sorted as k=v& followed by key=<sign key> (403 otherwise). The answer is {head:{time}, data}:
 * {"matches":[...]} or {"tournaments":[...]} encrypted with AES/CBC/PKCS5 (the app's key, IV:
 * time padded with '0' to 16 characters) in Base64. Flags (host cdn.flags.example) come from
 * FLAGS: stubs/data/flags/<name>. Register: server.register(HOST, MATCHES, handler), TOURNAMENTS
 * alike, and server.register(FLAG_HOST, "/", new CricketHandler.Flags()).
 */
public final class CricketHandler implements HttpHandler {
    public static final String HOST = "api.scores.example";
    public static final String MATCHES = "/competition/cricket/match/v1/list";
    public static final String TOURNAMENTS = "/competition/cricket/tournament/v1/list";
    public static final String FLAG_HOST = "cdn.flags.example";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String AES_KEY = "YOUR_16_CHAR_KEY";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String sign = params.remove("sign");
        if (!md5(StandInServer.signedText(params, SIGN_KEY)).equals(sign)) {
            StandInServer.sendJson(exchange, 403, "{\"msg\":\"sign mismatch\"}");
            return;
        }
        JsonObject all = new JsonParser().parse(StandInServer.dataText("cricket.json")).getAsJsonObject();
        JsonObject plain = new JsonObject();
        if (exchange.getRequestURI().getPath().endsWith(TOURNAMENTS)) {
            plain.add("tournaments", all.getAsJsonArray("tournaments"));
        } else {
            String tournament = params.getOrDefault("tournament", "featured");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : all.getAsJsonArray("matches")) {
                JsonObject match = element.getAsJsonObject();
                if ("featured".equals(tournament) || tournament.equals(match.get("series").getAsString())) {
                    found.add(match);
                }
            }
            found.sort((a, b) -> Boolean.compare(!isLive(a), !isLive(b)));
            JsonArray matches = new JsonArray();
            found.forEach(matches::add);
            plain.add("matches", matches);
        }
        long time = System.currentTimeMillis();
        JsonObject head = new JsonObject();
        head.addProperty("time", time);
        JsonObject answer = new JsonObject();
        answer.add("head", head);
        answer.addProperty("data", encrypt(plain.toString(), String.valueOf(time)));
        StandInServer.sendJson(exchange, 200, answer.toString());
    }

    private static boolean isLive(JsonObject match) {
        return "live".equalsIgnoreCase(match.get("status").getAsString());
    }

    private static String encrypt(String text, String time) throws IOException {
        StringBuilder iv = new StringBuilder(time);
        while (iv.length() < 16) {
            iv.append('0');
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.toString().getBytes(StandardCharsets.UTF_8)));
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

    /**
     * The flag images: GET /<name> answers stubs/data/flags/<name> as PNG, 404 when there is none.
     */
    public static final class Flags implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            try {
                StandInServer.send(exchange, 200, "image/png", StandInServer.data("flags/" + name));
            } catch (NoSuchFileException e) {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }
}
