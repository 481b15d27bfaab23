/*
 * Serves three endpoints chosen by the end of the request path, reading ola.json on each request.
 * The authorize path needs response_type=token and a redirect_uri (else 400), stores a fresh
 * random token in a set shared by all instances, and redirects with it in the fragment; the
 * favourites path returns the stored places only for a Bearer token from that set; any other path,
 * given the right X-APP-TOKEN, prices the requested category by haversine distance, the maximum
 * 1.2 times the minimum.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cab service's API (host devapi.olacabs.com), from stubs/data/ola.json:
 * - GET PRODUCTS (X-APP-TOKEN of the app, else 401): the ride estimate of the category for the
 *   straight-line distance from pickup to drop: base fare + rate per km, the maximum 20 % above.
 * - GET AUTHORIZE (implicit grant): a 302 to redirect_uri#access_token=<new token>&state=<state>
 *   &token_type=bearer; the token is remembered.
 * - GET FAVOURITES ("Authorization: Bearer <a remembered token>", else 401): the user's places.
 * Register: server.register(HOST, PRODUCTS, handler), FAVOURITES and AUTHORIZE alike.
 */
public final class OlaHandler implements HttpHandler {
    public static final String HOST = "devapi.olacabs.com";
    public static final String PRODUCTS = "/v1/products";
    public static final String FAVOURITES = "/v1/user/favourites";
    public static final String AUTHORIZE = "/oauth2/authorize";
    private static final String APP_TOKEN = "YOUR_OLA_APP_TOKEN";

    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StandInServer.params(exchange);
        JsonObject data = new JsonParser().parse(StandInServer.dataText("ola.json")).getAsJsonObject();
        if (path.endsWith(AUTHORIZE)) {
            if (!"token".equals(params.get("response_type")) || params.get("redirect_uri") == null) {
                StandInServer.sendJson(exchange, 400, "{\"error\":\"invalid_request\"}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "#access_token=" + token
                    + "&state=" + params.getOrDefault("state", "") + "&token_type=bearer");
            StandInServer.send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.endsWith(FAVOURITES)) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || !TOKENS.contains(authorization.substring("Bearer ".length()))) {
                StandInServer.sendJson(exchange, 401, "{\"code\":\"INVALID_TOKEN\"}");
                return;
            }
            StandInServer.sendJson(exchange, 200, data.getAsJsonArray("favourites").toString());
        } else {
            if (!APP_TOKEN.equals(exchange.getRequestHeaders().getFirst("X-APP-TOKEN"))) {
                StandInServer.sendJson(exchange, 401, "{\"code\":\"INVALID_APP_TOKEN\"}");
                return;
            }
            double km = distanceKm(Double.parseDouble(params.get("pickup_lat")), Double.parseDouble(params.get("pickup_lng")),
                    Double.parseDouble(params.get("drop_lat")), Double.parseDouble(params.get("drop_lng")));
            JsonArray estimates = new JsonArray();
            JsonArray categories = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("categories")) {
                JsonObject category = element.getAsJsonObject();
                if (!category.get("id").getAsString().equals(params.get("category"))) {
                    continue;
                }
                double fare = category.get("base_fare").getAsDouble() + category.get("per_km").getAsDouble() * km;
                JsonObject estimate = new JsonObject();
                estimate.addProperty("category", category.get("id").getAsString());
                estimate.addProperty("amount_min", (int) Math.round(fare));
                estimate.addProperty("amount_max", (int) Math.round(fare * 1.2));
                estimates.add(estimate);
                JsonObject info = new JsonObject();
                info.addProperty("id", category.get("id").getAsString());
                info.addProperty("display_name", category.get("display_name").getAsString());
                info.addProperty("currency", "INR");
                info.addProperty("eta", category.get("eta").getAsInt());
                categories.add(info);
            }
            JsonObject answer = new JsonObject();
            answer.add("categories", categories);
            answer.add("ride_estimate", estimates);
            StandInServer.sendJson(exchange, 200, answer.toString());
        }
    }

    /**
     * Great-circle distance (haversine).
     */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
