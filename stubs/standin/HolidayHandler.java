package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the holiday server (host holiday.example; the code names no address, the agenda
 * card reads the setting server.holiday.example): GET LIST?date=yyyy-MM-dd answers
 * {code:0, data:[{id, name, description, icon}]}, the holidays of stubs/data/holidays.json on that
 * month and day in the region of the "region" cookie (all regions without one); a request without
 * a date gets code 400. Register: server.register(HOST, LIST, handler).
 */
public final class HolidayHandler implements HttpHandler {
    public static final String HOST = "holiday.example";
    public static final String LIST = "/holiday/v1/list";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String date = params.get("date");
        JsonObject answer = new JsonObject();
        if (date == null || date.length() != 10) {
            answer.addProperty("code", 400);
            StandInServer.sendJson(exchange, 200, answer.toString());
            return;
        }
        String region = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("region") && !kv[1].isEmpty()) {
                    region = kv[1];
                }
            }
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : new JsonParser().parse(StandInServer.dataText("holidays.json")).getAsJsonArray()) {
            JsonObject holiday = element.getAsJsonObject();
            boolean inRegion = region == null;
            for (JsonElement r : holiday.getAsJsonArray("regions")) {
                inRegion |= r.getAsString().equals(region);
            }
            if (inRegion && date.substring(5).equals(holiday.get("date").getAsString())) {
                JsonObject item = new JsonObject();
                item.add("id", holiday.get("id"));
                item.add("name", holiday.get("name"));
                item.add("description", holiday.get("description"));
                item.add("icon", holiday.get("icon"));
                data.add(item);
            }
        }
        answer.addProperty("code", 0);
        answer.add("data", data);
        StandInServer.sendJson(exchange, 200, answer.toString());
    }
}
