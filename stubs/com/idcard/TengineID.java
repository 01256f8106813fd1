// Stand-in for the bank-card recognition engine's engine ids (see TRECAPIImpl).
package com.idcard;

public enum TengineID {
    TIDBANK
}
