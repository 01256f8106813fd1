/*
 * Holds shared liveness constants: a string key whose value equals its own name, and five distinct
 * integer status codes from 9 through 13.
 */
package com.braralor.lib.utils;

public class C {

    public static final String LIVENESS_DATA = "LIVENESS_DATA";
    /*
    初始化失败：10
    	预开始失败：9
    	检测超时：11
    	操作出现exception：12
    	检测结果：13
     */
    public final static int LIVENESS_INITIAL_FAIL = 10;
    public final static int LIVENESS_PRESTART_FAIL = 9;
    public final static int LIVENESS_TIME_OUT = 11;
    public final static int LIVENESS_OPERATION_EXCEPTION = 12;
    public final static int LIVENESS_RESULT_OK = 13;
}
