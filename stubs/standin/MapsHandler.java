package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maps web services (host maps.googleapis.com) over stubs/data/places.json:
 * GET AUTOCOMPLETE answers the places whose name or address holds `input` as predictions
 * (description, place_id, structured_formatting), GET GEOCODE the location of `place_id`
 * (ZERO_RESULTS for an unknown one). A request without a key gets REQUEST_DENIED.
 * Register: server.register(HOST, AUTOCOMPLETE, handler) and GEOCODE alike.
 */
public final class MapsHandler implements HttpHandler {
    public static final String HOST = "maps.googleapis.com";
    public static final String AUTOCOMPLETE = "/maps/api/place/autocomplete/json";
    public static final String GEOCODE = "/maps/api/geocode/json";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        JsonObject answer = new JsonObject();
        if (params.get("key") == null || params.get("key").isEmpty()) {
            answer.addProperty("status", "REQUEST_DENIED");
            StandInServer.sendJson(exchange, 200, answer.toString());
            return;
        }
        JsonArray places = new JsonParser().parse(StandInServer.dataText("places.json")).getAsJsonArray();
        JsonArray found = new JsonArray();
        if (exchange.getRequestURI().getPath().endsWith(AUTOCOMPLETE)) {
            // An empty or missing input gives ZERO_RESULTS here, whereas Google's Place
            // Autocomplete service requires input and answers INVALID_REQUEST without it.
            String input = params.getOrDefault("input", "").toLowerCase(Locale.ROOT);
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                String name = place.get("name").getAsString();
                String address = place.get("address").getAsString();
                if (!input.isEmpty() && (name.toLowerCase(Locale.ROOT).contains(input)
                        || address.toLowerCase(Locale.ROOT).contains(input))) {
                    JsonObject formatting = new JsonObject();
                    formatting.addProperty("main_text", name);
                    formatting.addProperty("secondary_text", address);
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("description", name + ", " + address);
                    prediction.addProperty("place_id", place.get("place_id").getAsString());
                    prediction.add("structured_formatting", formatting);
                    found.add(prediction);
                }
            }
            answer.add("predictions", found);
        } else {
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                // This stub looks places up only by place_id, whereas Google's Geocoding API also
                // geocodes by address or latlng. Those parameters are ignored here, so such
                // requests come back as ZERO_RESULTS.
                if (place.get("place_id").getAsString().equals(params.get("place_id"))) {
                    JsonObject location = new JsonObject();
                    location.addProperty("lat", place.get("lat").getAsDouble());
                    location.addProperty("lng", place.get("lng").getAsDouble());
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", location);
                    JsonObject result = new JsonObject();
                    result.addProperty("formatted_address", place.get("name").getAsString() + ", " + place.get("address").getAsString());
                    result.addProperty("place_id", place.get("place_id").getAsString());
                    result.add("geometry", geometry);
                    found.add(result);
                }
            }
            answer.add("results", found);
        }
        answer.addProperty("status", found.size() > 0 ? "OK" : "ZERO_RESULTS");
        StandInServer.sendJson(exchange, 200, answer.toString());
    }
}
