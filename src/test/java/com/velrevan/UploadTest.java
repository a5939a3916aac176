/*
 * Tests the WebView's file-upload and geolocation hooks by calling MainActivity's WebChromeClient
 * directly with recording callbacks. onShowFileChooser is expected to answer any callback still
 * waiting with null, start the camera for result with code 145, and pass a FileProvider content
 * URI for a new IMG_<digits>.jpg in the cache. On return the page gets that URI, or null if
 * capture was cancelled. The geolocation prompt must answer only after a button is clicked and
 * never retain the choice.
 */
package com.velrevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class UploadTest extends AppTest {

    /** A page's file input: records what it is handed. */
    private static final class PageCallback implements ValueCallback<Uri[]> {
        /**
         * One entry per call, so a size of 1 proves the callback was answered exactly once.
         */
        final List<Uri[]> values = new ArrayList<>();

        @Override
        public void onReceiveValue(Uri[] value) {
            values.add(value);
        }
    }

    private WebChromeClient chromeClient() {
        // FileProvider keeps the cache dir of the first test that used it; each test has its own.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        launch();
        return webView().getWebChromeClient();
    }

    @Test
    public void photoFromCameraGoesToThePage() {
        WebChromeClient client = chromeClient();
        PageCallback pending = new PageCallback();
        PageCallback page = new PageCallback();
        // A second chooser while the first still waits must answer the first with null and keep
        // only the new callback.
        assertTrue(client.onShowFileChooser(null, pending, null));
        assertTrue(client.onShowFileChooser(null, page, null));
        assertEquals(1, pending.values.size());
        assertNull(pending.values.get(0));

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(145, capture.requestCode);
        // The camera app writes to this content URI; the file behind it is the activity's photo
        // file under the cache directory.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.app.aghrm.fileprovider", output.getAuthority());
        assertTrue(output.getLastPathSegment().matches("IMG_\\d+\\.jpg"));
        assertTrue(activity.getPhotoFile().getPath().startsWith(app.getCacheDir() + "/AndroidExampleFolder/IMG_"));

        // RESULT_OK with an empty data intent still delivers the output URI, since the photo went
        // to the URI given in EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{output}, page.values.get(0));

        PageCallback cancelled = new PageCallback();
        assertTrue(client.onShowFileChooser(null, cancelled, null));
        capture = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled capture answers the page with null and clears the activity's pending
        // callback.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, cancelled.values.size());
        assertNull(cancelled.values.get(0));
        assertNull(MainActivity.getFileChooserCallback(activity));
        // The earlier page's callback receives nothing from this second round.
        assertEquals(1, page.values.size());
    }

    @Test
    public void noCameraAppToastsError() {
        WebChromeClient client = chromeClient();
        // checkActivities(true) makes starting an intent with no matching activity fail, as on a
        // device without a camera app. onShowFileChooser must then return false, show a toast and
        // keep no callback.
        shadowOf(app).checkActivities(true);
        assertFalse(client.onShowFileChooser(null, new PageCallback(), null));
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.getFileChooserCallback(activity));
    }

    @Test
    public void pageGeolocationIsAskedThenGrantedNotRetained() {
        final List<Object> invoked = new ArrayList<>();
        WebChromeClient client = chromeClient();
        // One round per button, positive first and then negative, each on a fresh prompt.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < buttons.length; i++) {
            client.onGeolocationPermissionsShowPrompt("https://portal.example",
                    (origin, allow, retain) -> {
                        invoked.add(origin);
                        invoked.add(allow);
                        invoked.add(retain);
                    });
            idle();
            AlertDialog prompt = (AlertDialog) latestDialog();
            // Each answered round records three values, so before the click in round i there are
            // exactly 3*i.
            assertEquals("no answer before the user's", 3 * i, invoked.size());
            assertEquals("https://portal.example wants to use your location.",
                    ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            prompt.getButton(buttons[i]).performClick();
            idle();
        }
        // The positive round gives origin, allow true, retain false; the negative round gives
        // origin, false, false.
        assertEquals(Arrays.asList("https://portal.example", true, false, "https://portal.example", false, false),
                invoked);
    }
}
