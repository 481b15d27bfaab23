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
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the stock open API (host openapi.webull.com): GET QUOTE answers the quotes of the
 * tickerIds in their order, GET RECOMMEND the first `count` recommended ticker ids, GET SEARCH the
 * stocks whose symbol or name holds `keys` ({clientOrder, hasMore, list}), all from
 * stubs/data/stocks.json. Each request's Sign header must be SHA-256 hex of Base64(the sorted query
 * as k=v joined by '&', followed by the secret), the search with its own secret (403 otherwise).
 * Register: server.register(HOST, QUOTE, handler), RECOMMEND and SEARCH alike.
 */
public final class StockHandler implements HttpHandler {
    public static final String HOST = "openapi.webull.com";
    public static final String QUOTE = "/api/v1/stocks/quote";
    public static final String RECOMMEND = "/api/v1/stocks/recommend";
    public static final String SEARCH = "/api/v1/stocks/search";
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    private static final String SEARCH_SECRET = "YOUR_APP_SECRET";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<>(StandInServer.params(exchange));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        signed.append(path.endsWith(SEARCH) ? SEARCH_SECRET : SIGN_SECRET);
        if (!sha256Hex(Base64.getEncoder().encodeToString(signed.toString().getBytes(StandardCharsets.UTF_8)))
                .equals(exchange.getRequestHeaders().getFirst("Sign"))) {
            StandInServer.sendJson(exchange, 403, "{\"msg\":\"sign mismatch\"}");
            return;
        }
        JsonObject all = new JsonParser().parse(StandInServer.dataText("stocks.json")).getAsJsonObject();
        JsonArray stocks = all.getAsJsonArray("stocks");
        if (path.endsWith(RECOMMEND)) {
            JsonArray ids = new JsonArray();
            int count = Integer.parseInt(params.getOrDefault("count", "2"));
            for (JsonElement id : all.getAsJsonArray("recommend")) {
                if (ids.size() < count) {
                    ids.add(id);
                }
            }
            StandInServer.sendJson(exchange, 200, ids.toString());
        } else if (path.endsWith(QUOTE)) {
            JsonArray quotes = new JsonArray();
            for (String id : params.getOrDefault("tickerIds", "").split(",")) {
                for (JsonElement stock : stocks) {
                    if (stock.getAsJsonObject().get("tickerId").getAsString().equals(id.trim())) {
                        quotes.add(stock);
                    }
                }
            }
            StandInServer.sendJson(exchange, 200, quotes.toString());
        } else {
            String keys = params.getOrDefault("keys", "").toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            for (JsonElement stock : stocks) {
                JsonObject info = stock.getAsJsonObject();
                if (!keys.isEmpty() && (info.get("tickerSymbol").getAsString().toLowerCase(Locale.ROOT).contains(keys)
                        || info.get("tickerName").getAsString().toLowerCase(Locale.ROOT).contains(keys))) {
                    list.add(info);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("clientOrder", 0);
            result.addProperty("hasMore", false);
            result.add("list", list);
            StandInServer.sendJson(exchange, 200, result.toString());
        }
    }

    private static String sha256Hex(String text) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
