// Stand-in for the chat server: a small in-memory HTTP server (plain JDK) answering the calls the component makes.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Visitors authenticate with a JWT signed (HS256) with the server's secret; its "sub" is the user
 * id. Start: {@code java -cp target/classes:$(cat target/classpath.txt) server.ChatServer [port] [secret]}.
 */
public class ChatServer {
    private static final Pattern VISITOR_PATH = Pattern.compile("/visitor/v2/([^/]+)/(authenticate|logout)");

    private final byte[] secret;
    private final Map<String, String> visitors = new ConcurrentHashMap<>();
    private final List<JsonObject> crashReports = new CopyOnWriteArrayList<>();
    private final ArticlesEndpoints articles = new ArticlesEndpoints();
    public final TriggersEndpoints triggers = new TriggersEndpoints(visitors);
    private final KitEndpoints kit = new KitEndpoints();
    private final ConversationsEndpoints conversations = new ConversationsEndpoints();
    public final MessagesEndpoints messages = new MessagesEndpoints();
    private final FeedbackEndpoints feedback = new FeedbackEndpoints();
    public final TranscriptEndpoints transcripts = new TranscriptEndpoints();
    public final MediaEndpoints media = new MediaEndpoints();
    /** The realtime feed: what a test pushes reaches the visitor's open screen. */
    public final LiveEndpoints live = new LiveEndpoints(conversations, messages);
    /** The channel's settings, filled by tests with put and by main from a file. */
    public final SettingsEndpoints settings = new SettingsEndpoints(conversations);
    private HttpServer server;

    public ChatServer(String secret) {
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ChatServer chatServer = new ChatServer(args.length > 1 ? args[1] : "secret");
        if (args.length > 2) {
            chatServer.kit().load(java.nio.file.Files.readString(java.nio.file.Path.of(args[2])));
        }
        if (args.length > 3) {
            chatServer.settings.load(java.nio.file.Files.readString(java.nio.file.Path.of(args[3])));
        }
        System.out.println("Chat server stand-in on http://localhost:" + chatServer.start(port) + "/");
    }

    /** Starts on the port (0 for a free one) and gives the port it listens on. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/v1/integrations/", kit::handle);
        server.createContext("/embeddable/messaging/", kit::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The signed-in visitors: user id to token. */
    public Map<String, String> visitors() {
        return visitors;
    }

    /** The conversation kit's endpoints and their store. */
    public KitEndpoints kit() {
        return kit;
    }

    public ConversationsEndpoints conversations() {
        return conversations;
    }

    public List<JsonObject> crashReports() {
        return new ArrayList<>(crashReports);
    }

    public ArticlesEndpoints articles() {
        return articles;
    }

    public FeedbackEndpoints feedback() {
        return feedback;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (triggers.handle(exchange, path)) {
                return;
            }
            if (feedback.handle(exchange, path)) {
                return;
            }
            if (media.handle(exchange)) {
                return;
            }
            Matcher visitorPath = VISITOR_PATH.matcher(path);
            if (articles.handle(exchange, path)) {
                return;
            }
            if (live.handle(exchange)) {
                return;
            }
            if (settings.handle(exchange)) {
                return;
            }
            if (conversations.handle(exchange) || messages.handle(exchange) || transcripts.handle(exchange)) {
                return;
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, error(405, "Method not allowed"));
            } else if (visitorPath.matches() && visitorPath.group(2).equals("authenticate")) {
                authenticate(exchange, body(exchange));
            } else if (visitorPath.matches()) {
                logout(exchange, body(exchange));
            } else if (path.equals("/crash_reports")) {
                crashReports(exchange, body(exchange));
            } else {
                reply(exchange, 404, error(404, "No such resource: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(400, "Bad request: " + e.getMessage()));
        }
    }

    private void authenticate(HttpExchange exchange, JsonObject body) throws IOException {
        String userId = verifiedSubject(body.get("token").getAsString());
        if (userId == null) {
            reply(exchange, 401, error(401, "The token is not valid"));
            return;
        }
        visitors.put(userId, body.get("token").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userId);
        reply(exchange, 200, success(data));
    }

    private void logout(HttpExchange exchange, JsonObject body) throws IOException {
        String userId = body.get("user_id").getAsString();
        if (visitors.remove(userId) == null) {
            reply(exchange, 404, error(404, "No visitor is signed in as " + userId));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userId);
        reply(exchange, 200, success(data));
    }

    /** The body holds the reports as the text of a JSON array, each element a report or its text. */
    private void crashReports(HttpExchange exchange, JsonObject body) throws IOException {
        for (JsonElement report : JsonParser.parseString(body.get("crash_reports").getAsString()).getAsJsonArray()) {
            crashReports.add(report.isJsonPrimitive()
                    ? JsonParser.parseString(report.getAsString()).getAsJsonObject()
                    : report.getAsJsonObject());
        }
        reply(exchange, 200, success(null));
    }

    /** The token's subject when its HS256 signature is the server's and it has not expired. */
    private String verifiedSubject(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonObject claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (claims.has("exp") && claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) {
                return null;
            }
            return claims.has("sub") ? claims.get("sub").getAsString() : null;
        } catch (IllegalArgumentException | java.security.GeneralSecurityException | IllegalStateException e) {
            return null;
        }
    }

    static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static JsonObject success(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        if (data != null) {
            json.add("data", data);
        }
        return json;
    }

    static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        json.add("error", error);
        return json;
    }

    static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
