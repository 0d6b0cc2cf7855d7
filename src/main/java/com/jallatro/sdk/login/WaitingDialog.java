/*
 * Shows a non-cancelable-ready loading dialog whose style and layout are looked up by name, with a
 * half-transparent background.
 */
package com.jallatro.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.jallatro.sdk.login.helper.ResourceUtils;

/**
 * 等待对话框
 */
public class WaitingDialog extends Dialog {

    private Context mContext;

    public WaitingDialog(Context context) {
        super(context, ResourceUtils.getStyleResId(context, "waitingDialogStyle"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResId(mContext, "dialog_waiting"));
        LinearLayout linearLayout = (LinearLayout) findViewById(ResourceUtils.getIdsResId(mContext, "linearLayout"));
        // An alpha of 200 out of 255 leaves the container's background partly see-through.
        linearLayout.getBackground().setAlpha(200);

    }
}
