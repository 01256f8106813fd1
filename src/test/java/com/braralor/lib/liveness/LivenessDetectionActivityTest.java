/*
 * Tests the liveness screen against the stub LivenessDetector, whose rules decide every outcome.
 * Three frames that each differ from the last pass, ten unchanged ones fail, and no success within
 * ten seconds times out. Each test checks the result code the screen finishes with.
 */
package com.braralor.lib.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;

import com.braralor.lib.NoCameraShadow;
import com.braralor.lib.PreviewHost;
import com.braralor.lib.utils.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LivenessDetectionActivityTest {

    private LivenessDetectionActivity activity;

    private Camera start() {
        activity = Robolectric.buildActivity(LivenessDetectionActivity.class).setup().get();
        return PreviewHost.showPreview(activity);
    }

    private int resultCode() {
        // Runs any finish work posted to the main looper before the screen's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void movingFramesSucceedWithTheirDataReadOnce() {
        Camera camera = start();
        byte[] expected = {1, 2, 3};
        // Frame 0 only sets the comparison base. Frames 1, 2 and 3 each differ and make the three
        // moving frames needed, so their bytes {1, 2, 3} are the data.
        for (byte b = 0; b <= 3; b++)
            shadowOf(camera).invokePreviewCallback(new byte[]{b});
        assertEquals(C.LIVENESS_RESULT_OK, resultCode());
        assertEquals(Base64.encodeToString(expected, Base64.NO_WRAP), LivenessDetectionActivity.popLivenessDataBase64());
        // The slot is emptied by the first pop, so the data is handed out once.
        assertNull(LivenessDetectionActivity.popLivenessDataBase64());
    }

    @Test
    public void stillPictureFails() {
        Camera camera = start();
        // Eleven identical frames: the first is the base and the next ten unchanged ones reach the
        // still limit.
        for (int i = 0; i <= 10; i++)
            shadowOf(camera).invokePreviewCallback(new byte[]{7});
        assertEquals(C.LIVENESS_OPERATION_EXCEPTION, resultCode());
    }

    @Test
    public void noFramesTimeOut() {
        start();
        // Moves the looper clock forward by the full ten-second limit so the posted timeout runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(C.LIVENESS_TIME_OUT, resultCode());
    }

    @Test
    @Config(shadows = NoCameraShadow.class)
    public void noCameraFailsInitialisation() {
        activity = Robolectric.buildActivity(LivenessDetectionActivity.class).setup().get();
        // The missing camera goes to onInitializeFail, and resultCode idles the looper before the
        // code is read.
        assertEquals(C.LIVENESS_INITIAL_FAIL, resultCode());
    }
}
