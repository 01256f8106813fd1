package com.braralor.lib.utils;

import android.hardware.Camera;
import android.util.Log;

public class CameraUtils {
    private static final String TAG = "CameraUtils";

    private CameraUtils() {
    }

    /**
     * Opens the first back-facing camera. Returns null when there is none or it cannot be opened.
     */
    public static Camera getCameraInstance() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "getCameraInstance: Cannot open camera", e);
            return null;
        }
    }
}
