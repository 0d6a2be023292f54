/*
 * Checks how MainActivity turns an incoming link into a screen: site paths under tours.example
 * pick a fixed page url, other site pages are loaded as given or rewritten, a query that begins
 * with referrer is dropped, links to other hosts leave the home screen, and a Firebase dynamic
 * link in the launch intent opens its deep link's screen.
 */
package my.melvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeepLinkTest extends AppTestCase {

    // opens the app from a link, as the system hands it to the activity that its manifest names
    private void open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving first proves the manifest routes a browsable view of this link to MainActivity
        // before the launch.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        launch(view);
    }

    private void assertOpens(String link, String url) {
        open(link);
        // The link is the failure message, so a failing case in the runs of asserts names itself.
        assertEquals(link, url, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void siteLinksOpenTheirScreens() {
        assertOpens("https://tours.example/dp/search", MainActivity.FIND_TOURS_URL);
        assertOpens("https://tours.example/dp/hot-tours", MainActivity.HOT_TOURS_URL);
        assertOpens("http://tours.example/dp/hot", MainActivity.HOT_TOURS_URL);
        // dp/hotel maps to the all-operators page, unlike dp/hot and dp/hot-tours, so the path is
        // not matched by its hot prefix alone.
        assertOpens("https://tours.example/dp/hotel", MainActivity.FIND_BY_ALL_OPERATORS_URL);
        assertOpens("https://search.tours.example/tours?country=2", "https://search.tours.example/tours?country=2");
        open("https://tours.example/dp/home");
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void podborTuraOpensTheSearchPage() {
        assertOpens("https://tours.example/podbor-tura?country=2", "https://tours.example/search.html?country=2");
    }

    @Test
    public void linkToAnotherHostStaysHome() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tours.example.org/podbor-tura")));
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void referrerTailIsCutBeforeTheFirstReferrer() {
        assertOpens("https://tours.example/dp/hot?referrer", MainActivity.HOT_TOURS_URL);
        // The whole query goes, including the second referrer, while the podbor-tura path is still
        // rewritten to search.html.
        assertOpens("https://tours.example/podbor-tura?referrer=a&referrer=b", "https://tours.example/search.html");
    }

    @Test
    public void firebaseDynamicLinkOpensItsScreen() {
        Intent intent = launcherIntent();
        DynamicLinkData link = new DynamicLinkData("https://links.tours.example/hot",
                "https://tours.example/dp/hot-tours", 0, 0L, null, null);
        // Puts the link data in the extra that Firebase Dynamic Links reads from the intent.
        SafeParcelableSerializer.serializeToIntentExtra(link, intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        launch(intent);
        // Idling runs the queued callbacks, letting the link lookup finish before the web view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.HOT_TOURS_URL, shadowOf(webView()).getLastLoadedUrl());
    }
}
