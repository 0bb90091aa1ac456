// Stand-in for the chat server's trigger, call, chat event, status and visitor endpoints: in-memory, served by ChatServer.
package server;

import static server.ChatServer.body;
import static server.ChatServer.success;
import static server.ChatServer.error;
import static server.ChatServer.reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code visitor/v2/{screen}/triggers} starts a trigger for a visitor action;
 * {@code .../conversations/{chat}/calls} invites the operator to a call (one ringing call per
 * conversation) or cancels the invitation; {@code .../calls/{call}/state} keeps a call's state;
 * {@code .../conversations/{chat}/events} records chat events; {@code .../status} keeps the
 * visitor's status; {@code GET .../visitors/{id}} gives a signed-in visitor.
 */
public class TriggersEndpoints {
    private static final Pattern PATH = Pattern.compile(
            "/visitor/v2/([^/]+)/(triggers|status|calls/([^/]+)/state|conversations/([^/]+)/(calls|events)|visitors/([^/]+))");

    private final Map<String, String> visitors;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<JsonObject> triggers = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> ringing = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> callStates = new ConcurrentHashMap<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> statuses = new ConcurrentHashMap<>();

    /** Serves the visitors signed in on the server: user id to token. */
    TriggersEndpoints(Map<String, String> visitors) {
        this.visitors = visitors;
    }

    public List<JsonObject> triggers() {
        return new ArrayList<>(triggers);
    }

    public List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The last state sent for each call id. */
    public Map<String, JsonObject> callStates() {
        return callStates;
    }

    public Boolean status(String screen) {
        return statuses.get(screen);
    }

    /** Answers the exchange when its path is one of these endpoints; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String path) throws IOException {
        Matcher matcher = PATH.matcher(path);
        if (!matcher.matches()) {
            return false;
        }
        String method = exchange.getRequestMethod();
        boolean get = matcher.group(6) != null;
        if (!method.equals(get ? "GET" : "POST")) {
            reply(exchange, 405, error(405, "Method not allowed"));
        } else if (get) {
            visitor(exchange, matcher.group(6));
        } else if (matcher.group(2).equals("triggers")) {
            trigger(exchange, body(exchange));
        } else if (matcher.group(2).equals("status")) {
            status(exchange, matcher.group(1), body(exchange));
        } else if (matcher.group(3) != null) {
            callState(exchange, matcher.group(3), body(exchange));
        } else if (matcher.group(5).equals("calls")) {
            call(exchange, matcher.group(4), body(exchange));
        } else {
            event(exchange, matcher.group(4), body(exchange));
        }
        return true;
    }

    private void trigger(HttpExchange exchange, JsonObject body) throws IOException {
        if (text(body, "action_type") == null || text(body, "topic_id") == null || text(body, "topic_id").isBlank()) {
            reply(exchange, 400, error(400, "A trigger needs an action type and a topic"));
            return;
        }
        JsonObject trigger = new JsonObject();
        String id = text(body, "trigger_id");
        trigger.addProperty("id", id != null ? id : "trigger-" + ids.incrementAndGet());
        for (String name : new String[] {"action_type", "topic_id", "text", "action_value", "lang"}) {
            trigger.addProperty(name, text(body, name));
        }
        for (String name : new String[] {"persistent", "feedback_info"}) {
            trigger.addProperty(name, body.has(name) && body.get(name).getAsBoolean());
        }
        trigger.addProperty("time", System.currentTimeMillis());
        triggers.add(trigger);
        reply(exchange, 200, success(trigger));
    }

    private void call(HttpExchange exchange, String chatId, JsonObject body) throws IOException {
        String type = String.valueOf(text(body, "type"));
        JsonObject media;
        if (type.equals("invite")) {
            media = new JsonObject();
            media.addProperty("media_id", "media-" + ids.incrementAndGet());
            media.addProperty("conversation_id", chatId);
            media.addProperty("operation", "ring");
            if (ringing.putIfAbsent(chatId, media) != null) {
                reply(exchange, 409, error(409, "A call is already ringing for conversation " + chatId));
                return;
            }
        } else if (type.equals("cancel")) {
            media = ringing.remove(chatId);
            if (media == null) {
                reply(exchange, 404, error(404, "No call is ringing for conversation " + chatId));
                return;
            }
        } else {
            reply(exchange, 400, error(400, "Unknown call request: " + type));
            return;
        }
        reply(exchange, 200, success(media));
    }

    private void callState(HttpExchange exchange, String callId, JsonObject body) throws IOException {
        String operator = text(body, "operator_name");
        if (operator == null || operator.isBlank()) {
            reply(exchange, 400, error(400, "The call has no operator"));
            return;
        }
        callStates.put(callId, body);
        reply(exchange, 200, success(null));
    }

    private void event(HttpExchange exchange, String chatId, JsonObject body) throws IOException {
        if (text(body, "event") == null) {
            reply(exchange, 400, error(400, "The event is missing"));
            return;
        }
        body.addProperty("chat_id", chatId);
        events.add(body);
        reply(exchange, 200, success(null));
    }

    private void status(HttpExchange exchange, String screen, JsonObject body) throws IOException {
        statuses.put(screen, body.get("enabled").getAsBoolean());
        JsonObject data = new JsonObject();
        data.addProperty("enabled", statuses.get(screen));
        reply(exchange, 200, success(data));
    }

    private void visitor(HttpExchange exchange, String visitorId) throws IOException {
        if (!visitors.containsKey(visitorId)) {
            reply(exchange, 404, error(404, "No visitor is signed in as " + visitorId));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", visitorId);
        reply(exchange, 200, success(data));
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
