package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the shop server: answers the app's paths under /appapi/ from an in-memory store,
 * serves pictures under /pic/ and the pages of the app's WebViews under /page/.
 */
public class ShopServer {
    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> pages = new HashMap<>();
    private HttpServer http;

    private ShopServer() throws Exception {
        store = new Store();
        AccountApi.register(this);
        HomeApi.register(this);
        GoodsApi.register(this);
        OrderApi.register(this);
        PersonApi.register(this);
        CampaignApi.register(this);
        DiscoverApi.register(this);
    }

    public static ShopServer start(int port) throws Exception {
        ShopServer server = new ShopServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/appapi/", ex -> server.answer(ex, server.routes, "/appapi/", "application/json; charset=utf-8"));
        server.http.createContext("/page/", ex -> server.answer(ex, server.pages, "/page/", "text/html; charset=utf-8"));
        server.http.createContext("/pic/", server::picture);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = start(Integer.parseInt(System.getProperty("shop.port", "8080")));
        System.out.println("商城服务器: " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** path under /appapi/, e.g. "login/do_login"; the reply is JSON text */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** page at /page/name for a WebView; the reply is HTML text */
    public void page(String name, Route r) {
        pages.put(name, r);
    }

    public static String ok(Object data) throws JSONException {
        return new JSONObject().put("status", "success").put("data", data).toString();
    }

    public static String fail(String code) throws JSONException {
        return new JSONObject().put("status", "fail").put("data", code).toString();
    }

    /** newest first: page `page` (from 0), of `size` rows, of the rows whose id is below `below` */
    static JSONArray newest(List<JSONObject> rows, int below, int page, int size) {
        List<JSONObject> newest = new ArrayList<>(rows);
        Collections.reverse(newest);
        newest.removeIf(row -> row.optInt("id") >= below);
        return new JSONArray(newest.subList(Math.min(page * size, newest.size()), Math.min((page + 1) * size, newest.size())));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** a whole amount without ".0" */
    static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private void answer(HttpExchange ex, Map<String, Route> map, String prefix, String type) throws IOException {
        String path = ex.getRequestURI().getPath().substring(prefix.length());
        Route route = map.get(path);
        if (route == null) {
            System.out.println("未知路径: " + prefix + path);
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        try {
            String reply = route.handle(new Request(ex, store));
            // some app paths answer a page for a WebView
            send(ex, 200, reply.startsWith("<") ? "text/html; charset=utf-8" : type, reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** an uploaded picture, or else a solid-colour PNG made from the name */
    private void picture(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pic/".length());
        byte[] data = store.picture(name);
        if (data == null) {
            send(ex, 200, "image/png", placeholder(0xC0C0C0 | (name.hashCode() & 0x3F3F3F)));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "image/jpeg" : type, data);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] placeholder(int rgb) throws IOException {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(raw);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
