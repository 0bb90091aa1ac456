// Stand-in for the chat server's settings endpoint: the channel's settings it holds for the screen (in-memory).
package server;

import static server.ChatServer.reply;
import static server.ChatServer.success;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * GET visitor/v2/{screen}/settings gives the channel's settings, each named as the component keeps it:
 * departments (id, name, online), channel (call_configurations, form_type), app_id, form_id,
 * chat_waiting_time, chat_consent_*, the message switches (is_message_edit_enabled …) and so on; and
 * is_chat_operators_online, whether the server has operators online (as its availability answers).
 */
public class SettingsEndpoints {
    private static final Pattern PATH = Pattern.compile("/visitor/v2/([^/]+)/settings");
    private static final Gson GSON = new Gson();

    private final JsonObject settings = new JsonObject();
    private final ConversationsEndpoints conversations;

    SettingsEndpoints(ConversationsEndpoints conversations) {
        this.conversations = conversations;
        settings.addProperty("app_id", "app-1"); // the app the realtime connect names
    }

    /** Sets the setting [name] to [value]: a text, a number, a flag, or JSON (a JsonElement: departments, channel). */
    public synchronized void put(String name, Object value) {
        settings.add(name, GSON.toJsonTree(value));
    }

    /** Sets each setting a JSON object names (ChatServer.main's settings file). */
    public synchronized void load(String json) {
        JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(setting -> settings.add(setting.getKey(), setting.getValue()));
    }

    boolean handle(HttpExchange exchange) throws IOException {
        if (!PATH.matcher(exchange.getRequestURI().getPath()).matches() || !"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        JsonObject data;
        synchronized (this) {
            data = settings.deepCopy();
        }
        data.addProperty("is_chat_operators_online", conversations.operatorsOnline());
        reply(exchange, 200, success(data));
        return true;
    }
}
