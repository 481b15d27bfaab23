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
 * Stand-in for the app-category server (host api.appcategory.example), computed from
 * stubs/data/categories.json ({"ver", "categories": {id: {"ver", "pkgs", "oldPkgs"}}}).
 * GET launcher/cate/v1/app: for each cate_id whose data_version differs from the server's version,
 * {"ver", "cateId", "newPkgs", "oldPkgs"}. POST launcher/cate/v1/search: the body (a JSON string,
 * AES of {"pkgs":[...]} with the IV timestamp+"000") gives the packages; each that a category holds
 * comes back as {"pkg", "categoryId"}. Both check sign (SHA-256 of the sorted k=v pairs joined by
 * & and &key=<sign key>, 64 hex; 403 on a mismatch) and answer {"head":{"code","time"}, "data"}
 * with data the AES (key: the app's R.string.secret_key, IV head.time+"000") of the JSON, Base64.
 */
public final class AppCategoryHandler implements HttpHandler {
    public static final String HOST = "api.appcategory.example";
    private final String secretKey;
    private final String signKey;

    /**
     * secretKey: R.string.secret_key; signKey: R.string.sign_secret_key.
     */
    public AppCategoryHandler(String secretKey, String signKey) {
        this.secretKey = secretKey;
        this.signKey = signKey;
    }

    public static void register(StandInServer server, String secretKey, String signKey) {
        AppCategoryHandler handler = new AppCategoryHandler(secretKey, signKey);
        server.register(HOST, "/launcher/cate/v1/app", handler);
        server.register(HOST, "/launcher/cate/v1/search", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String sign = params.remove("sign");
        if (!sha256(StandInServer.signedText(params, signKey)).equals(sign)) {
            StandInServer.sendJson(exchange, 403, "{\"msg\":\"sign mismatch\"}");
            return;
        }
        JsonObject data = new JsonParser().parse(StandInServer.dataText("categories.json")).getAsJsonObject();
        JsonObject categories = data.getAsJsonObject("categories");
        JsonObject answer = new JsonObject();
        if (exchange.getRequestURI().getPath().endsWith("/search")) {
            String body = new JsonParser().parse(new String(StandInServer.body(exchange), StandardCharsets.UTF_8)).getAsString();
            JsonArray pkgs = new JsonParser().parse(aes(Cipher.DECRYPT_MODE, params.get("timestamp") + "000",
                    Base64.getDecoder().decode(body))).getAsJsonObject().getAsJsonArray("pkgs");
            JsonArray found = new JsonArray();
            for (JsonElement pkg : pkgs) {
                for (Map.Entry<String, JsonElement> category : categories.entrySet()) {
                    if (category.getValue().getAsJsonObject().getAsJsonArray("pkgs").contains(pkg)) {
                        JsonObject item = new JsonObject();
                        item.add("pkg", pkg);
                        item.addProperty("categoryId", Integer.parseInt(category.getKey()));
                        found.add(item);
                        break;
                    }
                }
            }
            answer.add("pkgCates", found);
        } else {
            String[] ids = params.getOrDefault("cate_id", "").split(",", -1);
            String[] versions = params.getOrDefault("data_version", "").split(",", -1);
            JsonArray cates = new JsonArray();
            for (int i = 0; i < ids.length; i++) {
                JsonObject category = categories.getAsJsonObject(ids[i]);
                String known = i < versions.length ? versions[i] : "";
                if (category != null && !category.get("ver").getAsString().equals(known)) {
                    JsonObject update = new JsonObject();
                    update.add("ver", category.get("ver"));
                    update.addProperty("cateId", Integer.parseInt(ids[i]));
                    update.add("newPkgs", category.get("pkgs"));
                    update.add("oldPkgs", category.get("oldPkgs"));
                    cates.add(update);
                }
            }
            answer.add("ver", data.get("ver"));
            answer.add("cates", cates);
        }
        long time = System.currentTimeMillis();
        JsonObject head = new JsonObject();
        head.addProperty("code", 0);
        head.addProperty("time", time);
        JsonObject response = new JsonObject();
        response.add("head", head);
        response.addProperty("data", Base64.getEncoder().encodeToString(
                aes(Cipher.ENCRYPT_MODE, time + "000", answer.toString().getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.ISO_8859_1)));
        StandInServer.sendJson(exchange, 200, response.toString());
    }

    /**
     * AES/CBC/PKCS5Padding with the given 16-character IV; the bytes come back as ISO-8859-1 text.
     */
    private String aes(int mode, String iv, byte[] input) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(input), StandardCharsets.ISO_8859_1);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String sha256(String text) throws IOException {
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
