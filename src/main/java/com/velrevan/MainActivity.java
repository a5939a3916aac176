/*
 * Hosts a web view that shows a configurable portal URL and adds the device's Android ID as a
 * DeviceID parameter to the URLs it loads. onCreate sets up the web view clients and loads the
 * saved URL, or loads the default and asks for a URL when none is saved. It then starts the
 * location-then-camera permission chain and builds the biometric prompt. Menu items open the URL
 * dialog, a QR scanner dialog whose scanned web link is loaded, or the biometric prompt; a
 * successful prompt loads a trusted-device variant of the URL. The package's helper classes share
 * the pending upload callback, photo file, scanner view and request codes through the static
 * accessors and setters.
 */
package com.velrevan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aghrm.R;
import com.velrevan.util.ConnectivityChecker;
import com.velrevan.util.DialogHelper;
import com.velrevan.util.PermissionHelper;
import com.velrevan.util.SharedPrefs;
import com.velrevan.util.SnackbarHelper;
import com.velrevan.util.biometric.BiometricCallback;
import com.velrevan.util.biometric.BiometricPromptHelper;

import java.io.File;
import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class MainActivity extends AppCompatActivity implements BiometricCallback {

    /**
     * These three codes tell the camera-capture result and the two permission flows apart in
     * onActivityResult and onRequestPermissionsResult, so they must stay distinct from each other.
     */
    private final int fileChooserRequestCode = 145;
    private final int locationRequestCode = 5235;
    private final int cameraRequestCode = 234;
    /**
     * Loaded, and offered in the URL dialog, whenever the saved URL is empty.
     */
    private final String defaultUrl = "https://www.hrportal.example/demo/eng/mobile/login.asp";
    /**
     * Set by AppWebChromeClient before the camera starts; photoFile, built from this path, is what
     * onActivityResult turns into the upload URI.
     */
    private String photoPath = "";
    private String scannedUrl = "";
    private File photoFile;
    /**
     * True only between a back press at the start of the web history and the reset task 1500 ms
     * later; a second press in that window exits.
     */
    private boolean backPressed;
    /**
     * The page's pending upload callback, or null when no upload waits; it is answered once with a
     * URI array or null and then cleared.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    private ZXingScannerView scannerView;
    private AlertDialog qrScannerDialog;
    private BiometricPromptHelper biometricPrompt;

    /**
     * A single handler instance serves the first scan and every resumed preview.
     */
    private final ZXingScannerView.ResultHandler scanResultHandler = new QrResultHandler(this);
    private int cameraId = -1;
    /**
     * Created lazily by findViewCached and maps view ids to views found in the content layout.
     */
    private HashMap viewCache;

    // Accessors used by the listener classes of this package.
    public static final int getFileChooserRequestCode(MainActivity activity) {
        return activity.fileChooserRequestCode;
    }

    public static final void setFileChooserCallback(MainActivity activity, ValueCallback callback) {
        activity.fileChooserCallback = callback;
    }

    public static final void setScannerView(MainActivity activity, ZXingScannerView scannerView) {
        activity.scannerView = scannerView;
    }

    public static final void loadUrl(MainActivity activity, String url) {
        activity.loadUrl(url);
    }

    public static final ZXingScannerView getScannerView(MainActivity activity) {
        return activity.scannerView;
    }

    public static final ValueCallback getFileChooserCallback(MainActivity activity) {
        return activity.fileChooserCallback;
    }

    public static final int getCameraRequestCode(MainActivity activity) {
        return activity.cameraRequestCode;
    }

    public static final int getLocationRequestCode(MainActivity activity) {
        return activity.locationRequestCode;
    }

    /**
     * Lets QrResultHandler resume the preview after it rejects a scan.
     */
    public static final void restartScanner(MainActivity activity) {
        activity.resumeScanner();
    }

    public final void setPhotoFile(File file) {
        this.photoFile = file;
    }

    public final void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    public final void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public final void setScannedUrl(String scannedUrl) {
        this.scannedUrl = scannedUrl;
    }

    public final File getPhotoFile() {
        return photoFile;
    }

    public final String getPhotoPath() {
        return photoPath;
    }

    public final AlertDialog getQrScannerDialog() {
        return qrScannerDialog;
    }

    public final String getScannedUrl() {
        return scannedUrl;
    }

    /**
     * The camera starts as soon as the view is added, so scanning runs while the dialog is open;
     * ScannerDismissListener, onPause and onDestroy are the places that stop it.
     */
    private final void initScanner(ViewGroup viewGroup) {
        scannerView = new ZXingScannerView(this);
        viewGroup.addView(scannerView);

        scannerView.startCamera(cameraId);
        scannerView.setAutoFocus(true);

        scannerView.setResultHandler(scanResultHandler);
    }

    private final void loadUrl(String str) {
        if (!str.contains("?DeviceID=")) {
            str = str + (str.contains("?") ? "&" : "?") + "DeviceID=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        Log.i("MainActivity", "loadUrl : " + str + " ");
        ((WebView) findViewCached(ViewIds.mWebview)).loadUrl(str);
    }

    /**
     * Nothing happens until onCreate has built the prompt; outcomes return through this activity's
     * BiometricCallback methods.
     */
    private final void showBiometricPrompt() {
        BiometricPromptHelper biometricPromptHelper = biometricPrompt;

        if (biometricPromptHelper == null) {
            return;
        }

        biometricPromptHelper.authenticate(this);
    }

    /**
     * Reached after a scan that is not a web link, so the preview keeps looking for another code.
     */
    private final void resumeScanner() {
        if (scannerView != null) {
            scannerView.resumeCameraPreview(scanResultHandler);
        }
    }

    /**
     * The edit field is pre-filled with the saved URL, or with the default when nothing is saved;
     * saving is left to UrlDialogClickListener.
     */
    private final void showUrlDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_edit_url, null);

        if (SharedPrefs.instance.getUrl(this).length() == 0) {
            ((EditText) inflate.findViewById(ViewIds.edtUrl)).setText(defaultUrl);
        } else {
            ((EditText) inflate.findViewById(ViewIds.edtUrl)).setText(SharedPrefs.instance.getUrl(this));
        }

        AlertDialog dialog = DialogHelper.instance.createDialog(this, inflate);
        // Not cancelable by back or an outside touch, so the dialog closes only through its two
        // buttons.
        dialog.setCancelable(false);
        dialog.setTitle("Enter URL");
        ((TextView) inflate.findViewById(ViewIds.btnCancel)).setOnClickListener(new DismissOnClickListener(dialog));
        ((TextView) inflate.findViewById(ViewIds.btnSetURL)).setOnClickListener(new UrlDialogClickListener(this, inflate, dialog));
        dialog.show();
    }

    /**
     * Only one scanner dialog is kept: one still showing is dismissed before a new view and camera
     * are created.
     */
    private final void showQrScannerDialog() {
        if (qrScannerDialog != null && qrScannerDialog.isShowing()) {
            qrScannerDialog.dismiss();
        }
        View qrScannerView = LayoutInflater.from(this).inflate(R.layout.dialog_qr_scanner, null);
        initScanner(qrScannerView.findViewById(ViewIds.frameQrScanner));
        qrScannerDialog = DialogHelper.instance.createDialog(this, qrScannerView);
        // On dismissal the camera is stopped and scannerView is cleared.
        qrScannerDialog.setOnDismissListener(new ScannerDismissListener(this));
        qrScannerDialog.show();
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewCached(ViewIds.toolbar));

        // Being offline only shows a message; the URL below is still loaded.
        if (!ConnectivityChecker.INSTANCE.isNetworkAvailable(this)) {
            SnackbarHelper.INSTANCE.showSnackbar(this, getWindow().getDecorView(), "No internet connection...");
        }
        WebView webView = (WebView) findViewCached(ViewIds.mWebview);
        // Both clients and the settings are applied before any URL loads, so the first page
        // already has JavaScript, location and camera uploads.
        webView.setWebViewClient(new AppWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new AppWebChromeClient(this));

        // A fresh start loads a URL; after recreation the bundle holds the web view's saved
        // history, which is restored instead.
        if (bundle == null) {

            if (SharedPrefs.instance.getUrl(this).length() == 0) {
                loadUrl(defaultUrl);
                // With nothing saved, the default page loads while the URL dialog sits on top so
                // the user can enter another URL.
                showUrlDialog();
            } else {
                loadUrl(SharedPrefs.instance.getUrl(this));
            }
        } else {
            ((WebView) findViewCached(ViewIds.mWebview)).restoreState(bundle);
        }

        // The camera request is made at once only when requestPermission returns true; otherwise
        // the location listeners start it after location is granted.
        if (PermissionHelper.INSTANCE.requestPermission(this, locationRequestCode, "android.permission.ACCESS_FINE_LOCATION")) {
            PermissionHelper.INSTANCE.requestPermission(this, cameraRequestCode, "android.permission.CAMERA");
        }

        BiometricPromptHelper.BiometricPromptBuilder biometricPromptBuilder = new BiometricPromptHelper.BiometricPromptBuilder(this);

        biometricPromptBuilder.setTitle(getString(R.string.biometric_title));
        biometricPromptBuilder.setSubtitle(getString(R.string.biometric_subtitle));
        biometricPromptBuilder.setDescription(getString(R.string.biometric_description));
        biometricPromptBuilder.setNegativeButtonText(getString(R.string.biometric_negative_button_text));
        // This must be built here, since showBiometricPrompt does nothing while biometricPrompt is
        // null.
        biometricPrompt = biometricPromptBuilder.build();
    }

    @Override
    protected final void onActivityResult(int i, int i2, Intent intent) {
        // i is the request code and i2 the result code.
        if (i == fileChooserRequestCode) {

            // A result with no waiting callback, for example after a failed launch cleared it, is
            // ignored.
            if (fileChooserCallback == null) {
                return;
            }

            // A cancelled or failed capture sends null, which ends the page's upload; RESULT_OK
            // shares the photo file as one content URI under the same authority used at launch.
            Uri[] uriArr = null;
            if (i2 == RESULT_OK) {
                uriArr = new Uri[1];
                Uri uriForFile = FileProvider.getUriForFile(this, getString(R.string.fileProviderAuthority), photoFile);
                uriArr[0] = uriForFile;
            }
            fileChooserCallback.onReceiveValue(uriArr);
            // Cleared so that the next upload does not find a callback that has already been
            // answered.
            fileChooserCallback = null;

        } else {
            // Other codes re-check a permission when the user comes back from a screen opened for
            // that permission; unknown codes are ignored.
            PermissionHelper.PermissionCallback permission;
            String str;

            if (i == locationRequestCode) {
                permission = new LocationPermissionListener(this);
                str = "android.permission.ACCESS_FINE_LOCATION";
            } else if (i == cameraRequestCode) {
                permission = new CameraPermissionListener(this);
                str = "android.permission.CAMERA";
            } else {
                return;
            }
            PermissionHelper.INSTANCE.checkPermission(this, str, permission);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back walks the web history first; only at its start does the two-press exit apply.
        if (((WebView) findViewCached(ViewIds.mWebview)).canGoBack()) {
            ((WebView) findViewCached(ViewIds.mWebview)).goBack();
        } else {
            if (backPressed) {
                finish();
                super.onBackPressed();
                return;
            }
            backPressed = true;
            Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
            // After 1500 ms the flag is cleared, so a slower second press only shows the hint
            // again.
            new Handler().postDelayed(new BackPressResetTask(this), 1500);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // Releases the camera if a scanner view is still set, that is, if its dialog was never
        // dismissed.
        if (scannerView != null) {
            scannerView.stopCamera();
            scannerView.stopCameraPreview();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menuBiomatricDetection:
                showBiometricPrompt();
                break;
            case R.id.menuFaceDetection:
                Toast.makeText(this, "Face Scanner", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menuqrscanner:
                showQrScannerDialog();
                break;
            case R.id.menuUrl:
                showUrlDialog();
                break;
            default:
                break;
        }
        // Every item also goes on to the default handling, and its result is what is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No scanner view means no camera to stop.
        if (scannerView == null) {
            return;
        }
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        PermissionHelper.PermissionCallback permission;
        String str;

        super.onRequestPermissionsResult(i, strArr, iArr);

        if (i == locationRequestCode) {
            permission = new LocationRequestPermissionListener(this);
            str = "android.permission.ACCESS_FINE_LOCATION";
        } else if (i == cameraRequestCode) {
            permission = new CameraRequestPermissionListener(this);
            str = "android.permission.CAMERA";
        } else {
            return;
        }
        PermissionHelper.INSTANCE.checkPermission(this, str, permission);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        ((WebView) findViewCached(ViewIds.mWebview)).restoreState(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ((WebView) findViewCached(ViewIds.mWebview)).saveState(bundle);
    }

    /**
     * Each id is looked up once and then served from the map; an id that finds no view stores
     * null, so it is looked up again on the next call.
     */
    public View findViewCached(int i) {

        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(Integer.valueOf(i));

        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onBiometricAuthenticationInternalError(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int i, CharSequence charSequence) {
        Toast.makeText(getApplicationContext(), charSequence, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationError(int i, CharSequence charSequence) {
        Toast.makeText(getApplicationContext(), charSequence, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSuccessful() {
        String url = SharedPrefs.instance.getUrl(this);
        if (url.length() == 0) {
            url = defaultUrl;
        }

        if (url.contains("/login.asp")) {
            url = url.replace("/login.asp", "/AGAuth_TrustedDevice.asp");
        }

        loadUrl(url);
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_success), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_failure), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSdkVersionNotSupported() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationCancelled() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_cancelled), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
    }
}
