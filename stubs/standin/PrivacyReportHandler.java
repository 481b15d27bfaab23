package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the privacy server that takes a user's revoked consent (GET
 * /newsfeed/privacy/data/report of host reports.example; the client's path starts with "/", so it
 * sits at the server's root). It checks the sign (SHA-256 of "k=v&" for each sorted parameter but
 * sign, then "key=<sign key>", 64 hex) and answers 403 on a mismatch; otherwise it keeps the uuid
 * as reported (reports()) and answers {"head":{"time"},"data":"ok"}. Register:
 * server.registerRoot(PrivacyReportHandler.HOST, PrivacyReportHandler.PATH, handler).
 */
public final class PrivacyReportHandler implements HttpHandler {
    public static final String HOST = "reports.example";
    public static final String PATH = "/newsfeed/privacy/data/report";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private final List<String> reports = new ArrayList<>();

    /** The uuids whose data deletion was asked for, in order. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String sign = params.remove("sign");
        if (!sha256(StandInServer.signedText(params, SIGN_KEY)).equals(sign)) {
            StandInServer.sendJson(exchange, 403, "{\"msg\":\"sign mismatch\"}");
            return;
        }
        synchronized (this) {
            reports.add(params.get("uuid"));
        }
        StandInServer.sendJson(exchange, 200, "{\"head\":{\"time\":" + System.currentTimeMillis() + "},\"data\":\"ok\"}");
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
