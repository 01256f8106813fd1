/*
 * Tests the bank-card screen under Robolectric. setup() runs create through resume, and
 * PreviewHost raises surfaceCreated, which is what starts the camera preview. Frames are then
 * pushed by hand through the camera shadow. The stub recognition engine never starts, so a frame
 * never reaches recognition. The screen is expected to finish when it has no camera or no usable
 * preview size.
 */
package com.braralor.lib.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.braralor.lib.NoCameraShadow;
import com.braralor.lib.PreviewHost;
import com.sicily.cktapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BankCardCaptorActivityTest {

    @Test
    public void scannerShowsPreviewDropsFramesWhileEngineRefusedAndBackCancels() throws Exception {
        BankCardCaptorActivity activity = Robolectric.buildActivity(BankCardCaptorActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // This test declares no flash feature, so the button stays hidden.
        // flashTapsSwitchTorchAndIcon sets the feature to show it.
        assertEquals(View.GONE, activity.findViewById(R.id.flash_button).getVisibility());

        Camera camera = PreviewHost.showPreview(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        // The size the test frame below is built for: 640*480*3/2 NV21 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);

        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
        // The stub engine answers TR_TIME_OUT to TR_StartUP, so the engine is not started. The
        // frame is dropped: the screen keeps running and no JPEG is stored.
        assertFalse(OcrForBitmap.getInstance().mStarted);
        assertFalse(activity.isFinishing());
        // Popping would also empty the slot; null shows nothing was pushed.
        assertNull(OcrForBitmap.popFullJpegBase64());

        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void flashTapsSwitchTorchAndIcon() {
        // Set before the screen is built, so the feature is already reported while the activity is
        // created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        BankCardCaptorActivity activity = Robolectric.buildActivity(BankCardCaptorActivity.class).setup().get();
        Camera camera = PreviewHost.showPreview(activity);
        ImageButton flash = activity.findViewById(R.id.flash_button);

        // Taps alternate: the first turns the torch on with the on icon, the second turns it off
        // with the off icon.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.mos_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.mos_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resumeAfterPauseKeepsOnePreview() {
        ActivityController<BankCardCaptorActivity> controller =
                Robolectric.buildActivity(BankCardCaptorActivity.class).setup();
        // pause() then resume() runs onResume a second time. One child shows the old preview was
        // replaced, not added to.
        controller.pause().resume();
        FrameLayout container = controller.get().findViewById(R.id.camera_preview_container);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void noUsablePreviewSizeFinishesAndPausesCleanly() {
        // This size list is the one EncodingUtilsTest shows the size chooser answers null for. The
        // camera is released so the screen can open it next.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "1280x720,1920x1080");
        camera.setParameters(parameters);
        camera.release();

        ActivityController<BankCardCaptorActivity> controller =
                Robolectric.buildActivity(BankCardCaptorActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        // Running the rest of the lifecycle checks that pause, stop and destroy cope with a screen
        // that finished during setup.
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = NoCameraShadow.class)
    public void noCameraFinishes() {
        // NoCameraShadow makes Camera.open return null, so the screen has no camera from the
        // start.
        assertTrue(Robolectric.buildActivity(BankCardCaptorActivity.class).setup().get().isFinishing());
    }
}
