/*
 * Drives the brand-settlement screens under Robolectric. The brand page lists its categories and
 * opens a request form. The form checks its fields in a fixed order and stores the request with a
 * logo on the server, after which the brand page shows the request as submitted. The helpers fill
 * and chooseType put the form into a state that passes every check except the one a test wants to
 * hit. The logo tests stop at the intent the form hands on for the album or the camera.
 */
package com.tallarel.user.person.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BandSettledActivityTest extends ShopTestBase {

    /**
     * Types every field of the request form, and only the brand name and mail vary, so each test
     * can break one check at a time. All fields are retyped on each call, which lets a test refill
     * the whole form after a refused submit.
     */
    private void fill(SettledRequestActivity form, String name, String mail) {
        type(form, R.id.settled_band_name, name);
        type(form, R.id.settled_band_address, "江苏苏州");
        type(form, R.id.settled_subject_name, "韩梅梅");
        type(form, R.id.settled_subject_id, "320508199104045678");
        type(form, R.id.settled_subject_phone, "13900000003");
        type(form, R.id.settled_subject_mail, mail);
        type(form, R.id.settled_subject_qq, "20003");
    }

    /**
     * Picks a brand category the way a user does: tapping the type row opens a popup window, the
     * popup's list is clicked at the given position, and its confirm button writes the choice into
     * the form. The popup is found through the application shadow as the latest one shown, so no
     * other popup may open in between.
     */
    private void chooseType(SettledRequestActivity form, int position) {
        click(form, R.id.settled_band_type_layout);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) pop.findViewById(R.id.pop_type_list)).performItemClick(null, position, position);
        pop.findViewById(R.id.pop_type_sure).performClick();
    }

    @Test
    public void requestWithLogoIsSubmittedAndShownAsSubmitted() throws Exception {
        loggedIn();
        ActivityController<BandSettledActivity> band = Robolectric.buildActivity(BandSettledActivity.class).setup();
        // The introduction is a WebView; the page at its last loaded URL is fetched directly and
        // must contain two of the category list items.
        String page = fetch(shadowOf((WebView) band.get().findViewById(R.id.band_good_introduce)).getLastLoadedUrl());
        assertTrue(page, page.contains("<li>家电业品牌</li>") && page.contains("<li>山泉饮品（食用饮料业品牌）</li>"));
        click(band.get(), R.id.band_settled_status);
        // Tapping the status button while no request exists starts the form, which is then built
        // from that started intent.
        SettledRequestActivity form = start(SettledRequestActivity.class, nextStarted());
        fill(form, "苏绣坊", "han@mail.example");
        chooseType(form, 2);
        assertEquals("日用化工业品牌", text(form, R.id.settled_band_type));
        click(form, R.id.settled_logo_layout);
        pickPicture(form);
        click(form, R.id.settled_submit);
        // The form closes itself only after the server has accepted the request, so finishing
        // marks the end of the round trip.
        waitFor(form::isFinishing);
        assertEquals("品牌入驻申请提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject brand = server.store.find("brands", "uid", 1);
        assertEquals("苏绣坊 日用化工业品牌 13900000003 1", brand.getString("brand_name") + " " + brand.getString("type") + " "
                + brand.getString("contact_num") + " " + brand.getString("status"));
        // The logo field holds a path, and the part after its last slash must name a picture the
        // server actually received.
        assertNotNull(server.store.picture(brand.getString("logo").substring(brand.getString("logo").lastIndexOf('/') + 1)));

        // Pausing and resuming makes the brand page ask the server again, so its button switches
        // to the submitted text; with a request pending, tapping it starts no screen, hence the
        // null.
        band.pause().resume();
        waitFor(() -> text(band.get(), R.id.band_settled_status).equals("已提交申请"));
        click(band.get(), R.id.band_settled_status);
        assertNull(nextStarted());
    }

    @Test
    public void formRefusesMissingNameTypeAndBadMail() throws Exception {
        loggedIn();
        SettledRequestActivity form = start(SettledRequestActivity.class);
        // Each submit below breaks exactly one rule, which pins the order of the checks: an empty
        // name is reported first, then a missing category, then a mail without an at sign.
        fill(form, "", "han@mail.example");
        click(form, R.id.settled_submit);
        assertEquals("品牌名称不能为空", ShadowToast.getTextOfLatestToast());
        fill(form, "苏绣坊", "han@mail.example");
        click(form, R.id.settled_submit);
        assertEquals("请选择品牌所属分类", ShadowToast.getTextOfLatestToast());
        // The category is chosen once and survives the refill below, since fill never touches the
        // type.
        chooseType(form, 0);
        fill(form, "苏绣坊", "han-mail.example");
        click(form, R.id.settled_submit);
        assertEquals("电子邮箱输入有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumPickGivesTheCropScreenThePicturesPath() throws Exception {
        loggedIn();
        SettledRequestActivity form = start(SettledRequestActivity.class);
        click(form, R.id.settled_logo_layout);
        // Only the path the form passes on to the cropping screen is checked; no cropping takes
        // place.
        assertEquals("/sdcard/DCIM/picked.png", pickFromMediaStore(form));
    }

    @Test
    public void takePhotoOpensTheCamera() throws Exception {
        loggedIn();
        SettledRequestActivity form = start(SettledRequestActivity.class);
        click(form, R.id.settled_logo_layout);
        // Only the action of the started intent is checked, so no camera is needed.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto().getAction());
    }
}
