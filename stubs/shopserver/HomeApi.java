package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for the shop server: home feed, notices, push messages, search, comments and favourites.
 * "ads" rows of kind "banner" are the home carousel (a tap opens their "target" page), those of kind "entrance"
 * the three entrance pictures in id order (coin shop, points shop, flash sales). Home goods are the on-sale coin and
 * points goods marked "recommend". Push messages, comments and favourites are listed newest first; a comment row
 * is the item that comment/comment_list answers, with "goods_id" and "status" (1 good, 2 middle, 3 bad).
 */
class HomeApi {

    static void register(ShopServer server) {
        Store store = server.store;
        server.route("page/homepage", r -> {
            JSONArray banner = new JSONArray();
            JSONArray entrances = new JSONArray();
            for (JSONObject ad : store.table("ads")) {
                if (ad.getString("kind").equals("banner")) {
                    banner.put(new JSONObject().put("pic", ad.getString("pic")).put("target", ad.getString("target")));
                } else {
                    entrances.put(new JSONObject().put("pic", ad.getString("pic")));
                }
            }
            JSONArray remind = new JSONArray();
            for (JSONObject notice : store.table("notices")) {
                remind.put(new JSONObject().put("id", notice.get("id")).put("title", notice.getString("title")));
            }
            List<JSONObject> sale = GoodsApi.goods(store, "3");
            return ShopServer.ok(new JSONObject().put("banner", banner).put("remind", remind).put("banner_goods", entrances)
                    .put("time", GoodsApi.saleTime(sale.isEmpty() ? null : sale.get(0)))
                    .put("goods", GoodsApi.items(recommended(store), 0)));
        });
        server.route("page/goods_loading", r -> ShopServer.ok(GoodsApi.items(recommended(store), GoodsApi.pageOf(r))));
        server.route("page/wremind", r -> {
            JSONObject notice = store.find("notices", "id", r.param("id"));
            return html(notice == null ? "通知不存在" : notice.getString("title"), notice == null ? "" : notice.getString("create_time")
                    + "<p>" + notice.getString("content") + "</p>");
        });
        server.page("ads", r -> {
            JSONObject ad = store.find("ads", "id", r.param("id"));
            return html(ad == null ? "活动不存在" : ad.getString("title"), ad == null ? "" : "<p>" + ad.getString("content") + "</p>");
        });
        server.route("push/pushinfo", r -> pushes(store, r, 0));
        server.route("push/pushinfo_loading", r -> pushes(store, r, GoodsApi.pageOf(r)));
        server.route("push/pushinfo_delete", r -> {
            JSONObject user = r.user();
            JSONObject row = store.find("pushes", "id", r.param("id"));
            if (user == null || row == null || !row.optString("uid").equals(user.optString("id"))) {
                return ShopServer.fail("400004");
            }
            store.table("pushes").remove(row);
            return ShopServer.ok("");
        });
        server.route("goods_integral/discover_goods", r -> ShopServer.ok(GoodsApi.items(search(store, r.param("name")), 0)));
        server.route("goods_integral/discover_loading", r -> ShopServer.ok(GoodsApi.items(search(store, r.param("name")), GoodsApi.pageOf(r))));
        server.route("comment/comment_list", r -> {
            JSONArray page = comments(store, r, Integer.MAX_VALUE);
            return page.length() == 0 ? ShopServer.fail("400004") : ShopServer.ok(page);
        });
        server.route("comment/comment_loading", r -> ShopServer.ok(comments(store, r, Integer.parseInt(r.param("maxId")))));
        server.route("collect/add_collect", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            if (collect(store, user, r.param("goods_id")) == null) {
                JSONObject row = new JSONObject().put("uid", user.get("id"));
                for (String key : new String[]{"goods_id", "name", "price", "pic", "status", "status_type"}) {
                    row.put(key, r.param(key));
                }
                store.insert("collects", row);
            }
            return ShopServer.ok("");
        });
        server.route("collect/delete_collect", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject row = collect(store, user, r.param("goods_id"));
            if (row == null) {
                return ShopServer.fail("400004");
            }
            store.table("collects").remove(row);
            return ShopServer.ok("");
        });
        server.route("collect/collect_list", r -> collects(store, r, 0));
        server.route("collect/comment_loading", r -> collects(store, r, GoodsApi.pageOf(r)));
    }

    private static String html(String title, String body) {
        return "<html><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static List<JSONObject> recommended(Store store) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.select("goods", "recommend", 1)) {
            if (row.optString("putaway").equals("1") && !row.optString("status").equals("3")) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** on-sale coin and points goods whose name holds the word */
    private static List<JSONObject> search(Store store, String word) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table("goods")) {
            if (row.optString("name").contains(word) && row.optString("putaway").equals("1") && !row.optString("status").equals("3")) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String pushes(Store store, Request r, int page) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ShopServer.fail("400008");
        }
        List<JSONObject> rows = store.select("pushes", "uid", user.get("id"));
        Collections.reverse(rows);
        JSONArray items = new JSONArray();
        for (JSONObject row : GoodsApi.page(rows, page)) {
            items.put(new JSONObject().put("id", row.get("id")).put("content", row.getString("content"))
                    .put("create_time", row.getString("create_time")));
        }
        return ShopServer.ok(items);
    }

    /** the next page of a goods item's comments of one status, newest first, below the id maxId */
    private static JSONArray comments(Store store, Request r, int maxId) {
        List<JSONObject> rows = store.select("comments", "goods_id", r.param("goods_id"));
        Collections.reverse(rows);
        JSONArray items = new JSONArray();
        for (JSONObject row : rows) {
            if (row.optString("status").equals(r.param("status")) && row.optInt("id") < maxId && items.length() < GoodsApi.PAGE) {
                items.put(row);
            }
        }
        return items;
    }

    private static JSONObject collect(Store store, JSONObject user, String goodsId) {
        for (JSONObject row : store.select("collects", "uid", user.opt("id"))) {
            if (row.optString("goods_id").equals(goodsId)) {
                return row;
            }
        }
        return null;
    }

    private static String collects(Store store, Request r, int page) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ShopServer.fail("400008");
        }
        List<JSONObject> rows = store.select("collects", "uid", user.get("id"));
        Collections.reverse(rows);
        JSONArray items = new JSONArray();
        for (JSONObject row : GoodsApi.page(rows, page)) {
            JSONObject goods = store.find("goods", "id", row.get("goods_id"));
            JSONObject spec = store.find("specs", "goods_id", row.get("goods_id"));
            items.put(new JSONObject(row.toString()).put("price_server", spec == null ? "" : spec.getString("price_server"))
                    .put("putaway", goods == null ? "0" : goods.optString("putaway")));
        }
        return ShopServer.ok(items);
    }
}
