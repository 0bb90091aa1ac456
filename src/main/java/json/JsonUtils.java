package json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * JSON text to and from plain collections: an object becomes a Hashtable, an array a Vector,
 * a string a String, a whole number a Long, any other number a Double, true/false a Boolean.
 * Hashtable takes no null, so an object member whose value is null is left out.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static Object parse(String json) {
        return toObject(JsonParser.parseString(json));
    }

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }

    private static Object toObject(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Hashtable table = new Hashtable();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object value = toObject(entry.getValue());
                if (value != null) {
                    table.put(entry.getKey(), value);
                }
            }
            return table;
        }
        if (element.isJsonArray()) {
            Vector list = new Vector();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toObject(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            try {
                return Long.parseLong(number);
            } catch (NumberFormatException notWhole) {
                return Double.parseDouble(number);
            }
        }
        return primitive.getAsString();
    }
}
