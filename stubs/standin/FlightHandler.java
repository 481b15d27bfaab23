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
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the calendar's flight service (host api.service.example, GET /calendar/api/flight).
 * It checks the request's sign (MD5 of the sorted k=v& pairs and key=<sign key>) and answers 403 on
 * a mismatch; otherwise the flights of stubs/data/flights.json with FlightNo fnum that depart on
 * date (yyyy-MM-dd), as a JSON array, encrypted with AES/CBC/PKCS5 in Base64 as the client
 * decrypts it: {"data": ...}. Register: server.register(FlightHandler.HOST, FlightHandler.PATH, handler).
 */
public final class FlightHandler implements HttpHandler {
    public static final String HOST = "api.service.example";
    public static final String PATH = "/calendar/api/flight";
    private static final String SIGN_KEY = "CALENDAR_SIGN_KEY_PLACEHOLDER";
    private static final String AES_KEY = "CALENDAR_AES_KEY";
    private static final String AES_IV = "CALENDAR_AES_IV0";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String sign = params.remove("sign");
        if (!md5(StandInServer.signedText(params, SIGN_KEY)).equals(sign)) {
            StandInServer.sendJson(exchange, 403, "{\"msg\":\"sign mismatch\"}");
            return;
        }

        JsonArray flights = new JsonArray();
        for (JsonElement element : new JsonParser().parse(StandInServer.dataText("flights.json")).getAsJsonArray()) {
            JsonObject flight = element.getAsJsonObject();
            if (flight.get("FlightNo").getAsString().equals(params.get("fnum"))
                    && flight.get("FlightDeptimePlanDate").getAsString().startsWith(params.get("date") + " ")) {
                flights.add(flight);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("data", encrypt(flights.toString()));
        StandInServer.sendJson(exchange, 200, answer.toString());
    }

    private static String encrypt(String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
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
