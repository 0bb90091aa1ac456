// Stand-in for the chat server's conversation endpoints: realtime connect, open, join, end or leave, leave message, availability, session events (in-memory).
package server;

import static server.ChatServer.success;
import static server.ChatServer.error;
import static server.ChatServer.reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversations by id; a conversation opened while no operator is online is missed (state 3).
 * A visitor connects (wms/connect) before opening a conversation and is then known by its visitor id.
 * The visitor ends a conversation (end: state 4) or leaves it (leave: state 3) until it is over.
 */
public class ConversationsEndpoints {
    private static final Pattern PATH = Pattern.compile(
            "/visitor/v2/([^/]+)/(wms/connect|conversations|conversations/leavemessage|conversations/([^/]+)/(join|end|leave)|availability|sessionevents)");

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, JsonObject> conversations = new ConcurrentHashMap<>();
    private final Set<String> visitors = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> joined = new ConcurrentHashMap<>();
    private final List<JsonObject> sessionEvents = new CopyOnWriteArrayList<>();
    private volatile boolean operatorsOnline = true;
    private volatile String waitingMessage;

    public void setOperatorsOnline(boolean online) {
        operatorsOnline = online;
    }

    public boolean operatorsOnline() {
        return operatorsOnline;
    }

    /** The channel's waiting message given to connecting visitors. */
    public void setWaitingMessage(String message) {
        waitingMessage = message;
    }

    /** The conversations by id. */
    public Map<String, JsonObject> conversations() {
        return conversations;
    }

    /** The visitor ids that joined each conversation. */
    public Map<String, Set<String>> joined() {
        return joined;
    }

    public List<JsonObject> sessionEvents() {
        return sessionEvents;
    }

    /** Answers the request when it is one of these endpoints; false leaves it to the caller. */
    boolean handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            return false;
        }
        String endpoint = matcher.group(2);
        if (endpoint.equals("availability")) {
            JsonObject data = new JsonObject();
            data.addProperty("chat", operatorsOnline);
            data.addProperty("call", false);
            reply(exchange, 200, success(data));
            return true;
        }
        JsonObject body = body(exchange);
        if (endpoint.equals("wms/connect")) {
            connect(exchange, body);
        } else if (endpoint.equals("sessionevents")) {
            sessionEvents.add(body);
            reply(exchange, 200, success(null));
        } else if (!body.has("visitor_id") || !visitors.contains(body.get("visitor_id").getAsString())) {
            reply(exchange, 401, error(6400, "The visitor is not connected"));
        } else if (endpoint.equals("conversations")) {
            reply(exchange, 200, success(newConversation(body, operatorsOnline ? 1 : 3)));
        } else if (endpoint.equals("conversations/leavemessage")) {
            if (operatorsOnline) {
                reply(exchange, 400, error(1420, "Operators are online"));
            } else {
                JsonObject conversation = newConversation(body, 3);
                conversation.addProperty("missed_time", String.valueOf(System.currentTimeMillis()));
                reply(exchange, 200, success(conversation));
            }
        } else if (matcher.group(4).equals("join")) {
            join(exchange, matcher.group(3), body);
        } else {
            end(exchange, matcher.group(3), body, matcher.group(4).equals("end") ? 4 : 3);
        }
        return true;
    }

    private void connect(HttpExchange exchange, JsonObject body) throws IOException {
        String visitorId = body.has("visitor_id") ? body.get("visitor_id").getAsString() : "v" + ids.incrementAndGet();
        visitors.add(visitorId);
        JsonObject data = new JsonObject();
        data.addProperty("visitor_id", visitorId);
        data.addProperty("session_id", UUID.randomUUID().toString());
        data.addProperty("app_id", "app-1");
        data.addProperty("lsid", "ls-" + visitorId);
        if (waitingMessage != null) {
            data.addProperty("waiting_message", waitingMessage);
        }
        reply(exchange, 200, success(data));
    }

    private JsonObject newConversation(JsonObject body, int state) {
        long id = ids.incrementAndGet();
        long now = System.currentTimeMillis();
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", "conv" + id);
        conversation.addProperty("chat_id", "chat" + id);
        conversation.addProperty("wms_chat_id", "wms" + id);
        conversation.addProperty("reference_id", "visit" + id);
        conversation.addProperty("acknowledgement_key", body.get("acknowledgement_key").getAsString());
        conversation.addProperty("type", "audio".equals(string(body, "media_type")) ? "call" : "chat");
        conversation.addProperty("question", string(body, "question"));
        conversation.addProperty("visitor_id", body.get("visitor_id").getAsString());
        conversation.addProperty("start_time", String.valueOf(now));
        conversation.addProperty("last_modified_time", now);
        JsonObject status = new JsonObject();
        status.addProperty("state", state);
        conversation.add("chat_status", status);
        if (body.has("department_id")) {
            JsonObject department = new JsonObject();
            department.addProperty("id", body.get("department_id").getAsString());
            conversation.add("department", department);
        }
        conversations.put("conv" + id, conversation);
        return conversation;
    }

    private void join(HttpExchange exchange, String conversationId, JsonObject body) throws IOException {
        if (!conversations.containsKey(conversationId)) {
            reply(exchange, 404, error(6128, "No conversation details found for " + conversationId));
            return;
        }
        joined.computeIfAbsent(conversationId, id -> ConcurrentHashMap.newKeySet()).add(body.get("visitor_id").getAsString());
        reply(exchange, 200, success(null));
    }

    /** The conversation's visitor ends it (state 4) or leaves it (state 3); one that is over is refused. */
    private void end(HttpExchange exchange, String conversationId, JsonObject body, int state) throws IOException {
        JsonObject conversation = conversations.get(conversationId);
        if (conversation == null || !conversation.get("visitor_id").equals(body.get("visitor_id"))) {
            reply(exchange, 404, error(6128, "No conversation details found for " + conversationId));
            return;
        }
        JsonObject status = conversation.getAsJsonObject("chat_status");
        if (status.get("state").getAsInt() >= 3) {
            reply(exchange, 400, error(400, "The conversation is already over"));
            return;
        }
        status.addProperty("state", state);
        conversation.addProperty("end_time", String.valueOf(System.currentTimeMillis()));
        reply(exchange, 200, success(null));
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }
}
