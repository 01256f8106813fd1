// Stand-in for the bank-card recognition engine's field ids (see TRECAPIImpl).
package com.idcard;

public enum TFieldID {
    TBANK_NUM,
    TBANK_NAME,
    TBANK_ORGCODE,
    TBANK_CLASS,
    TBANK_CARD_NAME
}
