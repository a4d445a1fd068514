package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the stand-in for the shop server: flash sales, the points shop and the coin shop, goods details and specs.
 * A goods row's "status" tells its kind: "1" coin shop, "2" points shop, "3" flash sale; "putaway" "1" is on sale.
 * Flash sales run daily from "start_time" to "end_time" (times of day). Points goods belong to a sub-category
 * ("gs_cate_id", a "classify" row whose "parent_id" is a category) and to a service-charge tab ("server_price").
 * List pages hold PAGE rows; the first list is page 0 and each load-more sends the next page number from 1 on.
 */
class GoodsApi {
    static final int PAGE = 3;

    static void register(ShopServer server) {
        Store store = server.store;
        server.route("goods_buy", r -> {
            List<JSONObject> goods = goods(store, "3");
            JSONObject first = goods.isEmpty() ? null : goods.get(0);
            return ShopServer.ok(saleTime(first).put("goods", items(goods, 0)));
        });
        server.route("goods_buy/get_buy", r ->
                ShopServer.ok(new JSONObject().put("goods", items(goods(store, "3"), pageOf(r)))));
        server.route("goods_buy/is_buy", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            for (JSONObject buy : store.select("panic_buys", "uid", user.get("id"))) {
                if (buy.optString("goods_id").equals(r.param("goods_id"))) {
                    return ShopServer.fail("404");
                }
            }
            return ShopServer.ok("");
        });
        server.route("goods_integral/goods", r -> ShopServer.ok(items(goods(store, "1"), 0)));
        server.route("goods_integral/goods_loading", r -> ShopServer.ok(items(goods(store, "1"), pageOf(r))));
        server.route("goods_integral/goods_detail", r -> {
            JSONObject goods = store.find("goods", "id", r.param("goods_id"));
            if (goods == null) {
                return ShopServer.fail("400004");
            }
            JSONArray content = new JSONArray();
            JSONObject time = saleTime(goods.has("start_time") ? goods : null);
            for (JSONObject spec : store.select("specs", "goods_id", goods.get("id"))) {
                // a flash sale's specs carry its sale times
                content.put(new JSONObject(spec.toString()).put("start_time", time.get("start_time")).put("end_time", time.get("end_time")));
            }
            int[] counts = new int[4];
            for (JSONObject comment : store.select("comments", "goods_id", goods.get("id"))) {
                counts[comment.optInt("status")]++;
            }
            boolean collected = false;
            for (JSONObject collect : store.select("collects", "goods_id", goods.get("id"))) {
                collected |= collect.optString("uid").equals(r.param("uid"));
            }
            return ShopServer.ok(new JSONObject().put("name", goods.getString("name"))
                    .put("pic", goods.getString("pic").isEmpty() ? new JSONArray() : new JSONArray().put(new JSONObject().put("pic", goods.getString("pic"))))
                    .put("postage_price", goods.getString("postage_price"))
                    .put("comment_good", counts[1] + "").put("comment_mid", counts[2] + "").put("comment_bad", counts[3] + "")
                    .put("collect", collected ? "2" : "1")
                    .put("content", content));
        });
        server.route("goods_integral/goods_web", r -> {
            JSONObject goods = store.find("goods", "id", r.param("goods_id"));
            return goods == null ? "<html><body>商品不存在</body></html>"
                    : "<html><body><h3>" + goods.getString("name") + "</h3><p>" + goods.getString("describe")
                    + "</p><img src=\"" + goods.getString("pic") + "\" width=\"100%\"/></body></html>";
        });
        server.route("goods_gold/goods_cate", r -> {
            JSONArray cates = new JSONArray();
            for (JSONObject cate : store.select("classify", "parent_id", 0)) {
                cates.put(new JSONObject().put("cate_id", cate.get("id")).put("cate_name", cate.getString("name")));
            }
            Object first = cates.length() == 0 ? "" : cates.getJSONObject(0).get("cate_id");
            return ShopServer.ok(new JSONObject().put("cate", cates).put("gs_cate", subCates(store, first, 0)));
        });
        server.route("goods_gold/goods_gs_cate", r -> ShopServer.ok(subCates(store, r.param("cate_id"), 0)));
        server.route("goods_gold/goods", r -> ShopServer.ok(items(pointsGoods(store, r), 0)));
        server.route("goods_gold/goods_loading", r -> {
            // the classify screen pages the sub-categories of a category, the goods screen the goods of a sub-category
            JSONObject cate = store.find("classify", "id", r.param("gs_cate_id"));
            if (cate != null && cate.optInt("parent_id") == 0) {
                return ShopServer.ok(new JSONObject().put("gs_cate", subCates(store, cate.get("id"), pageOf(r))));
            }
            return ShopServer.ok(items(pointsGoods(store, r), pageOf(r)));
        });
    }

    /** the goods of one kind that are on sale, in id order */
    static List<JSONObject> goods(Store store, String status) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.select("goods", "status", status)) {
            if (row.optString("putaway").equals("1")) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** one page of goods as the goods grids parse them */
    static JSONArray items(List<JSONObject> rows, int page) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject row : page(rows, page)) {
            items.put(new JSONObject().put("goods_id", row.get("id")).put("pic", row.getString("pic"))
                    .put("name", row.getString("name")).put("status", row.getString("status"))
                    .put("price", row.getString("price")).put("sold", row.getString("sold")));
        }
        return items;
    }

    /** rows page * PAGE to (page + 1) * PAGE */
    static List<JSONObject> page(List<JSONObject> rows, int page) {
        int from = Math.min(page * PAGE, rows.size());
        return rows.subList(from, Math.min(from + PAGE, rows.size()));
    }

    static int pageOf(Request r) {
        return r.has("page") ? Integer.parseInt(r.param("page")) : 0;
    }

    /** today's sale times of a flash-sale goods row; empty when there is none */
    static JSONObject saleTime(JSONObject goods) throws JSONException {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " ";
        return new JSONObject().put("start_time", goods == null ? "" : day + goods.getString("start_time"))
                .put("end_time", goods == null ? "" : day + goods.getString("end_time"));
    }

    private static JSONArray subCates(Store store, Object cateId, int page) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject row : page(store.select("classify", "parent_id", cateId), page)) {
            items.put(new JSONObject().put("cate_id", row.get("parent_id")).put("gs_cate_id", row.get("id"))
                    .put("pic", row.getString("pic")).put("gs_cate_name", row.getString("name")).put("status", "2"));
        }
        return items;
    }

    private static List<JSONObject> pointsGoods(Store store, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : goods(store, "2")) {
            if (row.optString("gs_cate_id").equals(r.param("gs_cate_id")) && row.optString("server_price").equals(r.param("server_price"))) {
                rows.add(row);
            }
        }
        return rows;
    }
}
