/*
 * Checks EncodingUtils on the default screen. Its preview-size chooser is fed hand-set size lists,
 * and its framing rectangle is computed for a landscape and a portrait preview. Its Base64 and
 * bitmap helpers are checked for output. A last test shows that the static result slots of
 * OcrForBitmap and LivenessDetectionActivity keep only the last push and empty on pop.
 */
package com.braralor.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Base64;

import com.braralor.lib.bankcard.OcrForBitmap;
import com.braralor.lib.liveness.LivenessDetectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The screen is Robolectric's default, 320x470. */
@RunWith(RobolectricTestRunner.class)
public class EncodingUtilsTest {

    private static String previewSizeFor(String supportedSizes) {
        // preview-size-values is the key Camera.Parameters reads supported preview sizes from, so
        // setting it replaces the list the chooser sees.
        Camera.Parameters parameters = Camera.open().getParameters();
        parameters.set("preview-size-values", supportedSizes);
        Camera.Size size = EncodingUtils.getSizeForPreviewSize(RuntimeEnvironment.getApplication(), parameters);
        // Maps a null choice to null so callers can use assertNull.
        return size == null ? null : size.width + "x" + size.height;
    }

    @Test
    public void previewSizeTakesEachPassInTurnAndNullWhenNoneFits() {
        // the screen's aspect, at least the screen's size, from an unsorted list
        assertEquals("640x940", previewSizeFor("640x940,176x144"));
        // within the screen
        assertEquals("320x240", previewSizeFor("176x144,320x240,400x300"));
        // the widest that is no wider than the screen, below one that is wider
        assertEquals("240x500", previewSizeFor("176x144,240x500,400x300"));
        // at most 640 wide
        assertEquals("640x480", previewSizeFor("320x240,640x480"));
        // Neither size fits any pass above: neither has the screen's aspect, neither fits within
        // the screen, both are wider than its 320, and both are wider than 640.
        assertNull(previewSizeFor("1280x720,1920x1080"));
    }

    @Test
    public void framingRectFollowsTheShorterSide() {
        // The second point swaps the first's sides. In both rectangles the side along the
        // preview's shorter side, 1080, comes out as 719 (899 - 180).
        assertEquals(new Rect(389, 180, 1529, 899), EncodingUtils.getFramingRectInPreview(new Point(1920, 1080)));
        assertEquals(new Rect(180, 732, 899, 1186), EncodingUtils.getFramingRectInPreview(new Point(1080, 1920)));
    }

    @Test
    public void imageHelpersEncodeAndConvert() {
        // The trailing newline shows the helper ends its output with a line break, as
        // Base64.DEFAULT does, unlike the NO_WRAP data in LivenessDetectionActivityTest.
        assertEquals("aGk=\n", EncodingUtils.encodedInBase64("hi".getBytes()));
        // A null bitmap gives an empty string rather than null.
        assertEquals("", EncodingUtils.bitmapToBase64(null));
        // 16*8*3/2 = 192 bytes is one NV21 frame of 16x8.
        assertEquals(Bitmap.Config.RGB_565, EncodingUtils.toBitmap565(new byte[16 * 8 * 3 / 2], 16, 8).getConfig());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapToBase64GivesJpeg() {
        String base64 = EncodingUtils.bitmapToBase64(Bitmap.createBitmap(16, 8, Bitmap.Config.RGB_565));
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: type and size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(16, options.outWidth);
        assertEquals(8, options.outHeight);
    }

    @Test
    public void resultSlotsKeepTheLastPushUntilPopped() {
        // Each push overwrites the slot, so only "b" and "e" survive, and each pop leaves the slot
        // null.
        OcrForBitmap.pushFullJpegBase64("a");
        OcrForBitmap.pushFullJpegBase64("b");
        OcrForBitmap.pushSmallJpegBase64("c");
        LivenessDetectionActivity.pushLivenessDataBase64("d");
        LivenessDetectionActivity.pushLivenessDataBase64("e");
        assertEquals("b", OcrForBitmap.popFullJpegBase64());
        assertNull(OcrForBitmap.popFullJpegBase64());
        assertEquals("c", OcrForBitmap.popSmallJpegBase64());
        assertNull(OcrForBitmap.popSmallJpegBase64());
        assertEquals("e", LivenessDetectionActivity.popLivenessDataBase64());
        assertNull(LivenessDetectionActivity.popLivenessDataBase64());
    }
}
