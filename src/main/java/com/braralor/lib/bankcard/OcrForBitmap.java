/*
 * Wraps the TRECAPIImpl recognition engine as a lazily created singleton that reads bank card
 * fields from one bitmap at a time. Construction starts the engine once. ocrForBitMap565 loads a
 * bitmap, checks which card edges lie inside the preview framing rectangle, runs recognition only
 * for accepted edge patterns, and posts both the edge mask and any result to the given handler.
 * Static push and pop methods hold the latest cropped card images as Base64 strings between the
 * decode thread and whoever reads them after the capture screen closes.
 */
package com.braralor.lib.bankcard;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.idcard.TFieldID;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.braralor.lib.utils.EncodingUtils;

public class OcrForBitmap {

    private static final String TAG = "OcrForBitmap";
    private static OcrForBitmap sInstance;
    private static String sFullJpegBase64;
    private static String sSmallJpegBase64;
    
    /**
     * False when startup failed; every later OCR call then returns null at once.
     */
    public boolean mStarted = false;
    private TRECAPIImpl mTrecapiImpl = new TRECAPIImpl();

    private OcrForBitmap() {
        mStarted = start();
    }

    public static OcrForBitmap getInstance() {
        if (sInstance == null)
            sInstance = new OcrForBitmap();
        return sInstance;
    }

    /**
     * Pop returns the stored image and empties the slot, so each image can be read only once; it
     * returns null when nothing is stored.
     */
    public static String popFullJpegBase64() {
        String ret = sFullJpegBase64;
        sFullJpegBase64 = null;
        return ret;
    }

    public static String popSmallJpegBase64() {
        String ret = sSmallJpegBase64;
        sSmallJpegBase64 = null;
        return ret;
    }

    /**
     * A push replaces any earlier image.
     */
    public static void pushFullJpegBase64(String base64) {
        popFullJpegBase64();
        sFullJpegBase64 = base64;
    }

    public static void pushSmallJpegBase64(String base64) {
        popSmallJpegBase64();
        sSmallJpegBase64 = base64;
    }

    private boolean start() {
        // Startup fails only on a time-out status for the engine's time key; any other startup
        // status is accepted, after which the bank card engine must be selectable.
        if (mTrecapiImpl.TR_StartUP(null, mTrecapiImpl.TR_GetEngineTimeKey()) == TStatus.TR_TIME_OUT) {
            Log.e(TAG, "start: Engine is out dated");
            return false;
        }
        if (mTrecapiImpl.TR_SetSupportEngine(TengineID.TIDBANK) != TStatus.TR_OK) {
            Log.e(TAG, "start: Engine is unsupported");
            return false;
        }
        return true;
    }

    /**
     * Synchronized because the engine holds one loaded image and its last results. Returns the
     * card info, or null when the engine is off, loading fails, the edges do not match,
     * recognition fails or no card number is read.
     */
    public synchronized BankCardInfo ocrForBitMap565(Bitmap fullBitmap, Point cameraResolution, Rect frame, Handler uiHandler) {
        if (!mStarted)
            return null;

        long start = System.currentTimeMillis();

        if (mTrecapiImpl.TR_LoadMemBitMap(fullBitmap) != TStatus.TR_OK) {
            Log.e(TAG, "ocrForBitMap565: Engine fails to load bitmap");
            return null;
        }

        Rect scaledFrame = EncodingUtils.getFramingRectInPreview(cameraResolution);
        Log.i(TAG, "ocrForBitMap565: PREVIEW RESOLUTION: width = " + cameraResolution.x
                        + ", height = " + cameraResolution.y
                        + "; frame: left top right bottom = " + scaledFrame.left
                        + ", " + scaledFrame.top
                        + ", " + scaledFrame.right
                        + ", " + scaledFrame.bottom
        );

        int cornersExist = mTrecapiImpl.TR_BankJudgeExist4Margin(scaledFrame.left,
                scaledFrame.top, scaledFrame.right, scaledFrame.bottom);
        // The edge mask is posted for every loaded frame, matched or not, so the indicators track
        // the card live.
        uiHandler.obtainMessage(BankCardCaptorActivity.MSG_FRAME_DETECTION, cornersExist, 0).sendToTarget();

        // Accepted masks are all four edges (15), any three (7, 11, 13, 14), or left and right
        // only (10). Example: 5 (top and bottom) frees the image and returns null.
        if (cornersExist != 1 + 2 + 4 + 8 && cornersExist != 1 + 2 + 4 && cornersExist != 1 + 2 + 8
                && cornersExist != 8 + 1 + 4
                && cornersExist != 8 + 4 + 2 && cornersExist != 8 + 2) {
            Log.i(TAG, "ocrForBitMap565: Edge is not matched");
            mTrecapiImpl.TR_FreeImage();
            return null;
        }

        TStatus status = mTrecapiImpl.TR_RECOCR();
        Log.i(TAG, "ocrForBitMap565: OCR status: " + status);
        // The image is freed right after recognition; the field strings are read from the engine
        // afterwards.
        mTrecapiImpl.TR_FreeImage();


        if (status == TStatus.TR_OK) {
            String bankNum = mTrecapiImpl.TR_GetOCRFieldStringBuf(TFieldID.TBANK_NUM);
            String bankName = mTrecapiImpl.TR_GetOCRFieldStringBuf(TFieldID.TBANK_NAME);
            String bankOrgcode = mTrecapiImpl.TR_GetOCRFieldStringBuf(TFieldID.TBANK_ORGCODE);
            String bankClass = mTrecapiImpl.TR_GetOCRFieldStringBuf(TFieldID.TBANK_CLASS);
            String cardName = mTrecapiImpl.TR_GetOCRFieldStringBuf(TFieldID.TBANK_CARD_NAME);
            // A missing card number means no result, even when recognition reported success.
            if (bankNum != null) {
                long end = System.currentTimeMillis();
                // only the last four digits of the card number go to the log
                String maskedNum = bankNum.length() > 4
                        ? "****" + bankNum.substring(bankNum.length() - 4) : "****";
                String result = "银行卡号: " + maskedNum + "\n" +
                        "发卡行    : " + bankName + "\n" +
                        "机构代码: " + bankOrgcode + "\n" +
                        "卡种         : " + bankClass + "\n" +
                        "卡名         : " + cardName + "\n";
                Log.d(TAG, "Found barcode (" + (end - start) + " ms)\n" + result);

                // The full image is the framing rectangle cropped from the preview bitmap.
                Bitmap frameBitmap = Bitmap.createBitmap(fullBitmap, scaledFrame.left, scaledFrame.top,
                        scaledFrame.width(), scaledFrame.height());

                // Line rect indices 1 to 4 are used as left, top, right and bottom, and width and
                // height are their differences, so the small image is the region the engine
                // reports for the recognized line.
                int headLeft = mTrecapiImpl.TR_GetLineRect(1);
                int headTop = mTrecapiImpl.TR_GetLineRect(2);
                int headW = (mTrecapiImpl.TR_GetLineRect(3) - headLeft);
                int headH = (mTrecapiImpl.TR_GetLineRect(4) - headTop);
                Bitmap smallBitmap = Bitmap.createBitmap(fullBitmap,
                        headLeft, headTop, headW, headH);

                BankCardInfo bankCardInfo = new BankCardInfo();
                bankCardInfo.bankNum = bankNum;
                bankCardInfo.bankName = bankName;
                bankCardInfo.bankOrgcode = bankOrgcode;
                bankCardInfo.bankClass = bankClass;
                bankCardInfo.cardName = cardName;
                bankCardInfo.fullImg = EncodingUtils.bitmapToBase64(frameBitmap);
                bankCardInfo.smallImg = EncodingUtils.bitmapToBase64(smallBitmap);
                // The result is both posted to the UI handler and returned; DecodeHandler does not
                // use the return value.
                uiHandler.obtainMessage(BankCardCaptorActivity.MSG_BANK_CARD_DATA, bankCardInfo).sendToTarget();
                return bankCardInfo;
            }
        }

        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Shuts the engine down when the instance is garbage collected.
        mTrecapiImpl.TR_ClearUP();
        mTrecapiImpl = null;
    }

    /**
     * Plain holder; the two image fields hold Base64 text from EncodingUtils.bitmapToBase64.
     */
    public static class BankCardInfo {
        public String bankNum;
        public String bankName;
        public String bankOrgcode;
        public String bankClass;
        public String cardName;
        public String smallImg;
        public String fullImg;
    }
}
