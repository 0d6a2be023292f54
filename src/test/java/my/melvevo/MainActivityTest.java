package my.melvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("my.melvevo");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private WebView webView() {
        return screen().getView().findViewById(R.id.web_view);
    }

    private void assertWebScreen(String url, int title) {
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(activity.getString(title), ((TextView) screen().getView().findViewById(R.id.title)).getText().toString());
    }

    private int menuIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.menu)).getDrawable()).getCreatedFromResId();
    }

    private void clickHome(int button) {
        screen().getView().findViewById(button).performClick();
    }

    private void pickInDrawer(int item) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(item, 0);
        settleDrawer();
    }

    // the drawer slides on draw frames, which Robolectric does not run by itself
    private void settleDrawer() {
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer().computeScroll();
        }
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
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
        int[][] pages = {{R.id.find_tours, R.string.find_tours}, {R.id.hot_tours, R.string.hot_tours},
                {R.id.all_operators, R.string.fing_by_all_operators}, {R.id.tour_day, R.string.tour_day}};
        String[] urls = {MainActivity.FIND_TOURS_URL, MainActivity.HOT_TOURS_URL,
                MainActivity.FIND_BY_ALL_OPERATORS_URL, MainActivity.TOUR_DAY_URL};
        for (int i = 0; i < pages.length; i++) {
            clickHome(pages[i][0]);
            assertWebScreen(urls[i], pages[i][1]);
            assertEquals(R.drawable.ic_menu, menuIcon());
            activity.onBackPressed();
            assertTrue(screen() instanceof HomeFragment);
        }
        clickHome(R.id.video);
        assertWebScreen(MainActivity.VIDEO_URL, R.string.video);
        assertEquals(R.drawable.ic_back, menuIcon());
        activity.onBackPressed();

        clickHome(R.id.call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void drawerOpensAndItsItemsOpenScreens() {
        activity.onClickMenu(activity.findViewById(R.id.menu));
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
        activity.onClickMenu(activity.findViewById(R.id.menu));
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(R.drawable.ic_menu, menuIcon());
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backKeyStepsThroughWebHistoryThenHome() {
        clickHome(R.id.find_tours);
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
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(R.drawable.ic_menu, menuIcon());
    }

    @Test
    public void backKeyOnHomeClosesOpenDrawerFirst() {
        activity.onClickMenu(activity.findViewById(R.id.menu));
        settleDrawer();
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }
}
