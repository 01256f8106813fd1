/*
 * Converts queued camera preview frames into RGB565 bitmaps on a background looper and passes each
 * one to the shared OcrForBitmap engine. The engine posts its findings to the handler supplied at
 * construction. If the engine failed to start, no engine is kept and every frame is dropped.
 */
package com.braralor.lib.bankcard;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braralor.lib.utils.EncodingUtils;

public class DecodeHandler extends Handler {
    private static final String TAG = "DecodeHandler";

    public static final int MSG_PREVIEW_FRAME = 1;

    private OcrForBitmap mOcrForBitmap;
    private Rect mFrame;
    private final Point mCameraResolution;
    private Handler mHandler;

    public DecodeHandler(Looper looper, Point cameraResolution, Rect frame, Handler handler) {
        super(looper);
        mCameraResolution = cameraResolution;
        mFrame = frame;
        mHandler = handler;
        mOcrForBitmap = OcrForBitmap.getInstance();
        // A failed engine start is stored as null, so handleMessage can skip frames with a single
        // check.
        if (!mOcrForBitmap.mStarted)
            mOcrForBitmap = null;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != MSG_PREVIEW_FRAME || mOcrForBitmap == null)
            return;
        // The byte array is decoded using the preview size set on the camera in
        // BankCardCaptorActivity.
        Bitmap fullBitmap = EncodingUtils.
                toBitmap565((byte[]) message.obj, mCameraResolution.x, mCameraResolution.y);
        mOcrForBitmap.ocrForBitMap565(fullBitmap, mCameraResolution, mFrame, mHandler);
    }
}
