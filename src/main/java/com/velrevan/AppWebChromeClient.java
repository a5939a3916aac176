/*
 * Handles two requests that pages in MainActivity's web view make of the browser: location prompts
 * are answered through an Allow/Deny dialog, and file uploads are served by taking a camera photo.
 * For an upload, it parks the page's callback in the activity and writes a new photo path and file
 * into it. It then starts the capture activity under the file-chooser request code.
 * MainActivity.onActivityResult later turns that photo file into a content URI, answers the same
 * callback with it and clears it, so the activity's callback and photo fields form the shared
 * state between the two classes.
 */
package com.velrevan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.app.aghrm.R;

import java.io.File;

public final class AppWebChromeClient extends WebChromeClient {
    private final MainActivity activity;

    @Override
    public void onGeolocationPermissionsShowPrompt(final String str, final GeolocationPermissions.Callback callback) {
        // The last false in both buttons means the choice is not retained, so the same origin is
        // asked again on its next location request.
        new AlertDialog.Builder(this.activity)
                .setMessage(str + " wants to use your location.")
                .setPositiveButton("Allow", (dialog, which) -> callback.invoke(str, true, false))
                .setNegativeButton("Deny", (dialog, which) -> callback.invoke(str, false, false))
                .show();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        // Only one upload may be pending, so a leftover callback is answered with null, which the
        // page sees as a cancel, before the new one replaces it.
        if (MainActivity.getFileChooserCallback(this.activity) != null) {
            MainActivity.getFileChooserCallback(this.activity).onReceiveValue(null);
            MainActivity.setFileChooserCallback(this.activity, null);
        }

        MainActivity.setFileChooserCallback(this.activity, valueCallback);
        File file = new File(this.activity.getCacheDir(), "AndroidExampleFolder");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name carries the current time in milliseconds, giving IMG_<millis>.jpg under
        // the cache folder, so each upload gets its own file.
        StringBuilder sb2 = new StringBuilder();
        sb2.append(file.toString());
        sb2.append(File.separator);
        sb2.append("IMG_");
        sb2.append(String.valueOf(System.currentTimeMillis()));
        sb2.append(".jpg");
        this.activity.setPhotoPath(sb2.toString());
        this.activity.setPhotoFile(new File(this.activity.getPhotoPath()));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera app writes into this content URI; the authority read from resources must
        // match a configured FileProvider whose paths cover the cache folder, or getUriForFile
        // throws IllegalArgumentException.
        Uri uriForFile = FileProvider.getUriForFile(this.activity, this.activity.getString(R.string.fileProviderAuthority), this.activity.getPhotoFile());

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        intent.setFlags(0);

        try {
            // Returning true tells the web view that the callback will be answered later, from
            // MainActivity.onActivityResult.
            this.activity.startActivityForResult(intent, MainActivity.getFileChooserRequestCode(this.activity));
            return true;
        } catch (ActivityNotFoundException unused) {
            // With no camera app installed, the stored callback is dropped without being answered,
            // and false reports that no chooser was shown.
            MainActivity.setFileChooserCallback(this.activity, null);
            Toast.makeText(this.activity, "ERROR", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    AppWebChromeClient(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }
}
