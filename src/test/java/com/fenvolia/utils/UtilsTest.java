/*
 * Checks the utility helpers in one place: locale forcing, small AppUtils helpers, notification
 * channels and builders, preference rules for the web address, and image scaling and rotation
 * through FileProvider URIs. Tests that change global state, such as the default time zone, the
 * qualifiers or the static screen field, set it back or clear it before they end. The image test
 * runs with native graphics so real JPEG files are written and read.
 */
package com.fenvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenvolia.R;
import com.fenvolia.notification.NotificationUtils;
import com.fenvolia.ui.noconnection.NoConnectionActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screensTakeTheAppLocale() {
        // The device is set to French, yet setLocale returns a context in English, and a newly
        // created screen is also in English.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals(Locale.ENGLISH, LocaleManager.setLocale(app).getResources().getConfiguration().getLocales().get(0));
        NoConnectionActivity activity = Robolectric.buildActivity(NoConnectionActivity.class).create().get();
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Creating the screen fills the static field, so it is cleared before the next test.
        NoConnectionActivity.noInternetActivity = null;
    }

    @Test
    public void helperCallsDoWhatTheySay() throws Exception {
        // The text "NULL" becomes an empty string. Any other value, such as "x", passes through
        // unchanged.
        assertEquals("", AppUtils.emptyIfNull("NULL"));
        assertEquals("x", AppUtils.emptyIfNull("x"));
        TimeZone zone = TimeZone.getDefault();
        // Singapore is UTC+8, so the offset is 8 × 60 = 480 minutes. The default zone is restored
        // right after the check.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        assertEquals(480, AppUtils.getTimeZoneOffset());
        TimeZone.setDefault(zone);
        NotificationUtils.createNotificationChannel(app);
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        assertNotNull(notificationManager.getNotificationChannel("update"));
        assertNotNull(notificationManager.getNotificationChannel("others"));
        // The default Robolectric network counts as connected.
        assertTrue(AppUtils.isInternetConnected(app));

        // The info dialog is only built here and is not shown.
        Dialog info = AppUtils.createSimpleInfoDialog(app, "Alert", "Message", "OK", null);
        assertFalse(info.isShowing());
        Dialog progress = AppUtils.createDialog(app, "Loading");
        assertEquals("Loading", ((TextView) progress.findViewById(R.id.text)).getText().toString());

        EditText editText = new EditText(app);
        // Text made only of spaces counts as empty, and the field's error is set to
        // validate_empty.
        editText.setText("  ");
        assertFalse(AppUtils.isEditTextNotEmpty(app, editText));
        assertEquals(app.getString(R.string.validate_empty), editText.getError().toString());

        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        // share wraps a send intent in a chooser. The inner intent carries the text and the
        // share_subject string.
        AppUtils.share(activity, "hello");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.share_subject), shared.getStringExtra(Intent.EXTRA_SUBJECT));

        // Only the last path segment is kept, so "a/../b.jpg" gives a file named b.jpg.
        assertEquals("b.jpg", FileUtils.createTempFile("a/../b.jpg").getName());

        // The builder sets OreoNotification.CHANNEL_ID and uses the body as the big text.
        Notification notification = new OreoNotification(app).getOreoNotification("Title", "Body", "data", null, null, R.mipmap.ic_progress).build();
        assertEquals(OreoNotification.CHANNEL_ID, notification.getChannelId());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Turning live mode off removes the stored key_api value.
        SharedPrefUtils.getDefaultSharedPreferences(app).edit().putString("key_api", "v1").apply();
        SharedPrefUtils.setIsLive(app, false);
        assertFalse(SharedPrefUtils.getDefaultSharedPreferences(app).contains("key_api"));
    }

    @Test
    public void webUrlIsTheSavedOneElseFollowsTheLiveFlag() {
        // With no saved address, the live flag chooses between the live and UAT addresses. A saved
        // address takes priority over both.
        assertEquals(AppConstants.URL_LIVE, SharedPrefUtils.getFenvoliaWebUrl(app));
        SharedPrefUtils.setIsLive(app, false);
        assertEquals(AppConstants.URL_UAT, SharedPrefUtils.getFenvoliaWebUrl(app));
        SharedPrefUtils.setFenvoliaWebUrl(app, "https://example.test/app/");
        assertEquals("https://example.test/app/", SharedPrefUtils.getFenvoliaWebUrl(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scaleImageTakesTheStoredWidthAndExifTurnsIt() throws Exception {
        Robolectric.setupContentProvider(FileProvider.class);
        File photo = new File(app.getExternalFilesDir("Fenvolia"), "photo.jpg");
        Uri uri = FileProvider.getUriForFile(app, "com.fenvolia.fileprovider", photo);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A stored width of 400 is what scaleImage scales to.
        SharedPrefUtils.setImageWidth(app, 400);
        // The host's MediaStore hands every image in as 100 x 100, so the height follows the width.
        Bitmap scaled = BitmapFactory.decodeFile(FileUtils.scaleImage(app, uri).getPath());
        assertEquals(400, scaled.getWidth());
        assertEquals(400, scaled.getHeight());
        // Each call writes a new file, so two calls on the same URI return different URIs.
        assertNotEquals(FileUtils.scaleImage(app, uri), FileUtils.scaleImage(app, uri));
        // A content URI with no file name in it still yields a real file.
        Uri unnamed = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(unnamed, new FileInputStream(photo));
        assertTrue(new File(FileUtils.scaleImage(app, unnamed).getPath()).isFile());

        // With no orientation tag the 400 × 300 bitmap keeps its width. With ROTATE_90 in the EXIF
        // data the bitmap is turned, and its width becomes 300.
        assertEquals(400, FileUtils.rotateImageIfRequired(app, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), uri).getWidth());
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(300, FileUtils.rotateImageIfRequired(app, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), uri).getWidth());
    }

    @Test
    public void kotlinApiWrappersCallThrough() {
        assertNotNull(com.google.firebase.MaterialApiCompat.newResourcesLoader());
        // The app theme is set first because TextInputLayout needs one before it can be
        // constructed.
        app.setTheme(R.style.AppTheme);
        TextInputLayout layout = new TextInputLayout(app);
        assertEquals(layout.getAutofillId(), com.google.firebase.MaterialApiCompat.getAutofillId(layout));
    }
}
