/*
 * Checks where the splash screen goes once its timer ends and how it stores notification extras.
 * screenAfterTimer builds one splash from the given intent, requires that nothing starts before 2
 * seconds and that the splash finishes at 2 seconds, and then returns the class name of the
 * started screen. It keeps that screen's intent in next so later checks can read its extras. The
 * routing test runs three splashes in a row, changing one stored flag or the network between them.
 */
package com.fenvolia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenvolia.ui.main.MainActivity;
import com.fenvolia.ui.noconnection.NoConnectionActivity;
import com.fenvolia.ui.splash.SplashActivity;
import com.fenvolia.ui.walkthrough.WalkThroughActivity;
import com.fenvolia.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Intent next;

    private String screenAfterTimer(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // 1900 ms pass with nothing started, then 100 ms more brings the total to 2000 ms, when
        // the next screen must open and the splash must finish.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void launchOpensWalkthroughThenMainOrNoConnection() {
        // With fresh preferences the walkthrough opens. Setting the walkthrough flag leads to main
        // instead, and going offline leads to the no-connection screen with the from-splash extra
        // set to true.
        assertEquals(WalkThroughActivity.class.getName(), screenAfterTimer(null));
        SharedPrefUtils.setSplashCheckForWalkthrough(context, true);
        assertEquals(MainActivity.class.getName(), screenAfterTimer(null));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(NoConnectionActivity.class.getName(), screenAfterTimer(null));
        assertTrue(next.getBooleanExtra(NoConnectionActivity.EXTRA_FROM_SPLASH, false));
    }

    @Test
    public void categoryExtrasAreStoredAsNotificationPayload() throws Exception {
        // Without a category extra no payload is stored, and the stored value stays the empty
        // string.
        screenAfterTimer(new Intent().putExtra("title", "Leave").putExtra("sub_type", "null"));
        assertEquals("", SharedPrefUtils.getNotfDeepLinkPayload(context));

        screenAfterTimer(new Intent().putExtra("category", "leave").putExtra("title", "Leave").putExtra("sub_type", "null"));
        JSONObject payload = new JSONObject(SharedPrefUtils.getNotfDeepLinkPayload(context));
        assertEquals("notf", payload.getString("link_type"));
        assertEquals("leave", payload.getString("category"));
        assertEquals("Leave", payload.getString("title"));
        // A sub_type given as the text "null" is stored as an empty string, and no deep_link key
        // is written.
        assertEquals("", payload.getString("sub_type"));
        assertFalse(payload.has("deep_link"));
    }
}
