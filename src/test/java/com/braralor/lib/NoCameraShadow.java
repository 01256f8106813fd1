package com.braralor.lib;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** A device with no camera: Camera.open gives none. */
@Implements(Camera.class)
public class NoCameraShadow extends ShadowCamera {
    @Implementation
    protected static Camera open() {
        return null;
    }
}
