// Stand-in for the chat server's transcript mail endpoint: keeps each mail sent (in-memory).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST visitor/v2/{screen}/conversations/{id}/mail with {"to_address": [...], "data": ...}: the
 * transcript is mailed (204, no body) when every address is one; an empty or invalid address list
 * is refused with code 6074 (the email field is mandatory).
 */
public class TranscriptEndpoints {
    private static final Pattern PATH = Pattern.compile("/visitor/v2/([^/]+)/conversations/([^/]+)/mail");
    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** A transcript mailed: its addresses and conversation. */
    public record Mail(List<String> to, String conversation) {
    }

    private final List<Mail> mails = new CopyOnWriteArrayList<>();

    public List<Mail> mails() {
        return mails;
    }

    /** Answers the request when it is this endpoint; false leaves it to the caller. */
    boolean handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches() || !"POST".equals(exchange.getRequestMethod())) {
            return false;
        }
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<String> to = new ArrayList<>();
        if (body.has("to_address") && body.get("to_address").isJsonArray()) {
            for (JsonElement address : body.getAsJsonArray("to_address")) {
                to.add(address.isJsonPrimitive() ? address.getAsString() : "");
            }
        }
        if (to.isEmpty() || !to.stream().allMatch(address -> ADDRESS.matcher(address).matches())) {
            error(exchange, 6074, "A valid email address is mandatory");
            return true;
        }
        mails.add(new Mail(to, matcher.group(2)));
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
        return true;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        json.add("error", error);
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
