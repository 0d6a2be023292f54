/*
 * Checks the phone and messenger actions: with CALL_PHONE granted a call intent starts at once;
 * without it the app requests the permission under CALL_PERMISSION_REQUEST and calls only once the
 * result grants it. Telegram opens its channel in the installed app, and when no app takes the
 * Viber intent an info dialog is shown. Each test starts from the launcher.
 */
package my.melvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CallsTest extends AppTestCase {

    private static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};

    @Before
    public void start() {
        launch(launcherIntent());
    }

    private void assertCallStarted() {
        // Takes the oldest started activity not yet read, so the call intent must not have been
        // consumed earlier in the test.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse(MainActivity.PHONE), call.getData());
    }

    @Test
    public void grantedCallStartsAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        pickInDrawer(R.id.nav_call);
        assertCallStarted();
    }

    @Test
    public void callAsksForPermissionAndCallsWhenGranted() {
        clickHome(R.id.call);
        assertEquals(MainActivity.CALL_PERMISSION_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Empties the started-activity queue so the null checks below see only what the permission
        // results start.
        shadowOf(activity).clearNextStartedActivities();

        activity.onRequestPermissionsResult(MainActivity.CALL_PERMISSION_REQUEST, CALL_PHONE,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // after a denial the next tap asks again instead of calling without the permission
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CALL_PHONE[0], true);
        clickHome(R.id.call);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        // The app-level grant comes first so that the stored permission state and the delivered
        // result both say granted.
        activity.onRequestPermissionsResult(MainActivity.CALL_PERMISSION_REQUEST, CALL_PHONE,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertCallStarted();
    }

    @Test
    public void installedTelegramOpensTheChannel() {
        // Registering a tg scheme viewer under Telegram's package lets the channel link resolve;
        // the test then expects the intent pinned to that package.
        installViewer(new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity"), "tg");

        clickHome(R.id.telegram);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.telegram.messenger", view.getPackage());
        assertEquals(Uri.parse("tg://resolve?domain=" + MainActivity.TELEGRAM_CHANNEL), view.getData());
    }

    @Test
    public void missingViberShowsInfoDialog() {
        // an intent that no installed app takes fails as it does on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pickInDrawer(R.id.nav_call_viber);
        // Idling the main looper lets the dialog fragment's transaction commit before it is looked
        // up by its tag, which is the not-installed message itself.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.viber_not_installed));
        AlertDialog dialog = (AlertDialog) info.getDialog();
        assertEquals(activity.getString(R.string.viber_not_installed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
