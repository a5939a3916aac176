/*
 * Behaviour tests for MainActivity under Robolectric. Each test sets the stored URL or
 * connectivity before launch(), since the activity reads them while starting. It then acts through
 * menu items, dialog buttons or back presses, and checks the WebView shadow, dialogs, toasts and
 * SharedPrefs. Together they fix the launch URL rule (saved or default address plus
 * ?DeviceID=<android_id>), the URL dialog's validation, back-press timing and WebView state across
 * recreation.
 */
package com.velrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.aghrm.R;
import com.velrevan.util.SharedPrefs;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void firstStartLoadsDefaultUrlAndOpensUrlDialog() {
        launch();
        assertNotNull(activity.getSupportActionBar());
        assertTrue(((WebView) activity.findViewById(ViewIds.mWebview)).getSettings().getJavaScriptEnabled());
        assertTrue(webView().getWebViewClient() instanceof AppWebViewClient);
        assertTrue(webView().getWebChromeClient() instanceof AppWebChromeClient);
        // With nothing saved, the default address is loaded at once, and the URL dialog opens on
        // top, prefilled with the same address without the DeviceID.
        assertEquals(DEFAULT_URL + "?DeviceID=" + ANDROID_ID, webView().getLastLoadedUrl());
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(DEFAULT_URL, ((EditText) dialog.findViewById(ViewIds.edtUrl)).getText().toString());
    }

    @Test
    public void laterStartLoadsSavedUrlWithoutDialog() {
        SharedPrefs.instance.setUrl(app, "https://portal.example/hr/login.asp");
        launch();
        assertEquals("https://portal.example/hr/login.asp?DeviceID=" + ANDROID_ID, webView().getLastLoadedUrl());
        // Once a URL is saved, launch shows no dialog at all.
        assertNull(latestDialog());
    }

    @Test
    public void offlineStartShowsSnackbar() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the activity shows the offline snackbar, found through the
        // support library's snackbar_text id in the decor view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("No internet connection...", text.getText().toString());
    }

    @Test
    public void urlDialogRejectsBlankThenSavesWithSchemeAndLoads() {
        launch();
        Dialog dialog = latestDialog();
        EditText edit = dialog.findViewById(ViewIds.edtUrl);
        // Whitespace only counts as blank: the error goes on the field and the dialog stays open.
        edit.setText("   ");
        dialog.findViewById(ViewIds.btnSetURL).performClick();
        assertEquals("Url can not be blank!", edit.getError().toString());
        assertTrue(dialog.isShowing());

        edit.setText("portal.example/x");
        dialog.findViewById(ViewIds.btnSetURL).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://portal.example/x", SharedPrefs.instance.getUrl(app));
        assertEquals("http://portal.example/x?DeviceID=" + ANDROID_ID, webView().getLastLoadedUrl());
    }

    @Test
    public void urlMenuPrefillsSavedUrlAndCancelOnlyCloses() {
        SharedPrefs.instance.setUrl(app, "https://portal.example/hr/login.asp");
        launch();
        shadowOf(activity).clickMenuItem(R.id.menuUrl);
        Dialog dialog = latestDialog();
        EditText edit = dialog.findViewById(ViewIds.edtUrl);
        assertEquals("https://portal.example/hr/login.asp", edit.getText().toString());
        // Text is typed, but Cancel must leave the saved URL unchanged.
        edit.setText("https://other.example/");
        dialog.findViewById(ViewIds.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://portal.example/hr/login.asp", SharedPrefs.instance.getUrl(app));
    }

    @Test
    public void faceDetectionMenuToasts() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.menuFaceDetection);
        assertEquals("Face Scanner", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInHistoryElseNeedsTwoPressesWithin1500ms() {
        launch();
        // With two history entries, the first back press calls goBack once and does nothing else.
        webView().pushEntryToHistory("https://portal.example/a");
        webView().pushEntryToHistory("https://portal.example/b");
        activity.onBackPressed();
        assertEquals(1, webView().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, a press only shows the toast and arms exit.
        webView().setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 1500 ms the armed state has lapsed, so the next press arms again instead of
        // exiting. The press after it, with no time passing, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationRestoresWebViewState() {
        SharedPrefs.instance.setUrl(app, "https://portal.example/hr/login.asp");
        launch();
        // The pushed entry becomes the current item. After recreate(), the new activity's WebView
        // must come back at that entry.
        webView().pushEntryToHistory("https://portal.example/hr/home.asp");
        controller.recreate();
        // recreate() builds a new activity instance, so the field is refreshed before use.
        activity = controller.get();
        assertEquals("https://portal.example/hr/home.asp",
                ((WebView) activity.findViewById(ViewIds.mWebview)).copyBackForwardList().getCurrentItem().getUrl());
    }
}
