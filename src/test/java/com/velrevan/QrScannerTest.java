/*
 * Drives MainActivity's QR scanner dialog end to end without a real camera. @Before registers a
 * back-facing camera with ShadowCamera, opens the dialog from the menu and waits until the ZXing
 * scanner view holds its camera. showFrame renders a QR code into a synthetic preview frame and
 * passes it to the view's preview callback, so the activity's result handler runs as if the camera
 * had seen the code. The tests check what a decoded text leads to, and that the camera is released
 * when scanning ends or the activity pauses.
 */
package com.velrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.app.aghrm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class QrScannerTest extends AppTest {
    private Dialog dialog;
    private ZXingScannerView scanner;
    private Camera camera;

    @Before
    public void openScanner() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The scanner is given a back-facing camera at id 0 to open.
        ShadowCamera.addCameraInfo(0, back);
        launch();
        shadowOf(activity).clickMenuItem(R.id.menuqrscanner);
        dialog = latestDialog();
        scanner = (ZXingScannerView) ((FrameLayout) dialog.findViewById(ViewIds.frameQrScanner)).getChildAt(0);
        // The library opens the camera on a thread of its own and hands it back to the main looper.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(scanner, "mCameraWrapper") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Kept so tests can ask the shadow whether this exact camera was released.
        camera = ReflectionHelpers.<CameraWrapper>getField(scanner, "mCameraWrapper").mCamera;
    }

    /** Hands the scanner a camera frame (NV21) that shows a QR code of text inside its framing rectangle. */
    private void showFrame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Clears the cached rectangle so getFramingRectInPreview computes it for this preview
        // size.
        ReflectionHelpers.setField(scanner, "mFramingRectInPreview", null);
        Rect rect = scanner.getFramingRectInPreview(size.width, size.height);
        // The code is square and as large as the rectangle's smaller side, drawn from its top-left
        // corner. For example, a 600×400 rectangle gives a 400×400 code.
        int side = Math.min(rect.width(), rect.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 stores a full-size Y plane followed by interleaved chroma at half the Y size, so it
        // needs width*height*3/2 bytes; 640×480 needs 460800. Filling every byte with 255 gives a
        // white background, and only the Y plane is drawn on.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Each dark module sets luminance 0 at row rect.top+y, column rect.left+x of
                    // the Y plane.
                    frame[(rect.top + y) * size.width + rect.left + x] = 0;
                }
            }
        }
        // Feeds the frame straight to the view's preview callback, as the camera would.
        scanner.onPreviewFrame(frame, camera);
        idle();
    }

    @Test
    public void urlCodeLoadsWithDeviceIdOtherCodesResumeScanning() throws Exception {
        assertTrue(dialog.isShowing());
        assertSame(scanner, MainActivity.getScannerView(activity));

        // Plain text is not taken as a URL: the dialog stays open and a result handler is still
        // set, so scanning has resumed.
        showFrame("Welcome to the portal");
        assertTrue(dialog.isShowing());
        assertNotNull(ReflectionHelpers.getField(scanner, "mResultHandler"));

        // The code's ^ separators come back as &, and DeviceID is appended with &:
        // Company=7^User=3 becomes Company=7&User=3&DeviceID=dev42.
        showFrame("https://portal.example/qr/login.asp?Company=7^User=3");
        assertFalse(dialog.isShowing());
        assertEquals("https://portal.example/qr/login.asp?Company=7&User=3&DeviceID=" + ANDROID_ID,
                webView().getLastLoadedUrl());
        assertTrue(shadowOf(camera).isReleased());
        // The activity drops its scanner reference once the URL is taken.
        assertNull(MainActivity.getScannerView(activity));
    }

    @Test
    public void pausingReleasesCamera() {
        assertFalse(shadowOf(camera).isReleased());
        // Pausing alone, without any scan, must release the camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
