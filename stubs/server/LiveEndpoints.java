// Stand-in for the chat server's realtime feed (WMS): a long poll per connected visitor that hands over the events of its conversations (in-memory).
package server;

import static server.ChatServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code GET visitor/v2/{screen}/wms/poll?visitor_id=} answers with the events waiting for the
 * visitor, or holds the request until one comes (at most a few seconds, then an empty list). Each
 * event names its conversation ("conversation_id", "chat_id", "wms_chat_id") and its "type":
 * message (also the delivery of the visitor's own message), operator_joined, typing, title,
 * chat_closed, queue, end_timer, end_timer_stopped, app_status, translated.
 */
public class LiveEndpoints {
    private static final Pattern POLL = Pattern.compile("/visitor/v2/([^/]+)/wms/poll");
    private static final long HOLD_MILLIS = 5000;

    private final ConversationsEndpoints conversations;
    private final Map<String, List<JsonObject>> waiting = new HashMap<>();
    private final Map<String, HttpExchange> held = new HashMap<>();
    private final ScheduledExecutorService timeouts = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "live-poll-timeouts");
        thread.setDaemon(true);
        return thread;
    });

    LiveEndpoints(ConversationsEndpoints conversations, MessagesEndpoints messages) {
        this.conversations = conversations;
        messages.setMessageListener((conversationId, message) -> {
            JsonObject event = event(conversationId, "message");
            if (event != null) {
                event.add("message", message.deepCopy());
                push(conversationId, event);
            }
        });
    }

    /** An operator takes the chat (state 2): its attender. */
    public void operatorJoins(String conversationId, String operatorId, String name, String email) {
        setState(conversationId, 2);
        JsonObject attender = new JsonObject();
        attender.addProperty("id", operatorId);
        attender.addProperty("name", name);
        attender.addProperty("email", email);
        JsonObject event = event(conversationId, "operator_joined");
        event.add("attender", attender);
        push(conversationId, event);
    }

    /** The attender starts or stops typing. */
    public void typing(String conversationId, boolean typing) {
        push(conversationId, "typing", "typing", new JsonPrimitive(typing));
    }

    /** The channel's chat titles change (null: the default). */
    public void title(String conversationId, String onlineTitle, String offlineTitle) {
        JsonObject event = event(conversationId, "title");
        event.addProperty("online_chat_title", onlineTitle);
        event.addProperty("offline_chat_title", offlineTitle);
        push(conversationId, event);
    }

    /** The operator ends the chat (state 4). */
    public void closeChat(String conversationId) {
        setState(conversationId, 4);
        JsonObject event = event(conversationId, "chat_closed");
        event.addProperty("end_time", System.currentTimeMillis());
        push(conversationId, event);
    }

    /** The chat's place in the queue and the seconds each place waits. */
    public void queue(String conversationId, int position, long averageResponseTime) {
        JsonObject event = event(conversationId, "queue");
        event.addProperty("queue_position", String.valueOf(position));
        event.addProperty("average_response_time", averageResponseTime);
        push(conversationId, event);
    }

    /** The chat ends unless the visitor answers in time: the timer's start (epoch millis) and its seconds. */
    public void endTimer(String conversationId, long startTime, int seconds) {
        JsonObject event = event(conversationId, "end_timer");
        event.addProperty("start_time", startTime);
        event.addProperty("seconds", seconds);
        push(conversationId, event);
    }

    /** The end timer stops (the visitor answered). */
    public void stopEndTimer(String conversationId) {
        push(conversationId, event(conversationId, "end_timer_stopped"));
    }

    /** The channel's operators go on or off line (a new conversation then waits, or is left as a message). */
    public void appStatus(String conversationId, boolean online) {
        conversations.setOperatorsOnline(online);
        push(conversationId, "app_status", "online", new JsonPrimitive(online));
    }

    /** The chat is translated from the visitor's language ("lang"). */
    public void translated(String conversationId, String language) {
        push(conversationId, "translated", "lang", new JsonPrimitive(language));
    }

    boolean handle(HttpExchange exchange) throws IOException {
        Matcher matcher = POLL.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches() || !"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        String visitorId = MessagesEndpoints.query(exchange).get("visitor_id");
        if (visitorId == null) {
            reply(exchange, 400, ChatServer.error(400, "visitor_id is missing"));
            return true;
        }
        HttpExchange replaced;
        synchronized (this) {
            if (!waiting.getOrDefault(visitorId, List.of()).isEmpty()) {
                answer(exchange, waiting.remove(visitorId));
                return true;
            }
            replaced = held.put(visitorId, exchange);
        }
        if (replaced != null) {
            answer(replaced, List.of());
        }
        timeouts.schedule(() -> {
            synchronized (this) {
                if (!held.remove(visitorId, exchange)) return;
            }
            answer(exchange, List.of());
        }, HOLD_MILLIS, TimeUnit.MILLISECONDS);
        return true;
    }

    private void push(String conversationId, JsonObject event) {
        String visitorId = conversations.conversations().get(conversationId).get("visitor_id").getAsString();
        HttpExchange exchange;
        List<JsonObject> events;
        synchronized (this) {
            waiting.computeIfAbsent(visitorId, id -> new ArrayList<>()).add(event);
            exchange = held.remove(visitorId);
            if (exchange == null) return;
            events = waiting.remove(visitorId);
        }
        answer(exchange, events);
    }

    /** Pushes the conversation's event of the type with its one property. */
    private void push(String conversationId, String type, String name, JsonPrimitive value) {
        JsonObject event = event(conversationId, type);
        event.add(name, value);
        push(conversationId, event);
    }

    private static void answer(HttpExchange exchange, List<JsonObject> events) {
        JsonArray data = new JsonArray();
        events.forEach(data::add);
        try {
            reply(exchange, 200, ChatServer.success(data));
        } catch (IOException e) {
            // The visitor went away; its next poll starts afresh.
        }
    }

    /** An event of the conversation; null for a conversation the server does not know. */
    private JsonObject event(String conversationId, String type) {
        JsonObject conversation = conversations.conversations().get(conversationId);
        if (conversation == null) return null;
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("conversation_id", conversationId);
        event.addProperty("chat_id", conversation.get("chat_id").getAsString());
        event.addProperty("wms_chat_id", conversation.get("wms_chat_id").getAsString());
        return event;
    }

    private void setState(String conversationId, int state) {
        conversations.conversations().get(conversationId).getAsJsonObject("chat_status").addProperty("state", state);
    }
}
