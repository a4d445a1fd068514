package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the shop server: in-memory tables of JSON rows, seeded from
 * /shopserver/seed.json (table name -> rows, each with its "id"), and the uploaded pictures.
 */
public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    Store() throws IOException, JSONException {
        try (InputStream in = Store.class.getResourceAsStream("/shopserver/seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Iterator<String> names = seed.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray rows = seed.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    table(name).add(rows.getJSONObject(i));
                    lastIds.merge(name, rows.getJSONObject(i).optInt("id"), Math::max);
                }
            }
        }
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** adds the row with the table's next "id" */
    public JSONObject insert(String table, JSONObject row) throws JSONException {
        row.put("id", lastIds.merge(table, 1, Integer::sum));
        table(table).add(row);
        return row;
    }

    /** the first row whose key has this value (compared as text), or null */
    public JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (matches(row, key, value)) {
                return row;
            }
        }
        return null;
    }

    /** all rows whose key has this value (compared as text) */
    public List<JSONObject> select(String table, String key, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (matches(row, key, value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** keeps an uploaded picture; answers its path on the server, e.g. "/pic/upload1.jpg" */
    public String addPicture(String fileName, byte[] data) {
        int dot = fileName.lastIndexOf('.');
        String name = "upload" + (pictures.size() + 1) + (dot < 0 ? "" : fileName.substring(dot));
        pictures.put(name, data);
        return "/pic/" + name;
    }

    public byte[] picture(String name) {
        return pictures.get(name);
    }

    private static boolean matches(JSONObject row, String key, Object value) {
        return row.has(key) && String.valueOf(row.opt(key)).equals(String.valueOf(value));
    }
}
