/*
 * Builds the camera, preview and detector afresh on every resume and drops all three on every
 * pause, so each resume/pause pair owns its own set. Frames go from the camera through
 * onPreviewFrame to the detector, which answers through the four listener methods left empty here.
 * onInitializeFail reports both a camera that cannot be opened and a detector that cannot be
 * built.
 */
package com.braralor.lib.liveness.view_controller;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.braralor.lib.bankcard.CameraPreview;
import com.braralor.lib.utils.CameraUtils;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.LivenessDetectorListener;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;
import com.sicily.cktapp.R;

/**
 * Shows the camera preview and starts the liveness detector on each resume, handing it every
 * preview frame. Subclasses start verification from onInitializeSucc and take the outcome from
 * the other callbacks.
 */
public class LivenessDetectionMainActivity extends AppCompatActivity
        implements LivenessDetectorListener, Camera.PreviewCallback {

    private Camera mCamera;
    private CameraPreview mPreview;
    private LivenessDetector mLivenessDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mos_activity_liveness_detection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = CameraUtils.getCameraInstance();
        if (mCamera == null) {
            // Nothing is set up on this path, so mPreview and mLivenessDetector keep whatever
            // onPause left.
            onInitializeFail(new IllegalStateException("Cannot open camera"));
            return;
        }
        mPreview = new CameraPreview(this, mCamera);
        mPreview.setPreviewCallback(this);
        FrameLayout previewLayout = findViewById(R.id.camera_preview_container);
        // Without clearing, each resume after a pause would stack another preview on the old one.
        previewLayout.removeAllViews();
        previewLayout.addView(mPreview);
        try {
            mLivenessDetector = new LivenessDetector(this);
        } catch (RuntimeException e) {
            // The camera is already open and the preview attached here; they stay until onPause
            // releases them.
            onInitializeFail(e);
            return;
        }
        onInitializeSucc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The frame callback is cleared before release so no frame arrives for a released
            // camera. Removing the holder callback stops later surface events on this preview from
            // calling into the released camera. mPreview is non-null here because onResume sets it
            // whenever it keeps a camera.
            mCamera.setPreviewCallback(null);
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mCamera = null;
        }
        if (mLivenessDetector != null) {
            mLivenessDetector.stop();
            mLivenessDetector = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops frames that arrive before the detector is built or after onPause has cleared it.
        if (mLivenessDetector != null)
            mLivenessDetector.doDetection(data);
    }

    public void startVerification() {
        // Needs a live detector: call only after onInitializeSucc and before onPause, since
        // mLivenessDetector is null otherwise.
        mLivenessDetector.startVerification();
    }

    @Override
    public void onInitializeSucc() {
    }

    @Override
    public void onInitializeFail(Throwable e) {
    }

    @Override
    public void onLivenessSuccess(LivenessDetectionFrames frames, OliveappFaceInfo faceInfo) {
    }

    @Override
    public void onLivenessFail(int code, LivenessDetectionFrames failFrame) {
    }
}
