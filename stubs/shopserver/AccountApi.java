package shopserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * Part of the stand-in for the shop server: SMS codes, sign-up, log-in, the push client id and
 * passwords. Each request that needs an SMS code sends the typed code as "verify_num", and the
 * server asks that it is the code it sent to the phone; its console stands in for the SMS gateway.
 */
class AccountApi {
    private static final Random RANDOM = new SecureRandom();

    static void register(ShopServer server) {
        Store store = server.store;
        server.route("register/sendMsg", r -> {
            String mobile = r.param("mobile");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JSONObject sms = store.find("sms", "mobile", mobile);
            if (sms == null) {
                sms = store.insert("sms", new JSONObject().put("mobile", mobile));
            }
            sms.put("code", code);
            System.out.println("短信验证码 " + mobile + ": " + code);
            return ShopServer.ok(new JSONObject().put("verify_num", code));
        });
        server.route("register/register_customer", r -> {
            if (store.find("users", "mobile", r.param("mobile")) != null) {
                return ShopServer.fail("421");
            }
            JSONObject sms = store.find("sms", "mobile", r.param("mobile"));
            if (sms == null || !sms.getString("code").equals(r.param("verify_num"))) {
                return ShopServer.fail("410");
            }
            return signIn(newUser(store, r.param("mobile"), r.param("password")));
        });
        server.route("login/do_login", r -> {
            JSONObject user = store.find("users", "mobile", r.param("mobile"));
            if (user == null) {
                return ShopServer.fail("406");
            }
            if (!user.getString("password").equals(r.param("password"))) {
                return ShopServer.fail("403");
            }
            return signIn(user);
        });
        server.route("login/do_fast_login", r -> {
            JSONObject sms = store.find("sms", "mobile", r.param("mobile"));
            if (sms == null || !sms.getString("code").equals(r.param("verify_num"))) {
                return ShopServer.fail("410");
            }
            JSONObject user = store.find("users", "mobile", r.param("mobile"));
            return signIn(user != null ? user : newUser(store, r.param("mobile"), ""));
        });
        server.route("login/push_clientid", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            user.put("clientid", r.param("clientid"));
            return ShopServer.ok("");
        });
        server.route("login/quit_clientid", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            user.put("clientid", "");
            return ShopServer.ok("");
        });
        server.route("person/revisepassword", r -> {
            JSONObject user = r.user();
            if (user == null) {
                return ShopServer.fail("400008");
            }
            JSONObject sms = store.find("sms", "mobile", user.getString("mobile"));
            if (sms == null || !sms.getString("code").equals(r.param("verify_num"))) {
                return ShopServer.fail("410");
            }
            user.put("password", r.param("password"));
            return ShopServer.ok("");
        });
        server.route("person/revisepassword_home", r -> {
            JSONObject user = store.find("users", "mobile", r.param("mobile"));
            if (user == null) {
                return ShopServer.fail("402");
            }
            JSONObject sms = store.find("sms", "mobile", r.param("mobile"));
            if (sms == null || !sms.getString("code").equals(r.param("verify_num"))) {
                return ShopServer.fail("410");
            }
            user.put("password", r.param("password"));
            return ShopServer.ok("");
        });
    }

    private static JSONObject newUser(Store store, String mobile, String password) throws JSONException {
        JSONObject user = store.insert("users", new JSONObject().put("mobile", mobile).put("password", password).put("clientid", ""));
        return user.put("chat_token", "chat" + user.getInt("id"));
    }

    /** a new token for each log-in */
    private static String signIn(JSONObject user) throws JSONException {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ShopServer.ok(new JSONObject()
                .put("uid", user.getInt("id"))
                .put("mobile", user.getString("mobile"))
                .put("token", user.getString("token"))
                .put("chat_token", user.getString("chat_token")));
    }
}
