package com.tallarel.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tallarel.user.okhttp.OkHttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import shopserver.ShopServer;

/**
 * The app's start here: the shop server's replacement, then the manifest's launcher activity under
 * Robolectric as the host; prints the text of the screen it leads to and saves its picture to
 * target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(0);
        // Set before any activity is built, so requests sent while a screen sets up already go to
        // this server.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.url());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = null;
        // The host starts each activity that the one before asked for, as the system would.
        while (intent != null) {
            // setup() creates, starts and resumes the screen. The loop stops at the first screen
            // that starts no other.
            shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // About one second in 20 ms steps. Replies that OkHttp's threads post to the main looper
        // get handled before the screen is read.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getName() + "\n" + ShopTestBase.shownText(decor));
        // createBitmap throws on a width or height of 0, so the decor view must have been laid out
        // by now.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working folder, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
