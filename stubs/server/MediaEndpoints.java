// Stand-in for the chat server's file download endpoint: serves the files put into it (in-memory).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET visitor/v2/{screen}/conversations/{visitor id}/download?url=…&file_size=…&file_name=…: the
 * bytes of the file kept under that url, typed after its file name; 404 for a url it does not keep.
 */
public class MediaEndpoints {
    private static final Pattern PATH = Pattern.compile("/visitor/v2/([^/]+)/conversations/([^/]+)/download");

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> served = new CopyOnWriteArrayList<>();

    /** Keeps [content] as the file at [url] (the url a message's attachment names). */
    public void putFile(String url, byte[] content) {
        files.put(url, content);
    }

    /** The urls of the files downloaded, in order. */
    public List<String> served() {
        return served;
    }

    boolean handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches() || !"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        Map<String, String> query = MessagesEndpoints.query(exchange);
        byte[] content = query.get("url") == null ? null : files.get(query.get("url"));
        if (content == null) {
            ChatServer.reply(exchange, 404, ChatServer.error(404, "No such file"));
            return true;
        }
        served.add(query.get("url"));
        String type = URLConnection.guessContentTypeFromName(query.getOrDefault("file_name", ""));
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
        return true;
    }
}
