/*
 * Tests identity certification: submitting a name, an ID number and four pictures, refusing
 * incomplete input, and how the stored vertify_status locks or reopens the form. The last test
 * recreates the screen while the camera is open and checks that the earlier pictures still go out
 * with the fourth. certify opens the screen and waits for the loading layout to hide. dialogText
 * reads the status message from the latest dialog.
 */
package com.tallarel.user.person.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class IdCertifyActivityTest extends ShopTestBase {
    /**
     * The click order of these four slots matches the stored keys front_card, opposite_card,
     * front_travel, opposite_travel and the upload numbers 1 to 4 in the first test.
     */
    private static final int[] PICTURES = {R.id.certify_id_front, R.id.certify_id_back, R.id.certify_drive_front, R.id.certify_drive_back};

    private IdCertifyActivity certify() throws InterruptedException {
        IdCertifyActivity certify = start(IdCertifyActivity.class);
        waitFor(() -> certify.findViewById(R.id.certify_load_layout).getVisibility() == View.GONE);
        return certify;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void namesAndFourPicturesAreSubmittedAndShownAsPending() throws Exception {
        loggedIn();
        server.store.table("certifications").clear();
        SettingActivity setting = start(SettingActivity.class);
        // With no certification row, settings shows "未认证" and the form opens with the "请提交认证"
        // prompt.
        waitFor(() -> text(setting, R.id.setting_certify_result).equals("未认证"));
        click(setting, R.id.setting_certify_layout);
        IdCertifyActivity certify = start(IdCertifyActivity.class, nextStarted());
        waitFor(() -> certify.findViewById(R.id.certify_load_layout).getVisibility() == View.GONE);
        assertEquals("请提交认证", dialogText());
        type(certify, R.id.certify_name_input, "李雷");
        type(certify, R.id.certify_id_input, "110105199203034321");
        for (int i = 0; i < PICTURES.length; i++) {
            // At i == 3 only three pictures are chosen, so saving before the fourth is refused.
            if (i == 3) {
                click(certify, R.id.certify_save);
                assertEquals("请上传您的证件照", ShadowToast.getTextOfLatestToast());
            }
            click(certify, PICTURES[i]);
            pickPicture(certify);
        }
        click(certify, R.id.certify_save);
        waitFor(() -> dialogText().equals("提交成功，3个工作日内核对处理"));
        JSONObject cert = server.store.find("certifications", "uid", 1);
        // After submission the row holds status "2". Reopening with that status shows the waiting
        // message and hides the save button.
        assertEquals("李雷 110105199203034321 2", cert.getString("realname") + " " + cert.getString("ID_number") + " " + cert.getString("vertify_status"));
        String[] keys = {"front_card", "opposite_card", "front_travel", "opposite_travel"};
        for (int i = 0; i < keys.length; i++) {
            // The pictures are uploaded in click order as upload1.jpg to upload4.jpg, and each
            // stored URL ends with that name.
            assertEquals("http://img.shop.example/pic/upload" + (i + 1) + ".jpg", cert.getString(keys[i]));
            assertNotNull(server.store.picture("upload" + (i + 1) + ".jpg"));
        }

        IdCertifyActivity again = certify();
        assertEquals("认证已提交，3个工作日内核对处理，请耐心等候", dialogText());
        assertEquals(View.GONE, again.findViewById(R.id.certify_save).getVisibility());
        assertEquals("李雷", text(again, R.id.certify_name_input));
    }

    @Test
    public void missingNameOrIdNumberIsRefused() throws Exception {
        loggedIn();
        server.store.table("certifications").clear();
        IdCertifyActivity certify = certify();
        // Each row fixes one more field. The last ID number has 17 digits, one short of the 18
        // accepted in the first test, and is refused as wrong rather than missing.
        String[][] inputs = {{"", ""}, {"李雷", ""}, {"李雷", "11010519920303432"}};
        String[] refusals = {"请输入您的真实姓名", "请输入您的身份证号", "身份证号输入有误"};
        for (int i = 0; i < inputs.length; i++) {
            type(certify, R.id.certify_name_input, inputs[i][0]);
            type(certify, R.id.certify_id_input, inputs[i][1]);
            click(certify, R.id.certify_save);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
        }
        // No refused attempt created a row.
        assertNull(server.store.find("certifications", "uid", 1));
    }

    @Test
    public void certifiedFormIsLockedAndRefusedOneReopens() throws Exception {
        loggedIn();
        IdCertifyActivity certified = certify();
        // The seeded row shows its stored name, and the form is locked with save hidden.
        assertEquals("张三", text(certified, R.id.certify_name_input));
        assertEquals(View.GONE, certified.findViewById(R.id.certify_save).getVisibility());
        // Changing the stored row to status "4" and reopening gives the resubmit prompt and shows
        // save again.
        server.store.find("certifications", "uid", 1).put("vertify_status", "4");
        IdCertifyActivity refused = certify();
        assertEquals("您的认证未能通过审核，请再次提交", dialogText());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.certify_save).getVisibility());
    }

    @Test
    public void albumPickGivesTheCropScreenThePicturesPath() throws Exception {
        loggedIn();
        IdCertifyActivity certify = certify();
        click(certify, PICTURES[0]);
        assertEquals("/sdcard/DCIM/picked.png", pickFromMediaStore(certify));
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsSubmittedWithThePicturesBefore() throws Exception {
        loggedIn();
        server.store.table("certifications").clear();
        // A controller is kept so the same screen can be recreated and then torn down.
        ActivityController<IdCertifyActivity> screen = Robolectric.buildActivity(IdCertifyActivity.class).setup();
        File clipped = null;
        for (int i = 0; i < 3; i++) {
            click(screen.get(), PICTURES[i]);
            // clipped keeps the last cropped file so it can be returned as the crop result for the
            // fourth slot.
            clipped = pickPicture(screen.get());
        }
        click(screen.get(), PICTURES[3]);
        Intent camera = takePhoto();
        // The screen is rebuilt while the camera is open, so it must keep the three earlier
        // pictures and the pending slot across recreation.
        IdCertifyActivity certify = screen.recreate().get();
        waitFor(() -> certify.findViewById(R.id.certify_load_layout).getVisibility() == View.GONE);
        // The camera result makes the screen start the crop screen. nextStarted takes that intent,
        // and its result carries the cropped file's path in "crop_image".
        shadowOf(certify).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(certify).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("crop_image", clipped.getPath()));
        type(certify, R.id.certify_name_input, "李雷");
        type(certify, R.id.certify_id_input, "110105199203034321");
        click(certify, R.id.certify_save);
        waitFor(() -> dialogText().equals("提交成功，3个工作日内核对处理"));
        assertEquals("2", server.store.find("certifications", "uid", 1).getString("vertify_status"));
        screen.pause().stop().destroy();
    }
}
