// Stand-in for the chat server's knowledge-base endpoints: articles and their categories (sections), in memory.
package server;

import static server.ChatServer.error;
import static server.ChatServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET {@code visitor/v2/{screen}/resources/...}: {@code articles} (list and page: category_id,
 * department_id, language, from, limit), {@code articles/search} (query, language, sort_by a stat),
 * {@code articles/{id}}, {@code articles/slug/{slug}}, {@code articles/{id}/locale} (language_code)
 * and {@code sections} (the categories under parent_id; top-level ones without it). An article is
 * kept once per language (its {@code language.code}); the first one put is its default. Lists leave
 * the content out.
 */
public class ArticlesEndpoints {
    private static final Pattern PATH = Pattern.compile("/visitor/v2/[^/]+/resources/(articles|sections)(?:/(.*))?");
    private static final int INVALID_RESOURCE = 1019;
    private static final int UNSUPPORTED_LANGUAGE_CODE = 18009;

    private final Map<String, Map<String, JsonObject>> articles = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> categories = new ConcurrentHashMap<>();

    /** Adds or replaces an article in the language its {@code language.code} names. */
    public void putArticle(JsonObject article) {
        articles.computeIfAbsent(article.get("id").getAsString(), id -> Collections.synchronizedMap(new LinkedHashMap<>()))
                .put(languageOf(article), article.deepCopy());
    }

    public void removeArticle(String id) {
        articles.remove(id);
    }

    public void putCategory(JsonObject category) {
        categories.put(category.get("id").getAsString(), category.deepCopy());
    }

    /** Answers an article or section path; false for any other path. */
    boolean handle(HttpExchange exchange, String path) throws IOException {
        Matcher matcher = PATH.matcher(path);
        if (!matcher.matches()) {
            return false;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, error(405, "Method not allowed"));
            return true;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String rest = matcher.group(2) == null ? "" : matcher.group(2);
        if (matcher.group(1).equals("sections")) {
            sections(exchange, query.get("parent_id"));
        } else if (rest.isEmpty()) {
            list(exchange, query);
        } else if (rest.equals("search")) {
            search(exchange, query);
        } else if (rest.startsWith("slug/")) {
            String slug = rest.substring("slug/".length());
            String id = articles.entrySet().stream()
                    .filter(e -> e.getValue().values().stream().anyMatch(a -> a.has("slug") && a.get("slug").getAsString().equals(slug)))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            one(exchange, id, null);
        } else if (rest.endsWith("/locale")) {
            one(exchange, rest.substring(0, rest.length() - "/locale".length()), query.getOrDefault("language_code", ""));
        } else {
            one(exchange, rest, null);
        }
        return true;
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject article : inLanguage(query.get("language"))) {
            if (matches(article.get("category"), "id", query.get("category_id"))
                    && matches(article, "department_id", query.get("department_id"))) {
                found.add(article);
            }
        }
        int from = Integer.parseInt(query.getOrDefault("from", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        reply(exchange, 200, success(withoutContent(found.subList(Math.min(from, found.size()),
                (int) Math.min((long) from + limit, found.size())))));
    }

    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        String term = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject article : inLanguage(query.get("language"))) {
            if (text(article, "title").toLowerCase(Locale.ROOT).contains(term)
                    || text(article, "content").toLowerCase(Locale.ROOT).contains(term)) {
                found.add(article);
            }
        }
        String stat = query.get("sort_by");
        if (stat != null) {
            found.sort(Comparator.comparingInt((JsonObject a) -> a.has("stats") && a.getAsJsonObject("stats").has(stat)
                    ? a.getAsJsonObject("stats").get(stat).getAsInt() : 0).reversed());
        }
        reply(exchange, 200, success(withoutContent(found)));
    }

    /** One article, whole; in [language] when given, else in its default language. */
    private void one(HttpExchange exchange, String id, String language) throws IOException {
        Map<String, JsonObject> translations = id == null ? null : articles.get(id);
        if (translations == null) {
            reply(exchange, 404, error(INVALID_RESOURCE, "No such article"));
            return;
        }
        JsonObject article;
        synchronized (translations) {
            article = language == null ? translations.values().iterator().next() : translations.get(language);
        }
        if (article == null) {
            reply(exchange, 400, error(UNSUPPORTED_LANGUAGE_CODE, "The article is not available in " + language));
            return;
        }
        reply(exchange, 200, success(article));
    }

    private void sections(HttpExchange exchange, String parentId) throws IOException {
        if (parentId != null && !categories.containsKey(parentId)) {
            reply(exchange, 404, error(INVALID_RESOURCE, "No such section"));
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject category : categories.values()) {
            if (Objects.equals(parentId, text(category, "parent_category_id").isEmpty() ? null : text(category, "parent_category_id"))) {
                found.add(category);
            }
        }
        found.sort(Comparator.comparingInt(c -> c.has("order") ? c.get("order").getAsInt() : 0));
        JsonArray data = new JsonArray();
        found.forEach(data::add);
        reply(exchange, 200, success(data));
    }

    /** Each article in [language] (those without it are left out), or in its default; newest change first. */
    private List<JsonObject> inLanguage(String language) {
        List<JsonObject> found = new ArrayList<>();
        for (Map<String, JsonObject> translations : articles.values()) {
            synchronized (translations) {
                JsonObject article = language == null ? translations.values().iterator().next() : translations.get(language);
                if (article != null) {
                    found.add(article);
                }
            }
        }
        found.sort(Comparator.comparingLong((JsonObject a) -> a.has("modified_time") ? a.get("modified_time").getAsLong() : 0)
                .reversed().thenComparing(a -> a.get("id").getAsString()));
        return found;
    }

    private static boolean matches(JsonElement object, String key, String wanted) {
        return wanted == null || (object != null && object.isJsonObject() && wanted.equals(text(object.getAsJsonObject(), key)));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String languageOf(JsonObject article) {
        JsonElement language = article.get("language");
        return language != null && language.isJsonObject() ? text(language.getAsJsonObject(), "code") : "";
    }

    private static JsonArray withoutContent(List<JsonObject> found) {
        JsonArray array = new JsonArray();
        for (JsonObject article : found) {
            JsonObject copy = article.deepCopy();
            copy.remove("content");
            array.add(copy);
        }
        return array;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JsonObject success(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.add("data", data);
        return json;
    }
}
