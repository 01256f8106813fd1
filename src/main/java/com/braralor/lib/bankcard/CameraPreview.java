/*
 * Binds a camera opened elsewhere to this SurfaceView. Each time the surface is created or
 * changes, the camera gets this holder as its display, the stored callback, and a preview start.
 * surfaceDestroyed does nothing and the camera is never released here, so the owner must clear the
 * frame callback, detach this view and release the camera, as LivenessDetectionMainActivity does
 * in onPause.
 */
package com.braralor.lib.bankcard;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview once its surface exists, with the preview callback set here, and
 * restarts the preview when the surface changes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private final Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    /**
     * The callback is passed to the camera only when the preview (re)starts, so one set after the
     * surface exists takes effect at the next surfaceChanged.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null)
            return;
        mCamera.stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview: Cannot show preview", e);
        }
    }
}
