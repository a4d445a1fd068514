/*
 * Tests the settings screen: a nickname edit reaching both settings and the profile tab, portrait
 * upload, cache size and clearing, phone binding with an SMS code, and the album and camera
 * intents for the portrait. Each test logs in first. Results from child screens are passed back by
 * hand with receiveResult, and pause/resume is used to make a screen reload what the server now
 * holds.
 */
package com.tallarel.user.person.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class SettingActivityTest extends ShopTestBase {
    /**
     * Used to build the MainActivity intent and to reach the cache directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newNicknameShowsInSettingsAndOnTheProfile() throws Exception {
        loggedIn();
        // Fragment id 3 opens the tab that shows personal_nickname.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MainActivity.KEY_FRAGMENT_ID, 3)).setup();
        waitFor(() -> text(main.get(), R.id.personal_nickname).equals("小明"));
        click(main.get(), R.id.personal_setting);
        SettingActivity setting = start(SettingActivity.class, nextStarted());
        // The certification result is filled in asynchronously; waiting for it shows the settings
        // data has loaded.
        waitFor(() -> text(setting, R.id.setting_certify_result).equals("已认证"));
        assertEquals("Lv.2", text(setting, R.id.setting_member_level));

        click(setting, R.id.setting_nickname_layout);
        Intent edit = nextStarted();
        NickEditActivity nick = start(NickEditActivity.class, edit);
        assertEquals("小明", text(nick, R.id.nickname_input));
        type(nick, R.id.nickname_input, "大明");
        click(nick, R.id.nickname_save);
        waitFor(nick::isFinishing);
        shadowOf(setting).receiveResult(edit, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("大明", text(setting, R.id.setting_nickname));
        // The nickname is stored as the user's username.
        assertEquals("大明", server.store.find("users", "id", 1).getString("username"));
        // Pausing and resuming makes the profile tab show the new name; the wait covers the
        // reload.
        main.pause().resume();
        waitFor(() -> text(main.get(), R.id.personal_nickname).equals("大明"));
    }

    @Test
    public void portraitChangedInSettingsIsUploadedAndShown() throws Exception {
        loggedIn();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_portrait_layout);
        File clipped = pickPicture(setting);
        // The cropped picture's width identifies it once it is shown as a bitmap.
        int width = BitmapFactory.decodeFile(clipped.getPath()).getWidth();
        ImageView portrait = setting.findViewById(R.id.setting_head_portrait);
        waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == width);
        String headimg = server.store.find("users", "id", 1).getString("headimg");
        // headimg is a URL. The part after the last '/' names the stored picture, whose bytes must
        // equal the cropped file's.
        assertArrayEquals(Files.readAllBytes(clipped.toPath()), server.store.picture(headimg.substring(headimg.lastIndexOf('/') + 1)));
    }

    @Test
    public void cacheSizeShowsAndClearingEmptiesIt() throws Exception {
        loggedIn();
        // 2048 bytes show as 2048 / 1024 = "2.00KB".
        Files.write(new File(app.getCacheDir(), "old.dat").toPath(), new byte[2048]);
        SettingActivity setting = start(SettingActivity.class);
        assertEquals("2.00KB", text(setting, R.id.setting_cache));
        click(setting, R.id.setting_clear_cache);
        // The directory is emptied at once on click, but the shown size changes only after one
        // second of main-looper time.
        assertEquals(0, app.getCacheDir().list().length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0.00KB", text(setting, R.id.setting_cache));
    }

    @Test
    public void boundPhoneIsSavedAndShownMasked() throws Exception {
        loggedIn();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        // The number is masked after its first three and before its last four digits: 13800000000
        // becomes 138****0000.
        assertEquals("138****0000", text(setting.get(), R.id.setting_mobile_phone));
        click(setting.get(), R.id.setting_phone_layout);
        BindPhoneActivity bind = start(BindPhoneActivity.class, nextStarted());
        type(bind, R.id.bind_phone_input, "13900000001");
        click(bind, R.id.bind_captcha_btn);
        type(bind, R.id.bind_captcha_input, smsCode("13900000001"));
        // smsCode gives the code the test server sent to that number; the save click waits until
        // it has arrived.
        clickOnceCodeArrived(bind, R.id.bind_save_btn);
        waitFor(bind::isFinishing);
        assertEquals("13900000001", server.store.find("users", "id", 1).getString("mobile"));
        setting.pause().resume();
        assertEquals("139****0001", text(setting.get(), R.id.setting_mobile_phone));
    }

    @Test
    public void bindPhoneRefusesANumberInUseAndAWrongCode() throws Exception {
        loggedIn();
        // A second user already holds 13900000002, so the server refuses the binding even with the
        // right code.
        server.store.insert("users", new JSONObject().put("mobile", "13900000002"));
        BindPhoneActivity bind = start(BindPhoneActivity.class);
        type(bind, R.id.bind_phone_input, "13900000002");
        click(bind, R.id.bind_captcha_btn);
        String code = smsCode("13900000002");
        type(bind, R.id.bind_captcha_input, code);
        clickOnceCodeArrived(bind, R.id.bind_save_btn);
        waitFor(() -> "手机号绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        // Chooses a code that cannot equal the real one.
        type(bind, R.id.bind_captcha_input, code.equals("111111") ? "222222" : "111111");
        click(bind, R.id.bind_save_btn);
        // The toast is checked without waiting, so a wrong code is refused on the click itself.
        // The stored mobile keeps its seeded value and the screen stays open.
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", server.store.find("users", "id", 1).getString("mobile"));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void albumPickGivesTheCropScreenThePicturesPath() throws Exception {
        loggedIn();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_portrait_layout);
        assertEquals("/sdcard/DCIM/picked.png", pickFromMediaStore(setting));
    }

    @Test
    public void takePhotoOpensTheCamera() throws Exception {
        loggedIn();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_portrait_layout);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto().getAction());
    }
}
