/*
 * Drives MainActivity's navigation from a launcher start: home buttons and drawer items open web
 * screens with the expected url and title, and the back key and menu button move between web
 * history, screens and home. The video and about screens show a back icon on the menu button,
 * while the four search screens keep the menu icon; the call button and call item only request
 * CALL_PHONE.
 */
package my.melvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;

public class NavigationTest extends AppTestCase {

    @Before
    public void start() {
        launch(launcherIntent());
    }

    @Test
    public void launchShowsHome() {
        assertTrue(screen() instanceof HomeFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(R.id.nav_home, nav.getCheckedItem().getItemId());
        assertEquals(R.drawable.ic_menu, menuIcon());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        // Each row pairs a home button id with its expected title string, and urls holds the
        // matching page address at the same index.
        int[][] pages = {{R.id.find_tours, R.string.find_tours}, {R.id.hot_tours, R.string.hot_tours},
                {R.id.all_operators, R.string.fing_by_all_operators}, {R.id.tour_day, R.string.tour_day}};
        String[] urls = {MainActivity.FIND_TOURS_URL, MainActivity.HOT_TOURS_URL,
                MainActivity.FIND_BY_ALL_OPERATORS_URL, MainActivity.TOUR_DAY_URL};
        for (int i = 0; i < pages.length; i++) {
            clickHome(pages[i][0]);
            assertWebScreen(urls[i], pages[i][1]);
            assertEquals(R.drawable.ic_menu, menuIcon());
            // Back from each of these screens returns straight to home, since no page history was
            // pushed.
            activity.onBackPressed();
            assertTrue(screen() instanceof HomeFragment);
        }
        clickHome(R.id.video);
        assertWebScreen(MainActivity.VIDEO_URL, R.string.video);
        // Unlike the four above, the video screen shows the back icon.
        assertEquals(R.drawable.ic_back, menuIcon());
        activity.onBackPressed();

        clickHome(R.id.call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void drawerOpensAndItsItemsOpenScreens() {
        clickMenu();
        // The click starts the drawer's slide, which settles only once frames are pumped.
        settleDrawer();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        pickInDrawer(R.id.nav_news);
        assertWebScreen(MainActivity.NEWS_URL, R.string.news);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        pickInDrawer(R.id.nav_about);
        assertWebScreen(MainActivity.ABOUT_URL, R.string.about);
        assertEquals(R.drawable.ic_back, menuIcon());
        pickInDrawer(R.id.nav_contacts);
        assertWebScreen(MainActivity.CONTACTS_URL, R.string.contacts);
        pickInDrawer(R.id.nav_home);
        assertTrue(screen() instanceof HomeFragment);
        pickInDrawer(R.id.nav_call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void menuButtonOnBackStackScreenGoesHome() {
        clickHome(R.id.video);
        // On a screen showing the back icon, the menu button returns home and restores the menu
        // icon instead of opening the drawer.
        clickMenu();
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(R.drawable.ic_menu, menuIcon());
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backKeyStepsThroughWebHistoryThenHome() {
        clickHome(R.id.find_tours);
        // Two history entries make canGoBack() true, so the first back press calls goBack once and
        // keeps the web screen; after that step there is no earlier entry and the second press
        // goes home.
        shadowOf(webView()).pushEntryToHistory(MainActivity.FIND_TOURS_URL);
        shadowOf(webView()).pushEntryToHistory("https://tours.example/app/tour.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertTrue(screen() instanceof WebFragment);
        activity.onBackPressed();
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void backKeyOnBackStackScreenUsesWebHistoryThenGoesHome() {
        pickInDrawer(R.id.nav_about);
        shadowOf(webView()).pushEntryToHistory(MainActivity.ABOUT_URL);
        shadowOf(webView()).pushEntryToHistory(MainActivity.CONTACTS_URL);
        activity.onBackPressed();
        // The drawer-opened about screen also spends back on history first, then goes home and
        // restores the menu icon.
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(R.drawable.ic_menu, menuIcon());
    }

    @Test
    public void backKeyOnHomeClosesOpenDrawerFirst() {
        clickMenu();
        settleDrawer();
        activity.onBackPressed();
        // The drawer needs frames again to finish closing before its state is read.
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }
}
