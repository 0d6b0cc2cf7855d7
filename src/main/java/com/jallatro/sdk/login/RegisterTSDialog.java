/*
 * Shows a confirm/cancel prompt whose title and cancel-button text come from chained setters. The
 * setters only store values, and `initView` reads them when the dialog is first created, so they
 * must be called before the dialog is first shown. Either button reports its choice to the
 * optional listener and then closes the dialog.
 */
package com.jallatro.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallatro.pay.util.PubUtils;

public class RegisterTSDialog extends Dialog {

    private Context mContext;
    private TextView titleTxt, submitTxt, cancelTxt;
    private String title;
    private String positiveName, negativeName;
    /**
     * Set only by the constructor that takes a listener; when it is null, the buttons just close
     * the dialog.
     */
    private OnCloseListener listener;

    public RegisterTSDialog(Context context) {
        super(context);
        mContext = context;
    }

    public RegisterTSDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected RegisterTSDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public RegisterTSDialog(Context context, int themeResId,
                            OnCloseListener listener) {
        super(context, themeResId);
        mContext = context;
        this.listener = listener;
    }

    /**
     * A String argument selects this overload, which only stores the text for initView and returns
     * this so calls can be chained.
     */
    public RegisterTSDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RegisterTSDialog setPositiveButton(String name) {
        positiveName = name;
        return this;
    }

    public RegisterTSDialog setNegativeButton(String name) {
        negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the ids below are resolved by name through PubUtils.
        setContentView(PubUtils.getIdentifier(mContext, "activite_register_ts", "layout"));
        // Taps outside the dialog do not close it, so the user must use one of the two buttons.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        titleTxt = (TextView) findViewById(PubUtils.getIdentifier(mContext, "title", "id"));

        submitTxt = (TextView) findViewById(PubUtils.getIdentifier(mContext, "ok_Btn", "id"));
        submitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss(), while the dialog is still showing.
                if (listener != null)
                    listener.onClick(RegisterTSDialog.this, true);
                dismiss();
            }
        });
        cancelTxt = (TextView) findViewById(PubUtils.getIdentifier(mContext, "cancel_Btn", "id"));
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(RegisterTSDialog.this, false);
                dismiss();
            }
        });

        // A null or empty value keeps the text from the layout.
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }

    /**
     * Receives true from ok_Btn and false from cancel_Btn.
     */
    public interface OnCloseListener {
        /**
         * @param confirm true：点击确定
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
