/*
 * Exercises MainActivity's biometric menu item against Robolectric shadows. @Before builds a
 * device that passes every check of BiometricPromptHelper: fingerprint feature, hardware, enrolled
 * fingerprints and USE_BIOMETRIC granted. It also saves a URL, then launches. The checks run only
 * when the menu item is clicked, so a test can make one fail by changing a shadow after launch.
 */
package com.velrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;

import com.app.aghrm.R;
import com.velrevan.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

public class BiometricTest extends AppTest {

    @Before
    public void setUpFingerprint() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setHasEnrolledFingerprints(true);
        shadowOf(app).grantPermissions("android.permission.USE_BIOMETRIC");
        // The success test expects the page of this saved URL to be swapped: login.asp becomes
        // AGAuth_TrustedDevice.asp in the same directory, with DeviceID=dev42 appended.
        SharedPrefs.instance.setUrl(app, "https://portal.example/hr/login.asp");
        launch();
    }

    private ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private BiometricPrompt openPrompt() {
        shadowOf(activity).clickMenuItem(R.id.menuBiomatricDetection);
        // Null when no prompt was shown, which is how a failed pre-check shows up.
        return ShadowBiometricPrompt.getCurrentPrompt();
    }

    @Test
    public void successLoadsTrustedDevicePage() {
        BiometricPrompt prompt = openPrompt();
        assertEquals(activity.getString(R.string.biometric_title), prompt.getTitle());
        assertEquals(activity.getString(R.string.biometric_subtitle), prompt.getSubtitle());
        assertEquals(activity.getString(R.string.biometric_description), prompt.getDescription());
        assertEquals(activity.getString(R.string.biometric_negative_button_text), prompt.getNegativeButtonText());

        // The prompt's callbacks run through the main executor, so idle() is needed before the
        // WebView and toast are checked.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("https://portal.example/hr/AGAuth_TrustedDevice.asp?DeviceID=" + ANDROID_ID,
                webView().getLastLoadedUrl());
        assertEquals(activity.getString(R.string.biometric_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureToasts() {
        openPrompt();
        // One rejected attempt, which the activity answers with the failure toast.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertEquals(activity.getString(R.string.biometric_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noHardwareToastsNotSupported() {
        fingerprints().setIsHardwareDetected(false);
        // Hardware is turned off after launch but before the click, so the first device check
        // fails and no prompt exists.
        assertNull(openPrompt());
        assertEquals(activity.getString(R.string.biometric_error_hardware_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
