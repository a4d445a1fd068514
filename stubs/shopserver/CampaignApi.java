package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for the shop server: promotion centre, withdrawals, recharge, bills and car-insurance orders.
 * The common questions are answered in id order, GoodsApi.PAGE rows a page, as the push messages are.
 * Lists are newest first, PAGE rows a page (commission_list starts after as many rows as the app has). "members" rows
 * say who ("member") joined through whom ("uid"); members of members count as second and third level. Commission
 * rows "add" (settled, or "settle" 0 still pending) or "reduce"; the withdrawable commission is the settled adds less
 * the reduces and the withdrawals. Recharges and car-insurance orders are paid through the payment service, which
 * does not report back here; they stay unpaid (status "1").
 */
class CampaignApi {
    static final int PAGE = 6;

    static void register(ShopServer server) {
        Store store = server.store;

        server.route("propaganda/extend", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            return ShopServer.ok(new JSONObject().put("headimg", user.optString("headimg"))
                    .put("url", server.url() + "/page/extend?uid=" + user.get("id")));
        });
        server.page("extend", r -> {
            JSONObject user = store.find("users", "id", r.param("uid"));
            return "<html><body><h3>注册即可加入</h3><p>推荐人: " + (user == null ? "" : user.getString("mobile")) + "</p></body></html>";
        });
        server.route("propaganda/member", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject data = new JSONObject();
            List<Object> level = Collections.singletonList(user.get("id"));
            for (int i = 1; i <= 3; i++) {
                List<Object> next = new ArrayList<>();
                for (Object uid : level) {
                    for (JSONObject row : store.select("members", "uid", uid)) {
                        next.add(row.get("member"));
                    }
                }
                data.put("person_num" + i, String.valueOf(next.size()));
                level = next;
            }
            return ShopServer.ok(data);
        });
        server.route("propaganda/question", r -> ShopServer.ok(new JSONArray(GoodsApi.page(store.table("questions"), 0))));
        server.route("propaganda/question_loading", r -> ShopServer.ok(new JSONArray(GoodsApi.page(store.table("questions"), GoodsApi.pageOf(r)))));
        server.route("propaganda/commission", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            double pending = 0;
            for (JSONObject row : store.select("commissions", "uid", user.get("id"))) {
                if (row.optInt("settle", 1) == 0) {
                    pending += row.getDouble("money");
                }
            }
            return ShopServer.ok(new JSONObject().put("real_money", ShopServer.amount(commission(store, user))).put("unmoney", ShopServer.amount(pending))
                    .put("order", page(store.select("commissions", "uid", user.get("id")), Integer.MAX_VALUE, 0)));
        });
        server.route("propaganda/commission_list", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            List<JSONObject> rows = store.select("commissions", "uid", user.get("id"));
            Collections.reverse(rows);
            int from = Math.min(Integer.parseInt(r.param("id")), rows.size());
            return ShopServer.ok(new JSONArray(rows.subList(from, Math.min(from + PAGE, rows.size()))));
        });
        server.route("card/cash", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject card = store.find("cards", "uid", user.get("id"));
            if (card == null) {
                return ShopServer.fail("408");
            }
            return ShopServer.ok(new JSONObject().put("card_no", card.getString("card_no"))
                    .put("commission", ShopServer.amount(commission(store, user))));
        });
        server.route("card/card_money", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            if (!user.getString("password").equals(r.param("password"))) {
                return ShopServer.fail("403");
            }
            JSONObject card = store.find("cards", "uid", user.get("id"));
            if (card == null) {
                return ShopServer.fail("408");
            }
            double money = Double.parseDouble(r.param("money"));
            if (money <= 0 || money > commission(store, user)) {
                return ShopServer.fail("409");
            }
            store.insert("withdrawals", new JSONObject().put("uid", user.get("id")).put("money", ShopServer.amount(money))
                    .put("card_bank", card.getString("card_bank")).put("card_no", card.getString("card_no"))
                    .put("status_way", r.param("status_way")).put("create_time", ShopServer.now()));
            return ShopServer.ok("");
        });
        server.route("card/money_show", r -> list(store, r, "withdrawals", Integer.MAX_VALUE, 0));
        server.route("card/money_loading", r -> list(store, r, "withdrawals", Integer.parseInt(r.param("maxId")), 0));

        server.route("rechange_order/orders", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            store.insert("recharges", new JSONObject().put("uid", user.get("id")).put("order_sn", r.param("order_sn"))
                    .put("money", r.param("money")).put("status", "1").put("gmt_create", ShopServer.now()));
            return ShopServer.ok("");
        });
        server.route("rechange_order/rechangeinfo", r -> list(store, r, "bills", Integer.MAX_VALUE, 0));
        server.route("rechange_order/rechange_loading", r -> list(store, r, "bills", Integer.MAX_VALUE, Integer.parseInt(r.param("page"))));

        server.route("carsafe_order/orders", r -> {
            JSONObject user = r.user();
            return user == null ? ShopServer.fail("400008")
                    : ShopServer.ok(new JSONObject().put("order", page(store.select("insurance_orders", "uid", user.get("id")), Integer.MAX_VALUE, 0)));
        });
        server.route("carsafe_order/order_loading", r -> {
            JSONObject user = r.user();
            return user == null ? ShopServer.fail("400008") : ShopServer.ok(new JSONObject().put("order",
                    page(store.select("insurance_orders", "uid", user.get("id")), Integer.MAX_VALUE, Integer.parseInt(r.param("page")))));
        });
    }

    /** the user's rows of a table, one page, newest first */
    private static String list(Store store, Request r, String table, int below, int page) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ShopServer.fail("400008");
        }
        return ShopServer.ok(page(store.select(table, "uid", user.get("id")), below, page));
    }

    /** page number "page" (from 0) of the rows with an id below "below", newest first */
    static JSONArray page(List<JSONObject> rows, int below, int page) {
        return ShopServer.newest(rows, below, page, PAGE);
    }

    /** withdrawable commission */
    private static double commission(Store store, JSONObject user) throws JSONException {
        double sum = 0;
        for (JSONObject row : store.select("withdrawals", "uid", user.get("id"))) {
            sum -= row.getDouble("money");
        }
        for (JSONObject row : store.select("commissions", "uid", user.get("id"))) {
            if (row.getString("status").equals("reduce")) {
                sum -= row.getDouble("money");
            } else if (row.optInt("settle", 1) == 1) {
                sum += row.getDouble("money");
            }
        }
        return sum;
    }
}
