/*
 * Base for the Robolectric activity tests: launch() builds MainActivity through its whole startup
 * and keeps it in activity, and the helpers then read the fragment in content_main, its web view
 * and title, and the menu button's icon, or drive taps on home buttons, the menu button and drawer
 * items. Subclasses must call launch() before any other helper, since all of them go through
 * activity.
 */
package my.melvevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected MainActivity activity;

    // starts the app as the launcher does, or with the given link
    protected void launch(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and first fragment exist on return.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // installs an app whose activity views links of the scheme; intents that no app takes then fail as on a device
    protected static void installViewer(ComponentName activity, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // Both the activity and its filter are registered so that view intents of that scheme
        // resolve to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    protected Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("my.melvevo");
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    protected WebView webView() {
        return screen().getView().findViewById(R.id.web_view);
    }

    protected void assertWebScreen(String url, int title) {
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(activity.getString(title), ((TextView) screen().getView().findViewById(R.id.title)).getText().toString());
    }

    protected int menuIcon() {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so tests
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.menu)).getDrawable()).getCreatedFromResId();
    }

    // the menu button, through the layout's android:onClick
    protected void clickMenu() {
        activity.findViewById(R.id.menu).performClick();
    }

    protected void clickHome(int button) {
        screen().getView().findViewById(button).performClick();
    }

    protected void pickInDrawer(int item) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Flag 0 runs the item's selection as a tap would; the drawer is then settled so its open
        // state can be checked.
        menu.performIdentifierAction(item, 0);
        settleDrawer();
    }

    // the drawer slides on draw frames, which Robolectric does not run by itself
    protected void settleDrawer() {
        // Fifty 20 ms steps advance one second of main-looper time, with computeScroll after each
        // to move the drawer's slide on.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer().computeScroll();
        }
    }

    protected DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

}
