/*
 * Follows MainActivity's launch-time permission sequence: location is asked first with code 5235
 * and, once granted, the camera with code 234. Robolectric shows no system dialog, so tests answer
 * by calling onRequestPermissionsResult directly. They then check the next request, the rationale
 * dialog that asks again, and the dialog that opens the app's settings.
 */
package com.velrevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionTest extends AppTest {
    private static final String LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String CAMERA = "android.permission.CAMERA";

    private void assertLastRequest(String permission, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        assertEquals(requestCode, request.requestCode);
    }

    /**
     * A grant must also reach the shadow application, because later checkSelfPermission calls read
     * that state, not the result array.
     */
    private void answer(int requestCode, String permission, boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Drains the main looper so any dialog or request made in response is visible to the
        // assertions.
        idle();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void grantedLocationLeadsToCameraRequest() {
        launch();
        assertLastRequest(LOCATION, 5235);
        answer(5235, LOCATION, true);
        assertLastRequest(CAMERA, 234);

        // On a fresh launch with location already granted, the sequence starts at the camera
        // request.
        activity.finish();
        launch();
        assertLastRequest(CAMERA, 234);
    }

    @Test
    public void explainableDenialShowsRationaleThatAsksAgain() {
        shadowOf(app).grantPermissions(LOCATION);
        launch();
        // Set after launch but before the denial is answered, so the denial counts as one that may
        // be explained and the rationale dialog appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answer(234, CAMERA, false);

        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(message(dialog).contains("Camera permission is needed to upload picture."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Proves a new request was made, rather than the launch-time request still being the last
        // one.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertLastRequest(CAMERA, 234);
    }

    @Test
    public void permanentDenialOpensAppSettingsAndChecksAgainOnReturn() {
        launch();
        // No rationale flag is set for location, so this denial leads to the settings dialog.
        answer(5235, LOCATION, false);

        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(message(dialog).contains("Location permission was denied and is needed to fetch current location."));
        // Discards earlier started activities, so the next one read is the settings screen.
        dropStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Uri.fromParts("package", name, null) in showSettingsDialog yields the same value as
        // package:<name>.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.intent.getData());
        assertEquals(5235, settings.requestCode);

        shadowOf(app).grantPermissions(LOCATION);
        // The result code here is RESULT_CANCELED, yet with location now granted the camera
        // request follows; only the request code routes this result.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        assertLastRequest(CAMERA, 234);
    }
}
