/*
 * Checks the personal tab of the main screen against the fake server's data for user 1. The
 * profile must show the level, points, member count and masked-free phone. The settings entry must
 * pass nickname, level and portrait URL as extras, and each of the other entries must open its
 * screen. A user without a portrait still gets a drawable on the tab and in settings. A newly
 * picked portrait is clipped, uploaded byte for byte and shown. Clicking the portrait offers an
 * album pick, whose path goes to the crop screen, and a camera capture. Every test first waits in
 * profile() until nickname and portrait have loaded.
 */
package com.tallarel.user.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.main.MainActivity;
import com.tallarel.user.person.about.AboutUsActivity;
import com.tallarel.user.person.alliance.AlliMerchAty;
import com.tallarel.user.person.band.BandSettledActivity;
import com.tallarel.user.person.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class PersonalFragmentTest extends ShopTestBase {

    /** The main screen on its personal tab, once person/personinfo and the portrait have been shown. */
    private MainActivity profile() throws InterruptedException {
        loggedIn();
        // Fragment id 3 selects the fourth tab, the personal one. waitFor then holds until both
        // the nickname and the portrait drawable are set.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.KEY_FRAGMENT_ID, 3));
        waitFor(() -> text(main, R.id.personal_nickname).equals("小明")
                && ((ImageView) main.findViewById(R.id.personal_head_portrait)).getDrawable() != null);
        return main;
    }

    @Test
    public void profileShowsPersonInfoAndEntriesOpenTheirScreens() throws Exception {
        // With the insurance order table emptied, the "unrecharge" indicator must be GONE.
        server.store.table("insurance_orders").clear();
        MainActivity main = profile();
        // The member count shown is the number of "members" rows with uid 1, compared as a string.
        assertEquals(server.store.select("members", "uid", 1).size() + "", text(main, R.id.personal_campaign_persons));
        assertEquals(View.GONE, main.findViewById(R.id.personal_insurance_unrecharge).getVisibility());
        assertEquals("Lv.2", text(main, R.id.personal_level));
        assertEquals("200", text(main, R.id.personal_jifen));
        assertEquals("80", text(main, R.id.personal_qmbi));
        // The phone is shown wrapped in full-width parentheses.
        assertEquals("（13800000000）", text(main, R.id.personal_mobile_phone));

        click(main, R.id.personal_setting);
        Intent setting = nextStarted();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("小明", setting.getStringExtra("nickname"));
        assertEquals("Lv.2", setting.getStringExtra("level"));
        assertEquals("http://img.shop.example/pic/head1.png", setting.getStringExtra("portrait"));
        int[] entries = {R.id.personal_band_settled, R.id.personal_alliance_merchants, R.id.personal_about_us};
        Class<?>[] screens = {BandSettledActivity.class, AlliMerchAty.class, AboutUsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void noPortraitShowsThePlaceholderOnTheTabAndInSettings() throws Exception {
        // An empty "headimg" still has to end with a non-null drawable, since profile() waits for
        // one. So a placeholder is expected on the tab, and in settings as well.
        server.store.find("users", "id", 1).put("headimg", "");
        MainActivity main = profile();
        click(main, R.id.personal_setting);
        SettingActivity setting = start(SettingActivity.class, nextStarted());
        assertNotNull(((ImageView) setting.findViewById(R.id.setting_head_portrait)).getDrawable());
    }

    @Test
    public void newPortraitIsClippedUploadedAndShown() throws Exception {
        MainActivity main = profile();
        click(main, R.id.personal_head_portrait);
        File clipped = pickPicture(main);
        Bitmap picked = BitmapFactory.decodeFile(clipped.getPath());
        ImageView portrait = (ImageView) main.findViewById(R.id.personal_head_portrait);
        // Polling compares widths, so the wait ends only once the portrait shows the newly picked
        // bitmap and not the old one.
        waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == picked.getWidth());
        String headimg = server.store.find("users", "id", 1).getString("headimg");
        // The uploaded picture is looked up by the file name after the last '/' of the stored URL,
        // for example ".../pic/head1.png" gives "head1.png". Its bytes must equal the clipped file
        // exactly.
        assertArrayEquals(Files.readAllBytes(clipped.toPath()), server.store.picture(headimg.substring(headimg.lastIndexOf('/') + 1)));
    }

    @Test
    public void albumPickGivesTheCropScreenThePicturesPath() throws Exception {
        MainActivity main = profile();
        click(main, R.id.personal_head_portrait);
        // The album choice must give the crop screen the picked picture's file path.
        assertEquals("/sdcard/DCIM/picked.png", pickFromMediaStore(main));
    }

    @Test
    public void takePhotoOpensTheCamera() throws Exception {
        MainActivity main = profile();
        click(main, R.id.personal_head_portrait);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto().getAction());
    }
}
