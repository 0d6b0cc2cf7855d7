package com.brivalin.comm;

/**
 * The game's register callback.
 */
public interface XoRegistCallBack
{
    /**
     * registSuccess carries nothing; registFail gives the reason as text.
     */
    void registSuccess();

    void registFail(String msg);
}
