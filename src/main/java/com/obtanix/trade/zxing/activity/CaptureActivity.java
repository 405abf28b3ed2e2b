/*
 * Scans a QR code from the live camera preview and returns its text. The camera opens only once
 * the preview surface is known and the camera permission is granted. Each path that can complete
 * these conditions (the first surface size report, a resume, a permission result) tries
 * openCamera, which ignores repeat calls. Every preview frame is decoded in the callback; the
 * first hit closes the camera, sets RESULT_OK with the text under "scan_result" and finishes,
 * while a refused permission finishes with no result. onPause always releases the camera.
 */
package com.obtanix.trade.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * 扫描二维码：从相机预览帧中识别二维码，识别到后把内容放在"scan_result"里返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;

    /**
     * One reader serves every frame and is reset after each attempt, so nothing carries over from
     * one frame to the next.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder surfaceHolder; // set while the preview surface exists

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        // Without the permission the surface callbacks still run; onRequestPermissionsResult then
        // either opens the camera or ends the screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When only paused, the surface stays and no surface callback comes again.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, so a paused screen gets no more frames.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as happens when the request is cancelled, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (surfaceHolder != null) {
                openCamera();
            }
        } else {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    // The preview starts on the first size report, which always follows the surface's creation.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceHolder == null) {
            surfaceHolder = holder;
            openCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the holder is cleared here; the camera itself is closed in onPause.
        surfaceHolder = null;
    }

    private void openCamera() {
        if (camera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Camera.open() with no argument opens the first back-facing camera.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The screen is portrait, the camera sensor landscape.
        camera.setDisplayOrientation(90);
        // Keep focusing by itself where the camera can (Robolectric's camera lists no focus modes).
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first, so no more frames reach onPreviewFrame once the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 每一帧（默认NV21格式）取亮度部分解码，QR码不分方向，帧不用旋转
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame size comes from the camera's current parameters; no preview size is set here,
        // so the default size is used.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame, only the first width*height bytes (the Y plane) are
        // read as luminance, and false means no horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera is closed before finish so that later frames are not decoded again.
            closeCamera();
            Intent intent = new Intent();
            intent.putExtra("scan_result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }
}
