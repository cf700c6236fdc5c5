/*
 * Drives the no-connection screen under Robolectric and checks what its buttons and back presses
 * do. The tests cover the retry result for offline and online states, the relaunch of the splash
 * screen when the screen came from the splash, leaving through the close button or a second back
 * press, and a seven-tap switch between live and UAT modes that asks for a key. Each test builds
 * the screen through start and sets the network through the shadowed ConnectivityManager before
 * any click. After each test the static noInternetActivity is cleared.
 */
package com.fenvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.fenvolia.R;
import com.fenvolia.ui.noconnection.NoConnectionActivity;
import com.fenvolia.ui.splash.SplashActivity;
import com.fenvolia.utils.AppConstants;
import com.fenvolia.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the active network the default Robolectric environment reports before any test changes
     * it, so a test can go offline with null and later come back online with this value.
     */
    private final NetworkInfo online = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

    @After
    public void forgetScreen() {
        // The screen is kept in a static field, so it is cleared here and the next test starts
        // without a screen left over from this one.
        NoConnectionActivity.noInternetActivity = null;
    }

    private NoConnectionActivity start(boolean fromSplash) {
        Intent intent = new Intent(context, NoConnectionActivity.class).putExtra(NoConnectionActivity.EXTRA_FROM_SPLASH, fromSplash);
        // setup() moves the activity through create, start and resume, so its views exist and
        // respond to clicks.
        return Robolectric.buildActivity(NoConnectionActivity.class, intent).setup().get();
    }

    private void setNetwork(NetworkInfo networkInfo) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
    }

    @Test
    public void retryClosesOnlyOnceOnline() {
        // With no active network, the retry check reports offline.
        setNetwork(null);
        NoConnectionActivity activity = start(false);
        activity.findViewById(R.id.actNoConnection_btn).performClick();
        // The retry result is only seen after the main looper has moved on one second, so the
        // check runs on a delay rather than inside the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(context.getString(R.string.still_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        setNetwork(online);
        activity.findViewById(R.id.actNoConnection_btn).performClick();
        // Together with the next step this pins the delay at exactly 999 + 1 = 1000 ms: the screen
        // does not finish at 999 ms and does finish at 1000 ms.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        // A screen that did not come from the splash only closes once it is online and starts no
        // other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void retryFromSplashRelaunchesSplash() {
        // No network is set here, so the default online state applies and the retry goes on to the
        // splash.
        NoConnectionActivity activity = start(true);
        activity.findViewById(R.id.actNoConnection_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so that the relaunched splash starts
        // a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
    }

    @Test
    public void closeAndSecondBackWithinTwoSecondsLeave() {
        NoConnectionActivity activity = start(false);
        // The close button finishes the screen at once, with no confirmation step.
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());

        activity = start(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // After 2 seconds the first press no longer counts, so the press that follows only arms
        // the exit again. The press after that comes within the window and leaves.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sevenTapsAskForTheKeyInLiveModeAndSwitchBackAtOnce() {
        NoConnectionActivity activity = start(false);
        View dev = activity.findViewById(R.id.actNoConnection_btnDev);
        // Six taps show no dialog. The seventh tap is the one that opens the key dialog.
        for (int tap = 0; tap < 6; tap++) {
            dev.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        dev.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        EditText key = dialog.findViewById(R.id.edt_key);
        View submit = dialog.findViewById(R.id.bt_submit);
        // Submitting an empty key only shows the enter_something toast.
        submit.performClick();
        assertEquals(context.getString(R.string.enter_something), ShadowToast.getTextOfLatestToast());
        key.setText("not the key");
        submit.performClick();
        assertEquals(context.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast());
        // A wrong key shows wrong_passcode and leaves live mode on.
        assertTrue(SharedPrefUtils.getIsLive(context));
        // The accepted key is the one stored in preferences, so the test does not depend on its
        // value.
        key.setText(SharedPrefUtils.getDevPassword(context));
        submit.performClick();
        // The right key switches the web address to UAT and dismisses the dialog.
        assertEquals(AppConstants.URL_UAT, SharedPrefUtils.getFenvoliaWebUrl(context));
        assertFalse(dialog.isShowing());

        // In UAT mode, seven taps switch straight back to live mode with a toast and ask for no
        // key.
        for (int tap = 0; tap < 7; tap++) {
            dev.performClick();
        }
        assertTrue(SharedPrefUtils.getIsLive(context));
        assertEquals(context.getString(R.string.live_mode_activated), ShadowToast.getTextOfLatestToast());
    }
}
