/*
 * Gives every test a fixed android_id before any launch. launch() starts MainActivity from the
 * package's launch intent, runs it to the resumed state, drains the main looper and discards the
 * activities it started for itself. Subclasses then inspect the WebView's shadow, the latest
 * dialog and the activity's next started activity. launch() must come first, since activity and
 * controller stay null until then.
 */
package com.velrevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity the way the launcher does, on a device whose android_id is ANDROID_ID. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ANDROID_ID = "dev42";
    static final String DEFAULT_URL = "https://www.hrportal.example/demo/eng/mobile/login.asp";

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // Written in @Before, ahead of launch, so the activity reads this value; tests expect it
        // appended to loaded URLs as DeviceID.
        Settings.Secure.putString(app.getContentResolver(), "android_id", ANDROID_ID);
    }

    MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen when it returns.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        idle();
        // The launch's own permission requests start activities too: tests look at what follows.
        dropStartedActivities();
        return activity;
    }

    void dropStartedActivities() {
        // Each call removes one started-for-result entry; the empty body loops until the queue is
        // empty.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    static void idle() {
        // Runs what is already due on the main looper, not tasks delayed into the future.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowWebView webView() {
        return shadowOf((WebView) activity.findViewById(ViewIds.mWebview));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
