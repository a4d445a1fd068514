/*
 * Registers a new phone through the login screen's register link. Success creates a user row in
 * the fake store, copies its id, token and stored password into preferences, marks the user as
 * "logining" and opens MainActivity. A phone that already exists is refused by the server, and a
 * wrong SMS code is refused right away. Both refusals are checked by their toast text.
 */
package com.tallarel.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ShopTestBase {

    /**
     * Reaches RegisterActivity the way a user would, requests and enters the real SMS code, and
     * sets the password "abc12345". Confirming is left to the caller.
     */
    private RegisterActivity registerScreen(String phone) throws Exception {
        start(StartingActivity.class);
        click(start(LoginActivity.class, nextStarted()), R.id.login_register);
        RegisterActivity register = start(RegisterActivity.class, nextStarted());
        type(register, R.id.register_phone_input, phone);
        click(register, R.id.register_captcha_btn);
        type(register, R.id.register_captcha_input, smsCode(phone));
        type(register, R.id.register_password_input, "abc12345");
        return register;
    }

    @Test
    public void registerStoresUserAndLogsIn() throws Exception {
        // A saved city is present, and with it a finished registration must open MainActivity.
        prefs().edit().putString("city", "上海").commit();
        RegisterActivity register = registerScreen("13900000001");
        clickOnceCodeArrived(register, R.id.register_sure_btn);
        waitFor(register::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject user = server.store.find("users", "mobile", "13900000001");
        assertNotNull(user);
        assertEquals(user.getString("id"), prefs().getString("userid", ""));
        assertEquals(user.getString("token"), prefs().getString("user_token", ""));
        // The preference must hold exactly the password value the server stored for the new user.
        assertEquals(user.getString("password"), prefs().getString("password", ""));
        assertEquals("logining", prefs().getString("islogin", ""));
    }

    @Test
    public void registeredPhoneAndWrongCodeAreRefused() throws Exception {
        // 13800000000 is the phone of existing user 1, so the server must refuse it.
        RegisterActivity register = registerScreen("13800000000");
        clickOnceCodeArrived(register, R.id.register_sure_btn);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        // Prefixing "x" makes the code wrong. This refusal comes without waiting, so the toast is
        // read straight after the click.
        type(register, R.id.register_captcha_input, "x" + smsCode("13800000000"));
        click(register, R.id.register_sure_btn);
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
    }
}
