package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the search service of io.branch.search (host api.branch-search.example). Each request
 * is a POST of JSON {branch_key, device, installed:[{package, label}], query}; without a key it gets
 * 403. POST /v1/search answers {"results":[{name, icon_url, package, links:[...]}]}: first the
 * installed apps whose label contains the query (one link that opens the app), then the apps of
 * stubs/data/branch-search.json with their links whose title or text contains it (all links when
 * the app's name does); each link gets a click_url here. /v1/autosuggest answers {"results":[words]}:
 * the labels, app names, link titles and hints that start with the query, at most five.
 * /v1/queryhint answers the data's hints. GET /v1/click counts a tap (clicks). Register with
 * register(server).
 */
public final class BranchSearchHandler implements HttpHandler {
    public static final String HOST = "api.branch-search.example";

    public int clicks;

    public static BranchSearchHandler register(StandInServer server) {
        BranchSearchHandler handler = new BranchSearchHandler();
        for (String path : new String[] {"/v1/search", "/v1/autosuggest", "/v1/queryhint", "/v1/click"}) {
            server.register(HOST, path, handler);
        }
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/v1/click")) {
            synchronized (this) {
                clicks++;
            }
            StandInServer.send(exchange, 204, "text/plain", new byte[0]);
            return;
        }
        JsonObject request = new JsonParser().parse(new String(StandInServer.body(exchange), StandardCharsets.UTF_8))
                .getAsJsonObject();
        if (!request.has("branch_key") || request.get("branch_key").getAsString().isEmpty()) {
            StandInServer.sendJson(exchange, 403, "{\"msg\":\"no key\"}");
            return;
        }
        JsonObject data = new JsonParser().parse(StandInServer.dataText("branch-search.json")).getAsJsonObject();
        String query = request.has("query") ? request.get("query").getAsString().toLowerCase(Locale.ROOT) : "";
        JsonArray results = new JsonArray();
        if (path.endsWith("/v1/queryhint")) {
            results = data.getAsJsonArray("hints");
        } else if (path.endsWith("/v1/autosuggest")) {
            Set<String> words = new LinkedHashSet<>();
            for (JsonElement app : request.getAsJsonArray("installed")) {
                words.add(app.getAsJsonObject().get("label").getAsString());
            }
            for (JsonElement element : data.getAsJsonArray("apps")) {
                JsonObject app = element.getAsJsonObject();
                words.add(app.get("name").getAsString());
                for (JsonElement link : app.getAsJsonArray("links")) {
                    words.add(link.getAsJsonObject().get("title").getAsString());
                }
            }
            for (JsonElement hint : data.getAsJsonArray("hints")) {
                words.add(hint.getAsString());
            }
            for (String word : words) {
                String lower = word.toLowerCase(Locale.ROOT);
                if (!query.isEmpty() && lower.startsWith(query) && !lower.equals(query) && results.size() < 5) {
                    results.add(word);
                }
            }
        } else {
            search(request, data, query, results);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        StandInServer.sendJson(exchange, 200, answer.toString());
    }

    private static void search(JsonObject request, JsonObject data, String query, JsonArray results)
            throws IOException {
        if (query.isEmpty()) {
            return;
        }
        String clickUrl = System.getProperty("server." + HOST) + "/v1/click?link=";
        Set<String> found = new LinkedHashSet<>();
        for (JsonElement element : data.getAsJsonArray("apps")) {
            found.add(element.getAsJsonObject().get("package").getAsString());
        }
        for (JsonElement element : request.getAsJsonArray("installed")) {
            JsonObject installed = element.getAsJsonObject();
            String label = installed.get("label").getAsString();
            if (!found.contains(installed.get("package").getAsString())
                    && label.toLowerCase(Locale.ROOT).contains(query)) {
                JsonObject link = new JsonObject();
                link.addProperty("title", label);
                link.addProperty("click_url", clickUrl + URLEncoder.encode(label, "UTF-8"));
                results.add(app(label, "", installed.get("package").getAsString(), link));
            }
        }
        for (JsonElement element : data.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            String name = app.get("name").getAsString();
            boolean nameMatches = name.toLowerCase(Locale.ROOT).contains(query);
            JsonArray links = new JsonArray();
            for (JsonElement linkElement : app.getAsJsonArray("links")) {
                JsonObject link = linkElement.getAsJsonObject().deepCopy();
                String text = (link.get("title").getAsString() + " " + link.get("description").getAsString())
                        .toLowerCase(Locale.ROOT);
                if (nameMatches || text.contains(query)) {
                    link.addProperty("click_url", clickUrl + URLEncoder.encode(link.get("title").getAsString(), "UTF-8"));
                    links.add(link);
                }
            }
            if (links.size() > 0) {
                JsonObject result = app(name, app.get("icon_url").getAsString(), app.get("package").getAsString(), null);
                result.add("links", links);
                results.add(result);
            }
        }
    }

    private static JsonObject app(String name, String iconUrl, String packageName, JsonObject link) {
        JsonObject app = new JsonObject();
        app.addProperty("name", name);
        app.addProperty("icon_url", iconUrl);
        app.addProperty("package", packageName);
        JsonArray links = new JsonArray();
        if (link != null) {
            links.add(link);
        }
        app.add("links", links);
        return app;
    }
}
