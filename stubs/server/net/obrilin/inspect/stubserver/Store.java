package net.obrilin.inspect.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend, which can't be had here: its in-memory data, loaded
 * from seed.json. Each collection is a JSON array of records, named and shaped as the app reads
 * them; inspections, trap inspections, work orders and work reports are kept by reference (ids) and
 * joined by the Server when it answers. Tests read it for their assertions (after their tasks
 * have finished).
 */
public class Store {

    private final Map<String, JsonArray> lists = new HashMap<>();
    /** api token -> user record: the seed users' own tokens and every token handed out at login. */
    final Map<String, JsonObject> tokens = new HashMap<>();
    private long nextId;
    private String lastFirebaseToken;

    synchronized void load() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            lists.clear();
            tokens.clear();
            lastFirebaseToken = null;
            nextId = 10000;
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                if (!entry.getKey().startsWith("_"))
                    lists.put(entry.getKey(), entry.getValue().getAsJsonArray());
            }
            for (JsonElement user : list("users"))
                tokens.put(user.getAsJsonObject().get("api_token").getAsString(), user.getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("seed.json of the stand-in server can't be read", e);
        }
    }

    /** The live records of a collection (e.g. "inspections", "work_reports", "trap_moves"). */
    public synchronized JsonArray list(String name) {
        JsonArray list = lists.get(name);
        if (list == null)
            throw new IllegalArgumentException("no collection " + name);
        return list;
    }

    /** The record with this id (the collection's own id field), or null. */
    public synchronized JsonObject find(String name, long id) {
        String key = idKey(name);
        for (JsonElement e : list(name)) {
            if (number(e.getAsJsonObject(), key) == id)
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The newest record of a collection, or null when it is empty. */
    public synchronized JsonObject last(String name) {
        JsonArray list = list(name);
        return list.size() == 0 ? null : list.get(list.size() - 1).getAsJsonObject();
    }

    public synchronized JsonObject user(String username) {
        for (JsonElement e : list("users")) {
            if (username.equals(e.getAsJsonObject().get("username").getAsString()))
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The Firebase token of the last user/update call, or null. */
    public synchronized String lastFirebaseToken() {
        return lastFirebaseToken;
    }

    synchronized void setLastFirebaseToken(String token) {
        lastFirebaseToken = token;
    }

    synchronized long nextId() {
        return ++nextId;
    }

    synchronized boolean remove(String name, long id) {
        JsonObject record = find(name, id);
        return record != null && list(name).remove(record);
    }

    private static String idKey(String name) {
        switch (name) {
            case "parcels":
                return "parcel_id";
            case "inspections_templates":
                return "inspection_template_id";
            case "tracking_templates":
                return "tracking_template_id";
            case "tracking_trap_templates":
                return "tracking_trap_template_id";
            default:
                return "id";
        }
    }

    /** A number field (JSON number or numeric string) as a long; 0 when missing, null or not a number. */
    public static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull())
            return 0;
        try {
            return (long) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** A field as text; null when missing or null. */
    public static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
