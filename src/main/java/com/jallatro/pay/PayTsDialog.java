/*
 * Shows a one-button notice dialog from the pay_ts_dialog layout, found by name through
 * PubUtils.getIdentifier. Outside taps do not close it. Its button calls the OnCloseListener with
 * confirm set to true and then dismisses the dialog. Only the three-argument constructor supplies
 * that listener; with the others the button just dismisses.
 */
package com.jallatro.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallatro.pay.util.PubUtils;

public class PayTsDialog extends Dialog {
	private TextView submitTxt;
	private Context mContext;
	private OnCloseListener listener;

	public PayTsDialog(Context context) {
		super(context);
		mContext = context;
	}

	public PayTsDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public PayTsDialog(Context context, int theme, OnCloseListener listener) {
		super(context, theme);
		mContext = context;
		this.listener = listener;
	}
	protected PayTsDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(PubUtils.getIdentifier(mContext,
				"pay_ts_dialog", "layout"));
		
		setCanceledOnTouchOutside(false);
		
		initView();
		
	}

	private void initView() {
		
		// The lookup is by resource name at runtime, so the layout must keep a TextView named
		// ts_ok_Btn; renaming it breaks this line, not the build.
		submitTxt = (TextView) findViewById(PubUtils.getIdentifier(mContext,
				"ts_ok_Btn", "id"));
		submitTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(PayTsDialog.this, true);
				}
				dismiss();
			}
		});
		
	}

	/**
	 * 自定义接口，用于实现点击事件
	 */
	public interface OnCloseListener {

		public void onClick(Dialog dialog, boolean confirm);
	}
}
