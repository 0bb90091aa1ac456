// Stand-in for the chat server's feedback endpoint: a visitor's rating of a conversation (in-memory).
package server;

import static server.ChatServer.reply;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST visitor/v2/{screen}/conversations/{chat}/feedback with {"rating": 1 to 3, "feedback": text}:
 * keeps the conversation's latest rating; a rating out of range is refused (400).
 */
public class FeedbackEndpoints {
    private static final Pattern PATH = Pattern.compile("/visitor/v2/([^/]+)/conversations/([^/]+)/feedback");

    private final Map<String, JsonObject> ratings = new ConcurrentHashMap<>();

    /** The rating and feedback sent for the chat, or null. */
    public JsonObject ratingOf(String chatId) {
        return ratings.get(chatId);
    }

    boolean handle(HttpExchange exchange, String path) throws IOException {
        Matcher matcher = PATH.matcher(path);
        if (!matcher.matches() || !"POST".equals(exchange.getRequestMethod())) {
            return false;
        }
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        int rating = body.has("rating") ? body.get("rating").getAsInt() : 0;
        JsonObject json = new JsonObject();
        if (rating < 1 || rating > 3) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", "The rating must be 1, 2 or 3");
            json.addProperty("success", false);
            json.add("error", error);
            reply(exchange, 400, json);
            return true;
        }
        ratings.put(matcher.group(2), body);
        json.addProperty("success", true);
        reply(exchange, 200, json);
        return true;
    }
}
