// Stand-in for the chat server's message endpoints: messages of a conversation (paged), send (multipart), batch send, read receipt, delete, form answers (in-memory).
package server;

import static server.ChatServer.success;
import static server.ChatServer.error;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages by conversation id, oldest first: what a visitor sends is kept, so a later sync returns
 * it. A file of the size limit or more is refused (1027). A form runs through its questions; an
 * answer after the last one is refused as completed (16001).
 */
public class MessagesEndpoints {
    private static final Pattern CONVERSATION_MESSAGES = Pattern.compile(
            "/visitor/v2/([^/]+)/conversations/([^/]+)/messages(/batch|/([^/]+)(/read)?)?");
    private static final Pattern ZLDT_MESSAGES = Pattern.compile("/visitor/v2/([^/]+)/messages");
    private static final Pattern FORM_MESSAGES = Pattern.compile("/visitor/v2/([^/]+)/forms/([^/]+)/messages");
    private static final Pattern FORMS = Pattern.compile("/visitor/v2/([^/]+)/forms");

    private final AtomicLong clock = new AtomicLong();
    private final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
    private final Map<String, Long> modifiedTimes = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> forms = new ConcurrentHashMap<>();
    private final Map<String, Integer> formAnswers = new ConcurrentHashMap<>();
    private final List<String> answeredTexts = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final JsonObject formConfiguration = new JsonObject();
    private volatile long maxFileSize = 50L * 1024 * 1000;
    private volatile java.util.function.BiConsumer<String, JsonObject> messageListener = (conversationId, message) -> { };

    /** Told of each message stored in a conversation (the realtime feed delivers it). */
    void setMessageListener(java.util.function.BiConsumer<String, JsonObject> listener) {
        messageListener = listener;
    }

    /** The conversation's messages, oldest first (a copy: the server goes on storing while a test reads). */
    public synchronized List<JsonObject> messages(String conversationId) {
        return new ArrayList<>(stored(conversationId));
    }

    private List<JsonObject> stored(String conversationId) {
        return messages.computeIfAbsent(conversationId, id -> new ArrayList<>());
    }

    /** An operator's (or bot's) message in the conversation; gives its id. */
    public synchronized String putMessage(String conversationId, String senderId, String senderName, String text) {
        return add(conversationId, operatorMessage(senderId, senderName, text), null, true).get("id").getAsString();
    }

    /** A message the conversation had before the visitor's app connected: kept, not delivered live. */
    public synchronized String putPastMessage(String conversationId, String senderId, String senderName, String text) {
        return add(conversationId, operatorMessage(senderId, senderName, text), null, false).get("id").getAsString();
    }

    /** An operator's file message: its attachment names the file kept at url in MediaEndpoints; gives its id. */
    public synchronized String putFileMessage(String conversationId, String senderId, String senderName, String fileName, long size, String url) {
        JsonObject message = operatorMessage(senderId, senderName, null);
        message.addProperty("type", "file");
        message.remove("message");
        JsonObject attachment = new JsonObject();
        attachment.addProperty("fileName", fileName);
        attachment.addProperty("size", size);
        attachment.addProperty("url", url);
        message.add("attachment", attachment);
        return add(conversationId, message, null, true).get("id").getAsString();
    }

    private static JsonObject operatorMessage(String senderId, String senderName, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("sender", senderId);
        message.addProperty("display_name", senderName);
        message.addProperty("type", "text");
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        message.add("message", body);
        return message;
    }

    /** Files of this many bytes or more are refused. */
    public void setMaxFileSize(long bytes) {
        maxFileSize = bytes;
    }

    /** The form's questions, asked in turn after each answer. */
    public void putForm(String formId, List<JsonObject> questions) {
        forms.put(formId, questions);
        formAnswers.put(formId, 0);
    }

    /** The texts of the form answers received, in turn. */
    public List<String> formAnswerTexts() {
        return new ArrayList<>(answeredTexts);
    }

    /** The form shown while operators are "online" or "offline" (its first question: meta, text). */
    public synchronized void putFormConfiguration(String status, JsonObject formMessage) {
        formConfiguration.add(status, formMessage);
    }

    private synchronized JsonObject add(String conversationId, JsonObject message, String id, boolean live) {
        List<JsonObject> list = stored(conversationId);
        long time = clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        message.addProperty("id", id != null ? id : String.valueOf(time));
        message.addProperty("time", time);
        message.addProperty("sequence_id", list.size() + 1);
        list.add(message);
        if (live) {
            messageListener.accept(conversationId, message);
        }
        return message;
    }

    boolean handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange);
        Matcher conversation = CONVERSATION_MESSAGES.matcher(path);
        Matcher zldt = ZLDT_MESSAGES.matcher(path);
        Matcher form = FORM_MESSAGES.matcher(path);
        if (conversation.matches()) {
            String conversationId = conversation.group(2);
            String messageId = conversation.group(4);
            if (conversation.group(3) == null) {
                if ("GET".equals(method)) {
                    page(exchange, conversationId, query);
                } else {
                    send(exchange, conversationId);
                }
            } else if ("/batch".equals(conversation.group(3))) {
                sendBatch(exchange, conversationId);
            } else if (conversation.group(5) != null) {
                read(exchange, conversationId, messageId);
            } else if ("DELETE".equals(method)) {
                delete(exchange, conversationId, messageId);
            } else {
                return false;
            }
            return true;
        } else if (zldt.matches() && "GET".equals(method)) {
            // The messages of every conversation delivered after the zldt time.
            long after = parseLong(query.get("zldt"), 0L);
            List<JsonObject> all = new ArrayList<>();
            messages.values().forEach(list -> list.stream().filter(m -> m.get("time").getAsLong() > after).forEach(all::add));
            all.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
            reply(exchange, 200, page(all, false), null);
            return true;
        } else if (FORMS.matcher(path).matches() && "GET".equals(method)) {
            synchronized (this) {
                reply(exchange, 200, success(formConfiguration.deepCopy()), null);
            }
            return true;
        } else if (form.matches() && "POST".equals(method)) {
            answerForm(exchange, form.group(2));
            return true;
        }
        return false;
    }

    /**
     * A page of at most limit messages: from message_id on; else the newest before to_time; else
     * the oldest after from_time; else the newest. more_data_available tells of the ones left out.
     */
    private void page(HttpExchange exchange, String conversationId, Map<String, String> query) throws IOException {
        List<JsonObject> list;
        synchronized (this) {
            list = new ArrayList<>(stored(conversationId));
        }
        int limit = (int) parseLong(query.get("limit"), 50L);
        Long fromTime = query.containsKey("from_time") ? parseLong(query.get("from_time"), 0L) : null;
        Long toTime = query.containsKey("to_time") ? parseLong(query.get("to_time"), 0L) : null;
        String messageId = query.get("message_id");
        List<JsonObject> selected;
        boolean more;
        if (messageId != null) {
            int start = Math.max(0, indexOf(list, messageId));
            selected = list.subList(start, Math.min(list.size(), start + limit));
            more = start + limit < list.size();
        } else if (toTime != null) {
            List<JsonObject> before = list.stream().filter(m -> m.get("time").getAsLong() < toTime).toList();
            selected = before.subList(Math.max(0, before.size() - limit), before.size());
            more = before.size() > limit;
        } else if (fromTime != null) {
            List<JsonObject> after = list.stream().filter(m -> m.get("time").getAsLong() > fromTime).toList();
            selected = after.subList(0, Math.min(limit, after.size()));
            more = after.size() > limit;
        } else {
            selected = list.subList(Math.max(0, list.size() - limit), list.size());
            more = list.size() > limit;
        }
        Long modified = modifiedTimes.get(conversationId);
        reply(exchange, 200, page(selected, more), modified == null ? null : String.valueOf(modified));
    }

    private static JsonObject page(List<JsonObject> list, boolean more) {
        JsonArray data = new JsonArray();
        list.forEach(data::add);
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.add("data", data);
        json.addProperty("more_data_available", more);
        return json;
    }

    private static int indexOf(List<JsonObject> list, String messageId) {
        for (int i = 0; i < list.size(); i++) {
            if (messageId.equals(list.get(i).get("id").getAsString())) return i;
        }
        return -1;
    }

    /** One message: text or a file; an edit changes the stored message's text. */
    private void send(HttpExchange exchange, String conversationId) throws IOException {
        List<Part> parts = multipart(exchange);
        Map<String, String> fields = fields(parts);
        String messageId = fields.get("message_id");
        if (messageId == null) {
            reply(exchange, 400, error(6089, "Unable to send an empty message"), null);
            return;
        }
        Part file = parts.stream().filter(p -> p.fileName != null).findFirst().orElse(null);
        if (file != null && file.body.length >= maxFileSize) {
            reply(exchange, 400, error(1027, "File upload size limit exceeded"), null);
            return;
        }
        synchronized (this) {
            int index = indexOf(stored(conversationId), messageId);
            if ("true".equals(fields.get("edit"))) {
                if (index < 0) {
                    reply(exchange, 404, error(1019, "No message " + messageId), null);
                    return;
                }
                JsonObject text = new JsonObject();
                text.addProperty("text", fields.get("text"));
                stored(conversationId).get(index).add("message", text);
                stored(conversationId).get(index).addProperty("is_edited", true);
                modifiedTimes.put(conversationId, clock.incrementAndGet());
            } else if (index < 0) {
                add(conversationId, visitorMessage(fields, file), messageId, true);
            }
        }
        reply(exchange, 200, success(null), null);
    }

    /** Several messages in one request: message_id, file_name, type and file_{id} for each, in order. */
    private void sendBatch(HttpExchange exchange, String conversationId) throws IOException {
        List<Part> parts = multipart(exchange);
        String visitorId = fields(parts).get("visitor_id");
        List<String> ids = new ArrayList<>();
        List<Part> files = new ArrayList<>();
        for (Part part : parts) {
            if (part.name.equals("message_id")) {
                ids.add(part.text());
                files.add(null);
            } else if (part.fileName != null && !ids.isEmpty()) {
                if (part.body.length >= maxFileSize) {
                    reply(exchange, 400, error(1027, "File upload size limit exceeded"), null);
                    return;
                }
                files.set(ids.size() - 1, part);
            }
        }
        synchronized (this) {
            for (int i = 0; i < ids.size(); i++) {
                if (indexOf(stored(conversationId), ids.get(i)) < 0) {
                    Map<String, String> fields = new HashMap<>();
                    fields.put("visitor_id", visitorId);
                    add(conversationId, visitorMessage(fields, files.get(i)), ids.get(i), true);
                }
            }
        }
        reply(exchange, 200, success(null), null);
    }

    private static JsonObject visitorMessage(Map<String, String> fields, Part file) {
        JsonObject message = new JsonObject();
        message.addProperty("sender", fields.getOrDefault("visitor_id", "visitor"));
        message.addProperty("display_name", fields.get("visitor_name"));
        message.addProperty("unique_id", fields.get("unique_id"));
        if (file != null) {
            message.addProperty("type", "file");
            JsonObject attachment = new JsonObject();
            attachment.addProperty("fileName", file.fileName);
            attachment.addProperty("size", file.body.length);
            message.add("attachment", attachment);
        } else {
            message.addProperty("type", "text");
            JsonObject text = new JsonObject();
            text.addProperty("text", fields.get("text"));
            message.add("message", text);
        }
        if (fields.get("reply") != null) {
            message.add("responded_message", JsonParser.parseString(fields.get("reply")));
        }
        return message;
    }

    private void read(HttpExchange exchange, String conversationId, String messageId) throws IOException {
        synchronized (this) {
            int index = indexOf(stored(conversationId), messageId);
            if (index < 0) {
                reply(exchange, 404, error(1019, "No message " + messageId), null);
                return;
            }
            stored(conversationId).get(index).addProperty("read", true);
        }
        reply(exchange, 200, success(null), null);
    }

    private void delete(HttpExchange exchange, String conversationId, String messageId) throws IOException {
        synchronized (this) {
            int index = indexOf(stored(conversationId), messageId);
            if (index < 0) {
                reply(exchange, 404, error(1019, "No message " + messageId), null);
                return;
            }
            stored(conversationId).remove(index);
            modifiedTimes.put(conversationId, clock.incrementAndGet());
        }
        reply(exchange, 200, success(null), null);
    }

    /** The answer moves the form on: the next question, or 16001 once the form is done. */
    private void answerForm(HttpExchange exchange, String formId) throws IOException {
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        List<JsonObject> questions = forms.get(formId);
        if (questions == null || body.get("text") == null) {
            reply(exchange, 400, error(16000, "Ongoing context not found"), null);
            return;
        }
        answeredTexts.add(body.get("text").getAsString());
        int next = formAnswers.merge(formId, 1, Integer::sum) - 1;
        if (next >= questions.size() || (body.has("completed") && body.get("completed").getAsBoolean() && next > 0)) {
            reply(exchange, 400, error(16001, "Form context completed"), null);
            return;
        }
        reply(exchange, 200, success(questions.get(next)), null);
    }

    /** A part of a multipart body: its name, file name (for a file) and bytes. */
    private static final class Part {
        final String name;
        final String fileName;
        final byte[] body;

        Part(String name, String fileName, byte[] body) {
            this.name = name;
            this.fileName = fileName;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> fields(List<Part> parts) {
        Map<String, String> fields = new HashMap<>();
        parts.stream().filter(p -> p.fileName == null).forEach(p -> fields.put(p.name, p.text()));
        return fields;
    }

    private static List<Part> multipart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        List<Part> parts = new ArrayList<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            parts.add(new Part(attribute(headers, "name"), attribute(headers, "filename"), content));
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The request's query parameters, decoded (shared with the other endpoints). */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json, String lastModifiedTime) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (lastModifiedTime != null) {
            exchange.getResponseHeaders().set("message_last_modified_time", lastModifiedTime);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
