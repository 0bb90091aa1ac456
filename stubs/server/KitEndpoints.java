// Stand-in for the conversation kit's server endpoints: in-memory integrations, conversations and custom fields.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers, under {@code v1/integrations/{integrationId}/}: {@code GET settings}, {@code GET
 * conversations?offset=&limit=} (a page of conversations, each with its last message, and hasMore),
 * {@code GET conversations/{id}} (with all its messages) and {@code POST conversations/{id}/activity}
 * ({@code {"type":"typing:start"|"typing:stop"}}, kept per conversation); and {@code GET
 * embeddable/messaging/custom_ticket_fields}. {@link #load} fills the store from a document
 * {@code {"integrations":{"<id>":{"settings":{…},"conversations":[…]}},"customTicketFields":[…]}}.
 */
public class KitEndpoints {
    private static final Pattern PATH = Pattern.compile(
            "/v1/integrations/([^/]+)/(settings|conversations)(?:/([^/]+)(/activity)?)?");
    private static final String FIELDS_PATH = "/embeddable/messaging/custom_ticket_fields";

    private final Map<String, Integration> integrations = new HashMap<>();
    private final Map<Integer, Integer> pageFailures = new HashMap<>();
    private JsonArray customTicketFields = new JsonArray();

    private static class Integration {
        JsonObject settings;
        final Map<String, JsonObject> conversations = new LinkedHashMap<>();
        final Map<String, List<String>> activity = new HashMap<>();
    }

    /** Adds the document's integrations and fields; settings, fields and a conversation of a known id are replaced. */
    public synchronized void load(String json) {
        JsonObject document = JsonParser.parseString(json).getAsJsonObject();
        if (document.has("integrations")) {
            for (Map.Entry<String, JsonElement> entry : document.getAsJsonObject("integrations").entrySet()) {
                Integration integration = integrations.computeIfAbsent(entry.getKey(), id -> new Integration());
                JsonObject given = entry.getValue().getAsJsonObject();
                if (given.has("settings")) {
                    integration.settings = given.getAsJsonObject("settings");
                }
                if (given.has("conversations")) {
                    for (JsonElement conversation : given.getAsJsonArray("conversations")) {
                        integration.conversations.put(conversation.getAsJsonObject().get("id").getAsString(),
                                conversation.getAsJsonObject());
                    }
                }
            }
        }
        if (document.has("customTicketFields")) {
            customTicketFields = document.getAsJsonArray("customTicketFields");
        }
    }

    /** The activity types the user sent in a conversation, oldest first. */
    public synchronized List<String> activity(String integrationId, String conversationId) {
        Integration integration = integrations.get(integrationId);
        return new ArrayList<>(integration == null
                ? List.of() : integration.activity.getOrDefault(conversationId, List.of()));
    }

    /** The next {@code times} requests for the page that starts at {@code offset} fail (500). */
    public synchronized void failPage(int offset, int times) {
        pageFailures.put(offset, times);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher matcher = PATH.matcher(path);
            boolean post = matcher.matches() && matcher.group(4) != null;
            Integration integration = matcher.matches() ? integrations.get(matcher.group(1)) : null;
            String id = integration == null ? null : matcher.group(3);
            if (!exchange.getRequestMethod().equals(post ? "POST" : "GET")) {
                reply(exchange, 405, error("Method not allowed"));
            } else if (path.equals(FIELDS_PATH)) {
                reply(exchange, 200, customTicketFields);
            } else if (integration == null) {
                reply(exchange, 404, error("No such resource: " + path));
            } else if (matcher.group(2).equals("settings") && id == null && integration.settings != null) {
                reply(exchange, 200, integration.settings);
            } else if (matcher.group(2).equals("conversations") && id == null) {
                page(exchange, integration);
            } else if (matcher.group(2).equals("conversations") && integration.conversations.containsKey(id)) {
                if (post) {
                    activity(exchange, integration, id);
                } else {
                    reply(exchange, 200, integration.conversations.get(id));
                }
            } else {
                reply(exchange, 404, error("No such resource: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error("Bad request: " + e.getMessage()));
        }
    }

    private void page(HttpExchange exchange, Integration integration) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        if (offset < 0 || limit <= 0) {
            reply(exchange, 400, error("Bad request: offset " + offset + ", limit " + limit));
            return;
        }
        int failures = pageFailures.getOrDefault(offset, 0);
        if (failures > 0) {
            pageFailures.put(offset, failures - 1);
            reply(exchange, 500, error("Page at " + offset + " failed"));
            return;
        }
        List<JsonObject> all = new ArrayList<>(integration.conversations.values());
        JsonArray conversations = new JsonArray();
        int end = Math.min(offset + limit, all.size());
        for (JsonObject conversation : all.subList(Math.min(offset, end), end)) {
            conversations.add(withLastMessage(conversation));
        }
        JsonObject page = new JsonObject();
        page.add("conversations", conversations);
        page.addProperty("hasMore", offset + limit < all.size());
        reply(exchange, 200, page);
    }

    /** The conversation as a list row gives it: only its latest message. */
    private static JsonObject withLastMessage(JsonObject conversation) {
        JsonObject row = conversation.deepCopy();
        JsonArray last = new JsonArray();
        if (conversation.has("messages")) {
            conversation.getAsJsonArray("messages").asList().stream()
                    .max(Comparator.comparingLong(message -> message.getAsJsonObject().get("created").getAsLong()))
                    .ifPresent(last::add);
        }
        row.add("messages", last);
        return row;
    }

    private void activity(HttpExchange exchange, Integration integration, String conversationId) throws IOException {
        String type;
        try (InputStream in = exchange.getRequestBody()) {
            type = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("type").getAsString();
        }
        if (!type.equals("typing:start") && !type.equals("typing:stop")) {
            reply(exchange, 400, error("Unknown activity: " + type));
            return;
        }
        integration.activity.computeIfAbsent(conversationId, id -> new ArrayList<>()).add(type);
        reply(exchange, 200, new JsonObject());
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
