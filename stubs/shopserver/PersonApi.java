package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the shop server: profile, portrait, settings, ID certification, bank card, brand settle and the alliance page.
 * Profile fields live on the "users" rows (username, headimg, grade, gold, integral); pictures are answered
 * as full addresses, which the app loads as given.
 */
class PersonApi {
    static final String PIC_HOST = "http://img.shop.example";
    private static final String[] CARD_FIELDS = {"card_no", "card_bank", "card_address", "card_name", "phone"};
    private static final String[] BRAND_FIELDS = {"brand_name", "address", "type", "username", "contact_num", "ID_number", "email", "qq"};

    static void register(ShopServer server) {
        Store store = server.store;
        server.route("person/personinfo", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            int unpaid = 0;
            for (JSONObject order : store.select("insurance_orders", "uid", user.get("id"))) {
                unpaid += order.optString("status").equals("1") ? 1 : 0;
            }
            return ShopServer.ok(new JSONObject()
                    .put("headimg", user.optString("headimg"))
                    .put("username", user.optString("username", user.getString("mobile")))
                    .put("grade", user.optString("grade", "1"))
                    .put("gold", user.optString("gold", "0"))
                    .put("integral", user.optString("integral", "0"))
                    .put("person", store.select("members", "uid", user.get("id")).size())
                    .put("carsafe_num", unpaid));
        });
        server.route("person/updateheadimg", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            user.put("headimg", PIC_HOST + r.param("pic1"));
            return ShopServer.ok(new JSONObject().put("headimg", user.getString("headimg")));
        });
        server.route("person/change_name", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            user.put("username", r.param("username"));
            return ShopServer.ok("");
        });
        server.route("person/revisephone", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject sms = store.find("sms", "mobile", r.param("mobile"));
            if (sms == null || !sms.getString("code").equals(r.param("verify_num"))) {
                return ShopServer.fail("410");
            }
            JSONObject other = store.find("users", "mobile", r.param("mobile"));
            if (other != null && other != user) {
                return ShopServer.fail("421");
            }
            user.put("mobile", r.param("mobile"));
            return ShopServer.ok("");
        });
        // ID certification: vertify_status 1 none, 2 submitted, 3 certified, 4 refused
        server.route("person/do_sure", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject cert = store.find("certifications", "uid", user.get("id"));
            return ShopServer.ok(cert != null ? cert : new JSONObject().put("realname", "").put("ID_number", "")
                    .put("front_card", "").put("opposite_card", "").put("front_travel", "").put("opposite_travel", "")
                    .put("vertify_status", "1"));
        });
        server.route("person/sure_person", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject cert = store.find("certifications", "uid", user.get("id"));
            if (cert == null) {
                cert = store.insert("certifications", new JSONObject().put("uid", user.get("id")));
            }
            cert.put("realname", r.param("realname")).put("ID_number", r.param("ID_number"))
                    .put("front_card", PIC_HOST + r.param("pic1")).put("opposite_card", PIC_HOST + r.param("pic2"))
                    .put("front_travel", PIC_HOST + r.param("pic3")).put("opposite_travel", PIC_HOST + r.param("pic4"))
                    .put("vertify_status", "2");
            return ShopServer.ok("");
        });
        server.route("card/card_show", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONArray cards = new JSONArray(store.select("cards", "uid", user.get("id")));
            return cards.length() == 0 ? ShopServer.fail("408") : ShopServer.ok(cards);
        });
        server.route("card/add_card", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            store.insert("cards", copy(r, new JSONObject().put("uid", user.get("id")), CARD_FIELDS));
            return ShopServer.ok("");
        });
        server.route("card/do_edit_card", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject card = store.find("cards", "id", r.param("id"));
            if (card == null || !card.get("uid").toString().equals(user.get("id").toString())) {
                return ShopServer.fail("408");
            }
            copy(r, card, CARD_FIELDS);
            return ShopServer.ok("");
        });
        // brand settle: a request's status is "1" while it waits, "2" once settled
        server.route("brand/brand_show", r -> {
            StringBuilder html = new StringBuilder("<html><body><h3>品牌入驻</h3><p>入驻分类：</p><ul>");
            for (JSONObject type : store.table("brand_types")) {
                html.append("<li>").append(esc(type.getString("name"))).append("</li>");
            }
            html.append("</ul><p>已入驻品牌：</p><ul>");
            for (JSONObject brand : store.select("brands", "status", "2")) {
                html.append("<li>").append(esc(brand.getString("brand_name"))).append("（").append(esc(brand.getString("type"))).append("）</li>");
            }
            return html.append("</ul></body></html>").toString();
        });
        server.route("brand/is_set", r -> {
            JSONObject brand = store.find("brands", "uid", r.param("uid"));
            return ShopServer.ok(brand == null ? "0" : brand.getString("status"));
        });
        server.route("brand/do_add_brand", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            store.insert("brands", copy(r, new JSONObject().put("uid", user.get("id")), BRAND_FIELDS)
                    .put("logo", PIC_HOST + r.param("pic1")).put("status", "1"));
            return ShopServer.ok("");
        });
        server.route("league/league_show", r -> {
            StringBuilder html = new StringBuilder("<html><body><h3>联盟商家</h3><ul>");
            for (JSONObject league : store.table("leagues")) {
                html.append("<li><img src=\"").append(esc(league.getString("pic"))).append("\"/>")
                        .append(esc(league.getString("name"))).append("（").append(esc(league.getString("type"))).append("）")
                        .append(esc(league.getString("address"))).append("</li>");
            }
            return html.append("</ul></body></html>").toString();
        });
    }

    private static JSONObject copy(Request r, JSONObject row, String[] fields) throws Exception {
        for (String field : fields) {
            row.put(field, r.param(field));
        }
        return row;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
