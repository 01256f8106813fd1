// Stand-in for the bank-card recognition engine, a native library that starts only with a
// time-limited licence key that can't be had here. It has no key and never starts: TR_StartUP
// always answers TR_TIME_OUT, and every other call answers as an engine that never started.
package com.idcard;

import android.content.Context;
import android.graphics.Bitmap;

public class TRECAPIImpl {

    /** No licence key is to be had here. */
    public String TR_GetEngineTimeKey() {
        return null;
    }

    public TStatus TR_StartUP(Context context, String timeKey) {
        return TStatus.TR_TIME_OUT;
    }

    public TStatus TR_SetSupportEngine(TengineID engineId) {
        return TStatus.TR_FAIL;
    }

    public TStatus TR_LoadMemBitMap(Bitmap bitmap) {
        return TStatus.TR_FAIL;
    }

    public int TR_BankJudgeExist4Margin(int left, int top, int right, int bottom) {
        return 0;
    }

    public TStatus TR_RECOCR() {
        return TStatus.TR_FAIL;
    }

    public String TR_GetOCRFieldStringBuf(TFieldID fieldId) {
        return null;
    }

    public int TR_GetLineRect(int index) {
        return 0;
    }

    public TStatus TR_FreeImage() {
        return TStatus.TR_FAIL;
    }

    public TStatus TR_ClearUP() {
        return TStatus.TR_FAIL;
    }
}
