package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the shop server: cart, orders, payment, refunds, reviews and delivery addresses.
 * Lists are newest first, PAGE rows a page. Order status: 1 unpaid, 2 paid (to ship), 3 shipped, 4 received
 * (to review), 5 done; refund: 0 none, 2 asked. Users pay points orders ("gold") through the payment service,
 * which does not report back here, and coin orders ("integral") through goods_order/intergral_order.
 */
class OrderApi {
    static final int PAGE = 3;

    static void register(ShopServer server) {
        Store store = server.store;

        server.route("cart/add_cart", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject goods = store.find("goods", "id", r.param("goods_id"));
            JSONObject spec = store.find("specs", "id", r.param("goods_gs_id"));
            if (goods == null || spec == null) {
                return ShopServer.fail("400004");
            }
            int number = Integer.parseInt(r.param("number"));
            for (JSONObject row : store.select("carts", "uid", user.get("id"))) {
                if (row.getString("goods_gs_id").equals(spec.getString("id"))) {
                    row.put("number", String.valueOf(row.getInt("number") + number));
                    return ShopServer.ok("");
                }
            }
            store.insert("carts", new JSONObject().put("uid", user.get("id"))
                    .put("goods_id", goods.getString("id")).put("goods_gs_id", spec.getString("id"))
                    .put("name", goods.getString("name")).put("headimg", spec.getString("picture"))
                    .put("size", spec.getString("size")).put("price", spec.getString("price"))
                    .put("price_server", spec.getString("price_server")).put("price_yj", spec.getString("price_yj"))
                    .put("server_price", goods.getString("postage_price")).put("number", String.valueOf(number))
                    .put("status", r.param("status")).put("status_type", r.param("status_type")));
            return ShopServer.ok("");
        });
        server.route("cart/person_cart", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            return ShopServer.ok(page(store.select("carts", "uid", user.get("id")), Integer.MAX_VALUE, 0));
        });
        server.route("cart/cart_loading", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            return ShopServer.ok(page(store.select("carts", "uid", user.get("id")), Integer.parseInt(r.param("maxId")), 0));
        });
        server.route("cart/edit_cart", r -> {
            JSONObject row = owned(store, "carts", r, "id");
            if (row == null) {
                return ShopServer.fail("400004");
            }
            row.put("number", r.param("number"));
            return ShopServer.ok("");
        });
        server.route("cart/delete_cartlist", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONArray ids = new JSONArray(r.param("id_list"));
            for (int i = 0; i < ids.length(); i++) {
                JSONObject row = store.find("carts", "id", ids.getString(i));
                if (row != null && row.getString("uid").equals(user.getString("id"))) {
                    store.table("carts").remove(row);
                }
            }
            return ShopServer.ok("");
        });

        server.route("goods_order/default_postage", r -> {
            if (r.user() == null) {
                return ShopServer.fail("400008");
            }
            // each row's postage, added up as the app's cart adds its rows' "server_price"
            double postage = 0;
            JSONArray orders = new JSONArray(r.param("orders"));
            for (int i = 0; i < orders.length(); i++) {
                JSONObject goods = store.find("goods", "id", orders.getJSONObject(i).getString("goods_id"));
                postage += goods == null ? 0 : goods.getDouble("postage_price");
            }
            return ShopServer.ok(String.valueOf(postage));
        });
        server.route("goods_order/orders", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            String type = r.param("order_type");
            double price = Double.parseDouble(r.param("price"));
            if (user.optDouble("1".equals(type) ? "gold" : "integral", 0) < price) {
                return ShopServer.fail("421");
            }
            JSONArray goods = new JSONArray(r.param("orders"));
            store.insert("orders", new JSONObject().put("uid", user.get("id")).put("order_sn", r.param("order_sn"))
                    .put("orders", goods).put("contacts", r.param("contacts"))
                    .put("phone", r.param("phone")).put("address", r.param("address")).put("money", r.param("money"))
                    .put("money_yj", r.param("money_yj")).put("price", r.param("price"))
                    .put("integral", "2".equals(type) ? r.param("price") : "0").put("remarks", r.param("remarks"))
                    .put("freight", r.param("freight")).put("order_type", type).put("status_direct", r.param("status_direct"))
                    .put("status", "1").put("refund", "0").put("express", "").put("express_sn", "")
                    .put("create_time", ShopServer.now()).put("pay_time", "").put("send_time", "").put("sure_time", "")
                    .put("refund_time", "").put("refund_sure_time", ""));
            for (int i = 0; i < goods.length(); i++) {
                // a flash-sale goods ("3") can be bought once: goods_buy/is_buy reads panic_buys
                if (goods.getJSONObject(i).getString("status").equals("3")) {
                    store.insert("panic_buys", new JSONObject().put("uid", user.get("id")).put("goods_id", goods.getJSONObject(i).getString("goods_id")));
                }
            }
            return ShopServer.ok("");
        });
        server.route("goods_order/intergral_order", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject order = null;
            for (JSONObject row : store.select("orders", "order_sn", r.param("order_sn"))) {
                if (row.getString("uid").equals(user.getString("id")) && row.getString("status").equals("1")) {
                    order = row;
                }
            }
            if (order == null) {
                return ShopServer.fail("400004");
            }
            double left = user.optDouble("integral", 0) - order.getDouble("integral");
            if (left < 0) {
                return ShopServer.fail("421");
            }
            user.put("integral", ShopServer.amount(left));
            order.put("status", "2").put("pay_time", ShopServer.now());
            store.insert("bills", new JSONObject().put("uid", user.get("id")).put("gold", "0").put("integral", order.getString("integral"))
                    .put("status", "reduce").put("content", "群盟币购物").put("gmt_create", ShopServer.now()));
            return ShopServer.ok("");
        });
        server.route("goods_order/person_orders", r -> orderPage(store, r, 0));
        server.route("goods_order/orders_loading", r -> orderPage(store, r, Integer.parseInt(r.param("page"))));
        server.route("goods_order/person_order_delete", r -> {
            JSONObject order = owned(store, "orders", r, "order_id");
            if (order == null) {
                return ShopServer.fail("400004");
            }
            store.table("orders").remove(order);
            return ShopServer.ok("");
        });
        server.route("goods_order/sure_order", r -> {
            JSONObject order = owned(store, "orders", r, "order_id");
            if (order == null || !order.getString("status").equals("3")) {
                return ShopServer.fail("400004");
            }
            order.put("status", "4").put("sure_time", ShopServer.now());
            return ShopServer.ok("");
        });
        server.route("goods_order/refund", r -> {
            JSONObject order = owned(store, "orders", r, "order_id");
            if (order == null || !order.getString("refund").equals("0")) {
                return ShopServer.fail("400004");
            }
            order.put("refund", "2").put("refund_reason", r.param("refund_reason")).put("refund_time", ShopServer.now());
            return ShopServer.ok("");
        });
        server.route("goods_order/order_detail", r -> {
            JSONObject order = owned(store, "orders", r, "order_id");
            return order == null ? ShopServer.fail("400004") : ShopServer.ok(order);
        });

        server.route("comment/add_comment", r -> {
            JSONObject user = r.user();
            JSONObject order = owned(store, "orders", r, "order_id");
            if (order == null) {
                return ShopServer.fail("400004");
            }
            JSONArray comments = new JSONArray(r.param("orders"));
            for (int i = 0; i < comments.length(); i++) {
                JSONObject c = comments.getJSONObject(i);
                store.insert("comments", new JSONObject().put("goods_id", c.getString("goods_id"))
                        .put("status", c.getString("status")).put("size", c.getString("size"))
                        .put("content", c.getString("content")).put("headimg", user.optString("headimg"))
                        .put("username", user.optString("username", user.getString("mobile"))).put("gmt_create", ShopServer.now()));
            }
            order.put("status", "5");
            return ShopServer.ok("");
        });

        server.route("address/get_address", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            return ShopServer.ok(new JSONArray(store.select("addresses", "uid", user.get("id"))));
        });
        server.route("address/get_address_default", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            for (JSONObject row : store.select("addresses", "uid", user.get("id"))) {
                if (row.getString("status").equals("1")) {
                    return ShopServer.ok(row);
                }
            }
            return ShopServer.fail("400004");
        });
        server.route("address/add_address", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            saveAddress(store, r, store.insert("addresses", new JSONObject().put("uid", user.get("id"))));
            return ShopServer.ok("");
        });
        server.route("address/change_address", r -> {
            JSONObject row = owned(store, "addresses", r, "id");
            if (row == null) {
                return ShopServer.fail("400004");
            }
            saveAddress(store, r, row);
            return ShopServer.ok("");
        });
        server.route("address/delete_address", r -> {
            JSONObject row = owned(store, "addresses", r, "id");
            if (row == null) {
                return ShopServer.fail("400004");
            }
            store.table("addresses").remove(row);
            return ShopServer.ok("");
        });
    }

    /** the row of the table whose id is the parameter's value and that belongs to the request's user, or null */
    private static JSONObject owned(Store store, String table, Request r, String param) throws JSONException {
        JSONObject user = r.user();
        JSONObject row = store.find(table, "id", r.param(param));
        return user != null && row != null && row.getString("uid").equals(user.getString("id")) ? row : null;
    }

    /** newest first: the rows whose id is below `below`, from page `page` on */
    private static JSONArray page(List<JSONObject> rows, int below, int page) throws JSONException {
        return ShopServer.newest(rows, below, page, PAGE);
    }

    private static String orderPage(Store store, Request r, int page) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ShopServer.fail("400008");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.select("orders", "uid", user.get("id"))) {
            if (row.getString("status").equals(r.param("status")) && row.getString("order_type").equals(r.param("order_type"))) {
                rows.add(new JSONObject(row.toString()).put("order_id", row.get("id")));
            }
        }
        JSONArray data = page(rows, Integer.MAX_VALUE, page);
        return data.length() == 0 ? ShopServer.fail("400004") : ShopServer.ok(data);
    }

    /** the address's fields from the request; a new default address takes the place of the user's old one */
    private static void saveAddress(Store store, Request r, JSONObject row) throws JSONException {
        if (r.param("status").equals("1")) {
            for (JSONObject other : store.select("addresses", "uid", row.get("uid"))) {
                other.put("status", "2");
            }
        }
        row.put("name", r.param("name")).put("phone", r.param("phone")).put("address", r.param("address"))
                .put("status", r.param("status"));
    }
}
