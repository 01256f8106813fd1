// Stand-in for the bank-card recognition engine's status codes (see TRECAPIImpl).
package com.idcard;

public enum TStatus {
    TR_OK,
    TR_FAIL,
    TR_TIME_OUT
}
