/*
 * Checks the merchant application form's type picker and its logo picker. Confirming the type
 * popup with nothing chosen leaves the type blank, and submitting then asks for a category.
 * Choosing a list row and confirming fills in that row's type. The logo row opens the same album
 * and camera choices as the profile portrait.
 */
package com.tallarel.user.person.alliance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MerchReqActivityTest extends ShopTestBase {

    @Test
    public void confirmingTheTypeWithoutAChoiceSetsNoType() throws Exception {
        loggedIn();
        MerchReqActivity form = start(MerchReqActivity.class);
        type(form, R.id.merchants_name, "老街茶馆");
        type(form, R.id.merchants_address, "北京");
        click(form, R.id.merchants_type_layout);
        // The type picker is a PopupWindow, reached through the application shadow's latest popup.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.pop_type_sure).performClick();
        // Confirming without choosing a row must leave the type text empty, so the submit below
        // must be refused with a toast.
        assertEquals("", text(form, R.id.merchants_type));
        click(form, R.id.merchants_submit);
        assertEquals("请选择商家所属分类", ShadowToast.getTextOfLatestToast());

        click(form, R.id.merchants_type_layout);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) pop.findViewById(R.id.pop_type_list)).performItemClick(null, 4, 4);
        pop.findViewById(R.id.pop_type_sure).performClick();
        assertEquals("服务类", text(form, R.id.merchants_type));
    }

    @Test
    public void albumPickGivesTheCropScreenThePicturesPath() throws Exception {
        loggedIn();
        MerchReqActivity form = start(MerchReqActivity.class);
        click(form, R.id.merchants_logo_layout);
        // The album pick from the logo row must hand the crop screen the picked file's path.
        assertEquals("/sdcard/DCIM/picked.png", pickFromMediaStore(form));
    }

    @Test
    public void takePhotoOpensTheCamera() throws Exception {
        loggedIn();
        MerchReqActivity form = start(MerchReqActivity.class);
        click(form, R.id.merchants_logo_layout);
        // The camera choice must start an image-capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto().getAction());
    }
}
