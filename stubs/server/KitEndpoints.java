// Stand-in for the conversation kit's server endpoints: in-memory integrations, conversations and custom fields.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
 * {@code GET conversations/{id}} (with its messages and {@code events}, the index its event poll starts at) and {@code POST conversations/{id}/activity}
 * ({@code {"type":"typing:start"|"typing:stop"}}, kept per conversation); and {@code GET
 * embeddable/messaging/custom_ticket_fields}. {@link #load} fills the store from a document
 * {@code {"integrations":{"<id>":{"settings":{…},"conversations":[…]}},"customTicketFields":[…]}}.
 * Also: {@code POST conversations} (a new conversation of the integration's user; 403 when the settings
 * allow no more), {@code POST conversations/{id}/messages} (the user's message, kept with the server's
 * time), {@code POST conversations/{id}/files?name=&userId=} (the body as a file message), {@code GET
 * conversations/{id}/messages?before=} (the page of older messages and hasPrevious; {@code GET
 * conversations/{id}} gives the latest page) and {@code GET conversations/{id}/events?after=} (the
 * agent's messages and typing since that index, and the next index). {@link #refuse} refuses posts.
 */
public class KitEndpoints {
    private static final Pattern PATH = Pattern.compile(
            "/v1/integrations/([^/]+)/(settings|conversations)(?:/([^/]+)(/activity|/messages|/files|/events)?)?");
    private static final int PAGE = 20;
    private static final String FIELDS_PATH = "/embeddable/messaging/custom_ticket_fields";

    private final Map<String, Integration> integrations = new HashMap<>();
    private final Map<Integer, Integer> pageFailures = new HashMap<>();
    private int refusals;
    private JsonArray customTicketFields = new JsonArray();

    private static class Integration {
        JsonObject settings;
        final Map<String, JsonObject> conversations = new LinkedHashMap<>();
        final Map<String, List<String>> activity = new HashMap<>();
        final Map<String, List<JsonObject>> received = new HashMap<>();
        final Map<String, List<JsonObject>> events = new HashMap<>();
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

    /** What the user sent to a conversation (messages, form responses, files), oldest first. */
    public synchronized List<JsonObject> received(String integrationId, String conversationId) {
        Integration integration = integrations.get(integrationId);
        return new ArrayList<>(integration == null
                ? List.of() : integration.received.getOrDefault(conversationId, List.of()));
    }

    /** The next {@code times} posts of a message, file or conversation are refused (422). */
    public synchronized void refuse(int times) {
        refusals = times;
    }

    /** An agent's message arrives in the conversation: kept and handed to the event poll. */
    public synchronized void agentMessage(String integrationId, String conversationId, String messageJson) {
        JsonObject message = JsonParser.parseString(messageJson).getAsJsonObject();
        messages(integrations.get(integrationId).conversations.get(conversationId)).add(message);
        event(integrations.get(integrationId), conversationId, "message", message);
    }

    /** An agent starts or stops typing in the conversation. */
    public synchronized void agentTyping(String integrationId, String conversationId, String name, boolean typing) {
        event(integrations.get(integrationId), conversationId, typing ? "typing:start" : "typing:stop", new JsonPrimitive(name));
    }

    private static void event(Integration integration, String conversationId, String type, JsonElement value) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add(type.equals("message") ? "message" : "userName", value);
        integration.events.computeIfAbsent(conversationId, id -> new ArrayList<>()).add(event);
    }

    private static JsonArray messages(JsonObject conversation) {
        if (!conversation.has("messages")) {
            conversation.add("messages", new JsonArray());
        }
        return conversation.getAsJsonArray("messages");
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher matcher = PATH.matcher(path);
            String sub = matcher.matches() && matcher.group(4) != null ? matcher.group(4) : "";
            boolean post = sub.equals("/activity") || sub.equals("/files")
                    || matcher.matches() && exchange.getRequestMethod().equals("POST") && (sub.equals("/messages") || matcher.group(3) == null);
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
                if (post) {
                    create(exchange, integration);
                } else {
                    page(exchange, integration);
                }
            } else if (matcher.group(2).equals("conversations") && integration.conversations.containsKey(id)) {
                if (sub.equals("/activity")) {
                    activity(exchange, integration, id);
                } else if (post) {
                    receive(exchange, integration, id, sub.equals("/files"));
                } else if (sub.equals("/events")) {
                    events(exchange, integration.events.getOrDefault(id, List.of()));
                } else {
                    JsonObject conversation = integration.conversations.get(id);
                    JsonObject answer = sub.isEmpty() ? conversation.deepCopy() : new JsonObject();
                    String before = query(exchange).get("before");
                    older(messages(conversation), before == null ? Long.MAX_VALUE : (long) Double.parseDouble(before), answer);
                    if (sub.isEmpty()) {
                        answer.addProperty("events", integration.events.getOrDefault(id, List.of()).size());
                    }
                    reply(exchange, 200, answer);
                }
            } else {
                reply(exchange, 404, error("No such resource: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error("Bad request: " + e.getMessage()));
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        return query;
    }

    /** The latest PAGE messages created before the time, as the answer's messages, and hasPrevious. */
    private static void older(JsonArray messages, long before, JsonObject answer) {
        List<JsonElement> earlier = messages.asList().stream()
                .filter(message -> message.getAsJsonObject().get("created").getAsLong() < before)
                .sorted(Comparator.comparingLong(message -> message.getAsJsonObject().get("created").getAsLong()))
                .toList();
        JsonArray page = new JsonArray();
        earlier.subList(Math.max(0, earlier.size() - PAGE), earlier.size()).forEach(page::add);
        answer.add("messages", page);
        answer.addProperty("hasPrevious", earlier.size() > PAGE);
    }

    private static void events(HttpExchange exchange, List<JsonObject> events) throws IOException {
        int after = Integer.parseInt(query(exchange).getOrDefault("after", "0"));
        JsonArray since = new JsonArray();
        events.subList(Math.min(after, events.size()), events.size())
                .forEach(since::add);
        JsonObject answer = new JsonObject();
        answer.add("events", since);
        answer.addProperty("next", events.size());
        reply(exchange, 200, answer);
    }

    private boolean refused(HttpExchange exchange) throws IOException {
        if (refusals <= 0) {
            return false;
        }
        refusals--;
        reply(exchange, 422, error("Refused"));
        return true;
    }

    /** A new conversation of the user the integration's conversations name, or 403 when the settings allow no more. */
    private void create(HttpExchange exchange, Integration integration) throws IOException {
        if (integration.settings == null || !integration.settings.get("canUserCreateMoreConversations").getAsBoolean()) {
            reply(exchange, 403, error("No more conversations allowed"));
            return;
        }
        if (refused(exchange)) {
            return;
        }
        JsonObject participant = integration.conversations.values().stream()
                .filter(conversation -> conversation.has("participant")).findFirst()
                .map(conversation -> conversation.getAsJsonObject("participant").deepCopy()).orElseGet(JsonObject::new);
        participant.addProperty("unreadCount", 0);
        JsonObject conversation = new JsonObject();
        String id = "conv-" + (integration.conversations.size() + 1);
        conversation.addProperty("id", id);
        conversation.add("participant", participant);
        conversation.add("messages", new JsonArray());
        integration.conversations.put(id, conversation);
        reply(exchange, 201, conversation);
    }

    /** The user's message (JSON with its id, author, content and metadata) or file (the body), kept with the server's time. */
    private void receive(HttpExchange exchange, Integration integration, String conversationId, boolean file)
            throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (refused(exchange)) {
            return;
        }
        JsonObject message;
        if (file) {
            message = new JsonObject();
            message.addProperty("id", "file-" + System.nanoTime());
            JsonObject content = new JsonObject();
            content.addProperty("type", "file");
            content.addProperty("name", query(exchange).get("name"));
            content.addProperty("size", body.length);
            message.add("content", content);
            JsonObject author = new JsonObject();
            author.addProperty("userId", query(exchange).get("userId"));
            message.add("author", author);
        } else {
            message = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        message.addProperty("status", "sent");
        message.addProperty("created", System.currentTimeMillis());
        message.addProperty("received", System.currentTimeMillis());
        messages(integration.conversations.get(conversationId)).add(message);
        integration.received.computeIfAbsent(conversationId, id -> new ArrayList<>()).add(message);
        reply(exchange, 201, message);
    }

    private void page(HttpExchange exchange, Integration integration) throws IOException {
        Map<String, String> query = query(exchange);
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
