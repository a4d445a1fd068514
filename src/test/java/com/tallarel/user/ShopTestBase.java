package com.tallarel.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallarel.user.main.MyContext;
import com.tallarel.user.okhttp.OkHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import shopserver.ShopServer;

/**
 * Starts the shop server's replacement for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected ShopServer server;
    /**
     * Holds every controller built by start(), so teardown can destroy them and leaveAndReturn can
     * find them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        // System properties are shared by the whole JVM, which is why stopServer clears this one
        // again.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // Screens a test built would otherwise stay on the shared event bus for the next tests.
        for (ActivityController<?> screen : screens) {
            // A screen the test already destroyed is skipped, because it can't go through pause
            // and stop again.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.stop();
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
    }

    protected SharedPreferences prefs() {
        return MyContext.getInstance().getSharedPreferences();
    }

    /** Runs the main looper until the condition holds: replies arrive from OkHttp's threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles first, so work posted since the last round runs before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Gives OkHttp's threads time to finish and post their callbacks.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until every request that the app sent has been answered and its reply handled. */
    protected void waitForReplies() throws Exception {
        // Reads the private field "client" by name, so renaming that field breaks every caller.
        Field client = OkHttpManager.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(OkHttpManager.getInstance())).dispatcher();
        // A call that has ended may have posted its reply without it having run yet, hence the
        // idle check too.
        waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Stores the seed's demo user as logged in, as the log-in screen does. */
    protected void loggedIn() {
        // commit() writes at once, so a screen started next reads these values.
        prefs().edit().putString("userid", "1").putString("user_token", "demo-token").putString("phone", "13800000000")
                .putString("chat_token", "chat1").putString("city", "北京").putString("islogin", "logining").commit();
    }

    /** The code that register/sendMsg last "sent" to the phone: the server keeps it in its table "sms". */
    protected String smsCode(String phone) throws InterruptedException {
        waitFor(() -> server.store.find("sms", "mobile", phone) != null);
        return server.store.find("sms", "mobile", phone).optString("code");
    }

    /** Clicks until the screen takes the typed SMS code: the reply that brings the app the code may still be on its way. */
    protected void clickOnceCodeArrived(Activity activity, int id) throws InterruptedException {
        waitFor(() -> {
            // Reset on each round, so the toast looked at comes from this click only. No toast at
            // all also ends the wait.
            ShadowToast.reset();
            click(activity, id);
            return !"验证码输入有误".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        // Added before setup(), so teardown sees the screen even if setup throws.
        screens.add(screen);
        return screen.setup().get();
    }

    /** Leaves the screen for another one and comes back to it, as the back key does. */
    protected void leaveAndReturn(Activity activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                // Acts only on the controller whose activity this is. A screen not built by
                // start() is left as it is.
                screen.pause().stop().restart().resume();
            }
        }
    }

    /** The activity that the app asked to start last, or null. */
    protected Intent nextStarted() {
        // Takes the intent off Robolectric's list, so a second call gives an earlier one, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected void click(Activity activity, int id) {
        // Runs the listener at once. Work it posts waits for the looper.
        activity.findViewById(id).performClick();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Answers the picture pop-up that the screen shows: picks a small PNG file from the album, confirms the crop
     * screen that the pick opens and hands the crop back to the screen. Returns the cropped file.
     */
    protected File pickPicture(Activity screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_portrait_album).performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // An 80 × 60 black image, written to the app's files folder.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The pick's result goes back with the intent that asked for it. The screen then starts
        // the crop screen read below.
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextStarted();
        // Built through start(), so it is torn down with the test's other screens.
        Activity clip = start(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop);
        click(clip, R.id.clip_confirm);
        shadowOf(screen).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        return new File(shadowOf(clip).getResultIntent().getStringExtra("crop_image"));
    }

    /** Lays the screen out, then drags the scroll view to its bottom and lets go, as a user loading more does. */
    protected static void dragToBottom(ScrollView scroll) {
        // Lets layout run, so the heights below are not 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scrolls to the bottom of the content: a child 1200 high in a view 800 high scrolls to
        // 400.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        dragAgain(scroll);
    }

    /** Drags where the scroll view stands and lets go at once: a user's second drag while a page is on its way. */
    protected static void dragAgain(ScrollView scroll) {
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Hands a pull to refresh to the layout's listener: the layout calls it when its spinner has moved in,
     * an animation that this host never runs.
     */
    protected static void refresh(SwipeRefreshLayout layout) {
        // The field is null when no listener is set, and the call then throws.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** The page at a URL that a WebView of the app was given. */
    protected static String fetch(String url) throws IOException {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The text that a list or grid shows for one of its items. */
    protected static String item(AdapterView<?> list, int position) {
        // A null convertView builds a fresh row on each call, not the row on screen.
        return shownText(list.getAdapter().getView(position, null, list));
    }

    /** All the text that a view tree shows. */
    protected static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // INVISIBLE and GONE both hide the whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Each other text is followed by '\n', in child order, e.g.
        // "红茶礼盒\n120\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Answers the picture pop-up that the screen shows as the media store's album does: the pick is a content
     * address whose row has the file's path among other columns. Returns the path that the crop screen is given.
     */
    protected String pickFromMediaStore(Activity screen) {
        // Registers MediaAlbum under the authority "media", which the content address passed at
        // the pick resolves to.
        Robolectric.setupContentProvider(MediaAlbum.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_portrait_album).performClick();
        // The last segment, 7, is the _id that MediaAlbum returns.
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return nextStarted().getStringExtra("image");
    }

    /** The album: one picture, with the columns asked for, or else _id, _display_name and _data in this order. */
    public static class MediaAlbum extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With a null projection, the three default columns come back.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id", "_display_name", "_data"});
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                // Every column other than _id and _data gets the file name.
                row.add(column.equals("_id") ? "7" : column.equals("_data") ? "/sdcard/DCIM/picked.png" : "picked.png");
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Taps "take photo" in the picture pop-up that the screen shows, on a system that refuses a file address handed
     * to another app, as Android 7 and later do for apps that aim at them. Returns the camera's intent.
     */
    protected Intent takePhoto() throws Exception {
        // FileProvider keeps the folders that it read at its first use; this host gives each test another storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Looked up by reflection, as the method is not part of the public SDK.
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_portrait_takephoto).performClick();
        } finally {
            // Turned off even when the click throws, since StrictMode's setting holds for the
            // whole process.
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        return nextStarted();
    }
}
