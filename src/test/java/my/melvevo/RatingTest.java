/*
 * Checks the rating prompt shown on leaving home by the back key, using the exit count, rated
 * flag, star sum and version stored in MainActivity's shared preferences. Exits are counted and
 * simply finish until the sixth; from then a rating dialog appears unless the app was already
 * rated. High ratings open the store, falling back to the web store page when no app takes the
 * market link; low ratings ask for written feedback; the negative button finishes without marking
 * the app rated.
 */
package my.melvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RatingTest extends AppTestCase {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    // leaves the home screen by the back key after the given number of earlier exits
    private void exitAfter(int exits) {
        // commit() writes synchronously, so the count is stored before the activity can read it.
        prefs().edit().putInt(MainActivity.APP_PREFERENCES_RUN, exits).commit();
        launch(launcherIntent());
        activity.onBackPressed();
        // Idling runs any work queued by the back press before the caller checks dialogs or
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog shownDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rate(int stars) {
        exitAfter(5);
        AlertDialog dialog = shownDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(stars);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private void assertRated(int stars) {
        assertTrue(prefs().getBoolean(MainActivity.APP_PREFERENCES_RAIT, false));
        assertEquals(stars, prefs().getInt(MainActivity.APP_PREFERENCES_SUMSTARS, 0));
        assertEquals(8, prefs().getInt(MainActivity.APP_PREFERENCES_VERSION, 0));
    }

    @Test
    public void exitsFinishAndCountUntilTheSixthShowsRatingDialog() {
        // With 4 earlier exits the count becomes 5 and the activity finishes with no dialog; with
        // 5 it becomes 6 and the dialog shows instead of finishing.
        exitAfter(4);
        assertTrue(activity.isFinishing());
        assertEquals(5, prefs().getInt(MainActivity.APP_PREFERENCES_RUN, 0));
        assertNull(ShadowDialog.getLatestDialog());

        exitAfter(5);
        assertFalse(activity.isFinishing());
        AlertDialog dialog = shownDialog();
        assertEquals("Оцените приложение", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.ratingbar));
        assertEquals("Оценить", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Позже", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(6, prefs().getInt(MainActivity.APP_PREFERENCES_RUN, 0));

        // A much larger count still keeps the activity open, so the prompt is not tied to the
        // sixth exit alone.
        exitAfter(50);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void highRatingOpensStore() {
        rate(5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=my.melvevo"), store.getData());
        assertRated(5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void highRatingOpensStorePageWithoutStoreApp() {
        // Only an https viewer is installed and activity checks are on, so the market link has no
        // taker and the web store page is started instead.
        installViewer(new ComponentName("com.example.browser", "com.example.browser.Browser"), "https");

        rate(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=my.melvevo"), store.getData());
        assertRated(4);
    }

    @Test
    public void lowRatingAsksForFeedback() {
        rate(2);
        assertRated(2);
        assertFalse(activity.isFinishing());
        // A rating of 2 is stored like a high one but opens a feedback dialog with a text field
        // instead of the store.
        AlertDialog feedback = shownDialog();
        assertNotNull(feedback.findViewById(R.id.edittext));
        press(feedback, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Спасибо за вашу оценку и отзыв!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterFinishesAndRatedAppExitsAtOnce() {
        exitAfter(5);
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean(MainActivity.APP_PREFERENCES_RAIT, false));

        // Marking the app rated with version value 8 makes the sixth exit finish at once;
        // ShadowDialog.reset() clears the earlier dialog so the null check sees only new ones.
        prefs().edit().putBoolean(MainActivity.APP_PREFERENCES_RAIT, true).putInt(MainActivity.APP_PREFERENCES_VERSION, 8).commit();
        ShadowDialog.reset();
        exitAfter(5);
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
