package com.braralor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.braralor.lib.bankcard.CameraPreview;
import com.sicily.cktapp.R;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Plays the display's part for a screen's preview under Robolectric. */
public final class PreviewHost {
    private PreviewHost() {
    }

    /** Creates the preview's surface and returns the camera that it shows. */
    public static Camera showPreview(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.camera_preview_container);
        CameraPreview preview = (CameraPreview) container.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        return ReflectionHelpers.getField(preview, "mCamera");
    }
}
