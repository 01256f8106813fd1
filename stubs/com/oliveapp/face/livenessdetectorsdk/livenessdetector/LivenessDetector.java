// Stand-in for the liveness SDK's face-liveness detector, which would outgrow all its callers.
// After startVerification it judges the preview frames it is handed: a frame that differs from
// the one before counts as movement, and MOVING_FRAMES_NEEDED of them make a success whose
// verification data is those frames' bytes; STILL_FRAMES_ALLOWED unchanged frames (a still
// picture) fail with FAIL_STILL_PICTURE; no success within TIME_LIMIT_MS fails with FAIL_TIME_OUT.
package com.oliveapp.face.livenessdetectorsdk.livenessdetector;

import android.os.Handler;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class LivenessDetector {
    public static final int MOVING_FRAMES_NEEDED = 3;
    public static final int STILL_FRAMES_ALLOWED = 10;
    public static final long TIME_LIMIT_MS = 10000;
    public static final int FAIL_TIME_OUT = 4;
    public static final int FAIL_STILL_PICTURE = 5;

    private final LivenessDetectorListener mListener;
    private final Handler mHandler = new Handler();
    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            fail(FAIL_TIME_OUT);
        }
    };
    private boolean mVerifying;
    private byte[] mLastFrame;
    private int mMovingFrames;
    private int mStillFrames;
    private ByteArrayOutputStream mVerificationData;

    public LivenessDetector(LivenessDetectorListener listener) {
        mListener = listener;
    }

    public void startVerification() {
        mVerifying = true;
        mLastFrame = null;
        mMovingFrames = 0;
        mStillFrames = 0;
        mVerificationData = new ByteArrayOutputStream();
        mHandler.postDelayed(mTimeOut, TIME_LIMIT_MS);
    }

    public void doDetection(byte[] frame) {
        if (!mVerifying)
            return;
        byte[] last = mLastFrame;
        mLastFrame = frame.clone();
        if (last == null)
            return;
        if (Arrays.equals(frame, last)) {
            if (++mStillFrames >= STILL_FRAMES_ALLOWED)
                fail(FAIL_STILL_PICTURE);
            return;
        }
        mVerificationData.write(frame, 0, frame.length);
        if (++mMovingFrames >= MOVING_FRAMES_NEEDED) {
            stop();
            mListener.onLivenessSuccess(new LivenessDetectionFrames(mVerificationData.toByteArray()),
                    new OliveappFaceInfo());
        }
    }

    public void stop() {
        mVerifying = false;
        mHandler.removeCallbacks(mTimeOut);
    }

    private void fail(int code) {
        stop();
        mListener.onLivenessFail(code, new LivenessDetectionFrames(mLastFrame));
    }
}
