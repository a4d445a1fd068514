/*
 * Checks where app start leads and how the main screen's tabs show fragments. With no saved login,
 * StartingActivity goes to LoginActivity. With a login saved, it goes to MainActivity, where each
 * of the four tab buttons must leave exactly its own fragment visible. A main screen that has been
 * recreated must still show a single fragment after a tab change.
 */
package com.tallarel.user.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.cart.CartFragment;
import com.tallarel.user.discover.DiscoverFragment;
import com.tallarel.user.home.HomeFragment;
import com.tallarel.user.login.LoginActivity;
import com.tallarel.user.login.StartingActivity;
import com.tallarel.user.person.PersonalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends ShopTestBase {

    /**
     * Starts the app's entry screen and returns the intent it launched next.
     */
    private Intent startApp() {
        start(StartingActivity.class);
        return nextStarted();
    }

    @Test
    public void freshInstallOpensLogin() {
        Intent next = startApp();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = start(LoginActivity.class, next);
        assertNotNull(login.findViewById(R.id.login_btn));
    }

    @Test
    public void loggedInOpensMainAndEachTabShowsItsFragment() throws Exception {
        loggedIn();
        Intent next = startApp();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        // Tabs and fragment classes are paired by index, so the two arrays must stay the same
        // length and in the same order.
        int[] tabs = {R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4};
        Class<?>[] fragments = {HomeFragment.class, DiscoverFragment.class, CartFragment.class, PersonalFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            waitFor(() -> true);
            Fragment shown = null;
            // Null entries in the fragment list are skipped. The inner assertion fails as soon as
            // a second visible fragment is found, so the loop proves that exactly one is visible.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    assertTrue("two tabs shown", shown == null);
                    shown = f;
                }
            }
            assertEquals(fragments[i], shown.getClass());
        }
    }

    @Test
    public void aRecreatedMainScreenShowsOneTab() throws Exception {
        loggedIn();
        // The controller is kept so the activity can be recreated and torn down. setup() carries
        // it through to the resumed state.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, startApp()).setup();
        waitFor(() -> true);
        // After recreation, fragments restored from the first instance may exist alongside new
        // ones. Any that stayed visible would push the count above one.
        screen.recreate();
        click(screen.get(), R.id.main_menu3);
        waitFor(() -> true);
        int shown = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            shown += f != null && f.isVisible() ? 1 : 0;
        }
        // The activity is torn down before the assertion, so the teardown also runs when the count
        // is wrong.
        screen.pause().stop().destroy();
        assertEquals(1, shown);
    }
}
