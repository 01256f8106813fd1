/*
 * Turns the liveness detector's callbacks into activity results. Once the detector is initialized
 * it starts verification. On success it Base64-encodes the verification data into a static
 * one-value holder and finishes with an OK result; on an initialization or detection failure it
 * finishes with an error result instead. Callers read the encoded data with popLivenessDataBase64
 * after the activity returns, which also empties the holder.
 */
package com.braralor.lib.liveness;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;
import com.oliveapp.libcommon.utility.LogUtil;
import com.braralor.lib.liveness.view_controller.LivenessDetectionMainActivity;
import com.braralor.lib.utils.C;

public class LivenessDetectionActivity extends LivenessDetectionMainActivity {

    public static final String TAG = LivenessDetectionActivity.class.getSimpleName();

    private byte[] mPackageByteArray;
    private ProgressDialog mProgressDialog;

    /**
     * One static slot shared by every instance; null means no unread data.
     */
    private static String livenessDataBase64 = null;
    /**
     * Push replaces any unread value, and pop returns the value and clears the slot, so a second
     * pop returns null.
     */
    public static void pushLivenessDataBase64(String input) {
        if (livenessDataBase64 != null) {
            popLivenessDataBase64();
        }
        livenessDataBase64 = input;
    }
    public static String popLivenessDataBase64() {
        String temp = livenessDataBase64;
        livenessDataBase64 = null;
        return temp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitializeSucc() {
        super.onInitializeSucc();

        // Verification is only started after the detector reports a successful initialization.
        super.startVerification();
    }

    /**
     * 添加失败回调
     */
    @Override
    public void onInitializeFail(Throwable e) {
        super.onInitializeFail(e);
        LogUtil.e(TAG, "无法初始化活体检测...", e);
        setResult(C.LIVENESS_INITIAL_FAIL);
        Log.i(TAG, "onInitializeFail: ");
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Setting the field to null after dismissing makes any later pause skip this block.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onLivenessSuccess(final LivenessDetectionFrames frames, OliveappFaceInfo faceInfo) {

        super.onLivenessSuccess(frames, faceInfo);

        mPackageByteArray = frames.verificationData;

        // NO_WRAP keeps the encoded data on a single line without line breaks.
        pushLivenessDataBase64(Base64.encodeToString(mPackageByteArray, Base64.NO_WRAP));
        // The data reaches the caller through the static holder, not through this empty Intent.
        setResult(C.LIVENESS_RESULT_OK, new Intent());
        finish();
    }
    @Override
    public void onLivenessFail(final int code, final LivenessDetectionFrames failFrame) {
        super.onLivenessFail(code, failFrame);
        // Posting defers setting the result and finishing to a later pass of this thread's message
        // queue, after the superclass handling has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // code 4: action timed out -> result 11, other failures -> result 12
                if (code == 4) {
                    setResult(C.LIVENESS_TIME_OUT);
                }
                else {
                    setResult(C.LIVENESS_OPERATION_EXCEPTION);
                }
                Log.i(TAG, "run: ");
                finish();
            }
        });
    }
}
