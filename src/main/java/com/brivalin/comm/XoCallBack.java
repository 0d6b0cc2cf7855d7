package com.brivalin.comm;

/**
 * The game's pay callback: code 0 paid, 1 cancelled, 2 failed, 3 too quick, -2 closed.
 */
public interface XoCallBack
{
    /**
     * Branch on code using the values listed above.
     */
    void payResult(int payNumber, int code, String msg, String orderId, String payType);
}
