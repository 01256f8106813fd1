/*
 * Runs both screens one after the other in a single test, feeding frames by hand through the
 * camera shadow and idling the main looper after each so posted work runs. The results are
 * printed, not asserted.
 */
package com.braralor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.braralor.lib.bankcard.BankCardCaptorActivity;
import com.braralor.lib.liveness.LivenessDetectionActivity;
import com.sicily.cktapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Plays the calling app's part under Robolectric: starts each screen, hands it camera frames of
 * its own making and prints what the screen gives back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class CallingAppExample {

    /**
     * An NV21 frame for 640x480: a full luma plane plus a half-size chroma plane, 640*480*3/2 =
     * 460800 bytes, all set to one value. The cast wraps values above 127, so frame(160) fills
     * with -96.
     */
    private static byte[] frame(int brightness) {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) brightness);
        return nv21;
    }

    @Test
    public void run() throws InterruptedException {
        BankCardCaptorActivity scanner = Robolectric.buildActivity(BankCardCaptorActivity.class).setup().get();
        Camera camera = PreviewHost.showPreview(scanner);
        // Runs what was posted to the main looper while the surface was being created, before any
        // frame arrives.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 15; i++) {
            // Spaces the frames 100 ms apart in real time, about 1.5 s for all fifteen; the paused
            // looper clock does not advance.
            Thread.sleep(100);
            shadowOf(camera).invokePreviewCallback(frame(i));
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Bank-card scanner: still scanning: " + !scanner.isFinishing());
        scanner.findViewById(R.id.back_button).performClick();
        System.out.println("Bank-card scanner: result code after back: " + shadowOf(scanner).getResultCode());

        LivenessDetectionActivity liveness = Robolectric.buildActivity(LivenessDetectionActivity.class).setup().get();
        camera = PreviewHost.showPreview(liveness);
        // Stops early once the screen finishes. Frames 0, 40, 80, 120 and 160 each differ from the
        // one before.
        for (int i = 0; i < 5 && !liveness.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame(i * 40));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Popping empties the slot, so the data can be read here only once.
        String data = LivenessDetectionActivity.popLivenessDataBase64();
        System.out.println("Liveness check: result code " + shadowOf(liveness).getResultCode()
                + ", liveness data length " + (data == null ? 0 : data.length()));
    }
}
