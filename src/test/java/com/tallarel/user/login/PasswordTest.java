/*
 * Checks password reset from the login screen and password change from settings against the fake
 * server. A reset with a valid SMS code must replace the stored password, so that only the new
 * password logs in. Mismatched confirmation fields are refused before any request, and an
 * unregistered phone is refused by the server. Changing the password needs a token the server
 * accepts: with a stale token, the server's error code is logged and the password stays unchanged.
 * With a good token, the new MD5 hash is stored both on the server and in preferences.
 */
package com.tallarel.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.home.city.CityActivity;
import com.tallarel.user.person.setting.ModifyPasswordActivity;
import com.tallarel.user.person.setting.SettingActivity;
import com.tallarel.user.util.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends ShopTestBase {

    /**
     * Types the phone on the login screen before opening "forgot password", then checks that the
     * reset screen received it. It requests a code, fills in that code and the same new password
     * twice. Saving is left to the caller, so a test can change a field first.
     */
    private ResetPasswordActivity resetScreen(String phone) throws Exception {
        start(StartingActivity.class);
        LoginActivity login = start(LoginActivity.class, nextStarted());
        type(login, R.id.login_phone_input, phone);
        click(login, R.id.login_password_forget);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, nextStarted());
        assertEquals(phone, text(reset, R.id.reset_phone_input));
        click(reset, R.id.reset_captcha_btn);
        type(reset, R.id.reset_captcha_input, smsCode(phone));
        type(reset, R.id.reset_password_input, "newpass1");
        type(reset, R.id.reset_password_input_again, "newpass1");
        return reset;
    }

    /**
     * Types only the password. The phone is expected to come from the saved "phone" preference,
     * which the caller sets first. Returns the next screen's class name when login finishes, or
     * the toast text when it is refused.
     */
    private String logIn(String password) throws Exception {
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_password_input, password);
        click(login, R.id.login_btn);
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login.isFinishing() ? nextStarted().getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resetForgottenPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        ResetPasswordActivity reset = resetScreen("13800000000");
        clickOnceCodeArrived(reset, R.id.reset_save_btn);
        waitFor(reset::isFinishing);
        assertEquals("密码重置成功,请重新登录", ShadowToast.getTextOfLatestToast());
        // The phone is saved so that logIn's fresh login screen has it. 123456 was the password
        // before the reset.
        prefs().edit().putString("phone", "13800000000").commit();
        assertEquals("密码错误，请重新输入", logIn("123456"));
        assertEquals(CityActivity.class.getName(), logIn("newpass1"));
    }

    @Test
    public void resetRefusesUnregisteredPhoneAndUnequalPasswords() throws Exception {
        ResetPasswordActivity reset = resetScreen("13900000002");
        // Making the second field "newpass2" against "newpass1" must be refused with a toast at
        // once, before any server call.
        type(reset, R.id.reset_password_input_again, "newpass2");
        clickOnceCodeArrived(reset, R.id.reset_save_btn);
        assertEquals("请核对两次输入的密码", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.reset_password_input_again, "newpass1");
        ShadowToast.reset();
        // With the fields matching again, the request reaches the server. The toast then only
        // appears after a response, which is why waitFor is used.
        click(reset, R.id.reset_save_btn);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该手机号未注册，请先注册", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void changePasswordFromSettingsChecksTheToken() throws Exception {
        loggedIn();
        click(start(SettingActivity.class), R.id.setting_password_modify);
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, nextStarted());
        // The bound phone is shown masked: 13800000000 becomes 138****0000, keeping the first
        // three and last four digits.
        assertEquals("138****0000", text(modify, R.id.modify_bind_phone));
        click(modify, R.id.modify_captcha_btn);
        type(modify, R.id.modify_captcha_input, smsCode("13800000000"));
        type(modify, R.id.modify_password_input, "changed1");
        type(modify, R.id.modify_password_input_again, "changed1");

        // With a token the server rejects, the activity is expected to log error code 400008 under
        // its class-name tag and stay open. The stored password must still be the MD5 of the old
        // 123456.
        prefs().edit().putString("user_token", "stale-token").commit();
        clickOnceCodeArrived(modify, R.id.modify_save_btn);
        waitFor(() -> ShadowLog.getLogsForTag("ModifyPasswordActivity").stream().anyMatch(l -> "400008".equals(l.msg)));
        assertFalse(modify.isFinishing());
        assertEquals(MD5.getMD5("123456"), server.store.find("users", "id", 1).getString("password"));

        // Restoring the token the server accepts lets the same filled-in form succeed on a second
        // click.
        prefs().edit().putString("user_token", "demo-token").commit();
        click(modify, R.id.modify_save_btn);
        waitFor(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5.getMD5("changed1"), server.store.find("users", "id", 1).getString("password"));
        // The password kept in preferences is the MD5 hash, the same value the server stores, not
        // the plain text.
        assertEquals(MD5.getMD5("changed1"), prefs().getString("password", ""));
    }
}
