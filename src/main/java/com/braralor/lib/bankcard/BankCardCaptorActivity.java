/*
 * Runs a full-screen camera screen that reads a bank card and returns its details to the caller.
 * onResume opens the camera and preview, then, once the layout is measured, starts a background
 * decode thread. onPreviewFrame forwards at most one frame per second to that thread's
 * DecodeHandler, which hands it to OcrForBitmap. Results come back on mUiHandler: edge masks
 * toggle four corner indicators, and the first recognized card is packed into an Intent, its two
 * images are parked in OcrForBitmap's static slots, and the activity finishes. onPause releases
 * the camera and stops the decode thread, so each resume starts fresh.
 */
package com.braralor.lib.bankcard;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.braralor.lib.utils.CameraUtils;
import com.braralor.lib.utils.EncodingUtils;
import com.sicily.cktapp.R;

public class BankCardCaptorActivity extends AppCompatActivity implements Camera.PreviewCallback {
    private static final String TAG = "BankCardCaptorActivity";

    /**
     * Keys of the result Intent; the UI handler below fills the text fields from BankCardInfo.
     */
    public static final String EXTRA_BANK_NUM = "BANK_NUM";
    public static final String EXTRA_BANK_NAME = "BANK_NAME";
    public static final String EXTRA_BANK_ORG_CODE = "BANK_ORG_CODE";
    public static final String EXTRA_BANK_CLASS = "BANK_CLASS";
    public static final String EXTRA_CARD_NAME = "CARD_NAME";
    public static final String EXTRA_SMALL_IMG = "SMALL_IMG";
    public static final String EXTRA_FULL_IMG = "FULL_IMG";

    /**
     * Message codes posted to mUiHandler by OcrForBitmap; MSG_FRAME_DETECTION carries an edge bit
     * mask in arg1.
     */
    public static final int MSG_BANK_CARD_DATA = 1;
    public static final int MSG_FRAME_DETECTION = 2;

    /**
     * Minimum gap in milliseconds between frames sent for OCR.
     */
    private static final long OCR_INTERVAL = 1000;

    private Camera mCamera;
    private CameraPreview mPreview;
    private Point mCameraResolution;
    private View mLeftCornerView;
    private View mTopCornerView;
    private View mRightCornerView;
    private View mBottomCornerView;
    private ImageView mCornersImage;
    private ImageButton mBackButton;
    private ImageButton mFlashButton;
    /**
     * Time of the last frame sent for decoding; it is seeded in onCreate, so the first frame goes
     * out no sooner than one interval after creation.
     */
    private long mTime;
    /**
     * Set once the first card result is handled; after that, further results are ignored and no
     * more frames are forwarded.
     */
    private boolean mResultSent;
    private Handler mUiHandler;
    private Handler mDecodeHandler;
    private HandlerThread mDecodeHandlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mos_activity_bank_card_captor);

        mTime = System.currentTimeMillis();
        mResultSent = false;

        mTopCornerView = findViewById(R.id.top_corner_view);
        // Corner indicators start GONE and switch between VISIBLE and INVISIBLE only after the
        // first detection message.
        mTopCornerView.setVisibility(View.GONE);
        mLeftCornerView = findViewById(R.id.left_corner_view);
        mLeftCornerView.setVisibility(View.GONE);
        mBottomCornerView = findViewById(R.id.bottom_corner_view);
        mBottomCornerView.setVisibility(View.GONE);
        mRightCornerView = findViewById(R.id.right_corner_view);
        mRightCornerView.setVisibility(View.GONE);
        mCornersImage = findViewById(R.id.corners_image);

        mBackButton = findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFlashButton = findViewById(R.id.flash_button);

        // Without a flash the button is hidden rather than left doing nothing.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            mFlashButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCamera == null)
                        return;
                    Camera.Parameters p = mCamera.getParameters();
                    // Any mode other than torch, including off, counts as off, so a press switches
                    // to torch; a press while in torch switches to off, and the icon follows the
                    // new state.
                    boolean torch = !p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
                    p.setFlashMode(torch ?
                            Camera.Parameters.FLASH_MODE_TORCH :
                            Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(p);
                    mFlashButton.setImageResource(torch ? R.drawable.mos_flash_on
                            : R.drawable.mos_flash_off);
                }
            });
        } else
            mFlashButton.setVisibility(View.GONE);

        mUiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Only the first card result is acted on; a second MSG_BANK_CARD_DATA still queued
                // after finish() falls through and returns false.
                if (!mResultSent && message.what == MSG_BANK_CARD_DATA) {
                    mResultSent = true;
                    OcrForBitmap.BankCardInfo bankCardInfo = (OcrForBitmap.BankCardInfo) message.obj;
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_BANK_NUM, bankCardInfo.bankNum);
                    intent.putExtra(EXTRA_BANK_NAME, bankCardInfo.bankName);
                    intent.putExtra(EXTRA_BANK_ORG_CODE, bankCardInfo.bankOrgcode);
                    intent.putExtra(EXTRA_BANK_CLASS, bankCardInfo.bankClass);
                    intent.putExtra(EXTRA_CARD_NAME, bankCardInfo.cardName);
                    // The Base64 images travel through static slots in OcrForBitmap instead of the
                    // Intent, and the caller pops them from there.
                    OcrForBitmap.pushFullJpegBase64(bankCardInfo.fullImg);
                    OcrForBitmap.pushSmallJpegBase64(bankCardInfo.smallImg);
                    BankCardCaptorActivity.this.setResult(RESULT_OK, intent);
                    BankCardCaptorActivity.this.finish();
                    return true;
                } else if (message.what == MSG_FRAME_DETECTION) {
                    // arg1 is a bit mask of detected edges: 1 top, 2 left, 4 bottom, 8 right
                    boolean top = (message.arg1 & 1) > 0;
                    boolean left = (message.arg1 & 2) > 0;
                    boolean bottom = (message.arg1 & 4) > 0;
                    boolean right = (message.arg1 & 8) > 0;
                    // Example: arg1 = 10 (8 + 2) shows the left and right indicators and hides top
                    // and bottom.
                    mTopCornerView.setVisibility(top ? View.VISIBLE : View.INVISIBLE);
                    mLeftCornerView.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
                    mBottomCornerView.setVisibility(bottom ? View.VISIBLE : View.INVISIBLE);
                    mRightCornerView.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
                    return true;
                }
                // Other message codes, and card results after the first, are reported as
                // unhandled.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is acquired on every resume because onPause releases it.
        initCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mCamera != null) {
            // Clearing the preview callback before release stops frames arriving for a camera that
            // is being released; the holder callback is removed so the surface no longer drives
            // this camera.
            mCamera.setPreviewCallback(null);
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mCamera = null;
        }

        if (mDecodeHandlerThread != null) {
            // Quitting the looper ends the decode thread; initCamera creates a new one on the next
            // resume.
            mDecodeHandlerThread.quit();
            mDecodeHandlerThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (mResultSent)
            return;
        long timeTaken = System.currentTimeMillis() - mTime;
        // Example: with mTime at 1500 ms, a frame at 2200 ms is dropped, while one at 2500 ms is
        // sent and resets mTime to 2500. Each frame's byte array goes to the decode thread as the
        // message object.
        if (timeTaken >= OCR_INTERVAL) {
            mTime = System.currentTimeMillis();
            mDecodeHandler.obtainMessage(DecodeHandler.MSG_PREVIEW_FRAME, bytes).sendToTarget();
        }
    }

    private void initCamera() {
        mCamera = CameraUtils.getCameraInstance();
        // With no camera or no usable preview size, the activity ends without setting a result.
        if (mCamera == null) {
            Log.w(TAG, "initCamera: Cannot get Camera instance");
            finish();
            return;
        }
        Camera.Parameters cameraParam = mCamera.getParameters();
        // EncodingUtils picks the preview size for this activity; the same size is later used to
        // interpret each frame's bytes.
        Camera.Size cameraSize = EncodingUtils.getSizeForPreviewSize(this, cameraParam);
        if (cameraSize != null) {
            mCameraResolution = new Point(cameraSize.width, cameraSize.height);
            Log.i(TAG, "initCamera: Camera resolution: width = " + mCameraResolution.x
                    + ", height = " + mCameraResolution.y);
        } else {
            Log.w(TAG, "initCamera: Cannot get camera resolution");
            mCamera.release();
            mCamera = null;
            finish();
            return;
        }

        cameraParam.setPreviewSize(mCameraResolution.x, mCameraResolution.y);
        // Continuous picture focus keeps refocusing without explicit autofocus calls.
        cameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        mCamera.setParameters(cameraParam);

        mPreview = new CameraPreview(this, mCamera);
        mPreview.setPreviewCallback(this);
        FrameLayout previewLayout = findViewById(R.id.camera_preview_container);
        // Clears the preview left from a previous resume before adding the new one.
        previewLayout.removeAllViews();
        previewLayout.addView(mPreview);

        // Posted so it runs after layout, when the corners image has a window position and a
        // measured size; this is why the decode thread and handler are created here rather than
        // directly in initCamera.
        mCornersImage.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mCornersImage.getLocationInWindow(location);

                mDecodeHandlerThread = new HandlerThread("DecodeHandlerThread");
                mDecodeHandlerThread.start();
                Rect corners = new Rect(location[0],
                        location[1],
                        location[0] + mCornersImage.getMeasuredHeight(),
                        location[1] + mCornersImage.getMeasuredHeight());
                // The handler runs on the decode thread's looper and reports back through
                // mUiHandler.
                mDecodeHandler = new DecodeHandler(mDecodeHandlerThread.getLooper(),
                        mCameraResolution, corners, mUiHandler);
            }
        });
    }
}
