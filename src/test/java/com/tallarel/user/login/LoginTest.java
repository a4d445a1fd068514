/*
 * Covers logging in by password and by SMS code, starting from StartingActivity. A correct
 * password stores the user id, user token and chat token in shared preferences and leads to
 * CityActivity. Picking a city marks the user as "logining" and opens MainActivity, and a later
 * app start then goes straight to main. A wrong password, an empty password and an unknown phone
 * are each refused with the app's own toast text. An unknown phone also opens registration.
 * Expected values are read from the fake server's store for user 1.
 */
package com.tallarel.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.city.CityActivity;
import com.tallarel.user.home.city.CityModel;
import com.tallarel.user.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShopTestBase {

    /**
     * The login screen is started with the intent StartingActivity launched, so it receives the
     * same extras as a real launch.
     */
    private LoginActivity loginScreen() {
        start(StartingActivity.class);
        return start(LoginActivity.class, nextStarted());
    }

    private Intent logIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.login_phone_input, phone);
        type(login, R.id.login_password_input, password);
        click(login, R.id.login_btn);
        // A one-element array lets the lambda keep the intent it took. waitFor stops on either a
        // started screen or a toast, so the method serves both success and refusal. It returns
        // null when only a toast appeared.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    @Test
    public void logInGoesThroughCityAndNextStartOpensMain() throws Exception {
        Intent next = logIn(loginScreen(), "13800000000", "123456");
        assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", prefs().getString("userid", ""));
        assertEquals(server.store.find("users", "id", 1).getString("token"), prefs().getString("user_token", ""));
        assertEquals("chat1", prefs().getString("chat_token", ""));

        CityActivity city = start(CityActivity.class, next);
        ListView list = city.findViewById(R.id.city_list);
        // Clicking position 0 picks the first city in the adapter, and that city's name must be
        // saved as "city".
        list.performItemClick(null, 0, 0);
        assertEquals(((CityModel) list.getAdapter().getItem(0)).getCityName(), prefs().getString("city", ""));
        assertEquals("logining", prefs().getString("islogin", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With the login saved, restarting StartingActivity must route to MainActivity instead of
        // LoginActivity.
        start(StartingActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusalsShowTheAppsMessages() throws Exception {
        LoginActivity login = loginScreen();
        assertNull(logIn(login, "13800000000", "654321"));
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A refused login must leave "islogin" unset, so the default "" is returned.
        assertEquals("", prefs().getString("islogin", ""));

        // Toasts are reset before each step so the next assertion reads this step's toast, not the
        // previous one.
        ShadowToast.reset();
        type(login, R.id.login_password_input, "");
        // An empty password is refused without waiting, so the toast must be present straight
        // after the click.
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Intent next = logIn(login, "13900000009", "123456");
        assertEquals("用户名不存在,请注册", ShadowToast.getTextOfLatestToast());
        // For a phone not in the store, a toast is shown and RegisterActivity is started as well.
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void quickLogInWithSmsCode() throws Exception {
        // A city is saved beforehand, and with it the quick login is expected to end on
        // MainActivity rather than the city list.
        prefs().edit().putString("city", "上海").commit();
        click(loginScreen(), R.id.login_quick);
        QuickLoginActivity quick = start(QuickLoginActivity.class, nextStarted());
        type(quick, R.id.quick_phone_input, "13800000000");
        click(quick, R.id.quick_captcha_btn);
        type(quick, R.id.quick_captcha_input, smsCode("13800000000"));
        clickOnceCodeArrived(quick, R.id.quick_login_btn);
        waitFor(quick::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", prefs().getString("userid", ""));
        assertEquals(server.store.find("users", "id", 1).getString("token"), prefs().getString("user_token", ""));
        assertEquals("logining", prefs().getString("islogin", ""));
    }
}
