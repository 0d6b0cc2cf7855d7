/*
 * Shows a modal confirm dialog with a title and two buttons; its layout and view ids are looked up
 * by resource name through PubUtils.getIdentifier. The setters only store text, and initView
 * copies it into the views from onCreate, which runs on first show, so they must be called before
 * show(). Each button reports to the OnCloseListener, true for ok and false for cancel, then
 * dismisses the dialog.
 */
package com.jallatro.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallatro.pay.util.PubUtils;

public class ExitDialog extends Dialog {
	private TextView submitTxt, cancelTxt, contentTxt, titleTxt;
	private String positiveName, negativeName;
	private String title;
	private Context mContext;
	/**
	 * Only the three-argument constructor sets this; with the other constructors it stays null and
	 * both buttons simply dismiss.
	 */
	private OnCloseListener listener;

	public ExitDialog(Context context) {
		super(context);
		mContext = context;
	}

	public ExitDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public ExitDialog(Context context, int theme, OnCloseListener listener) {
		super(context, theme);
		mContext = context;
		this.listener = listener;
	}

	protected ExitDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	/**
	 * Overloads Dialog.setTitle(CharSequence) for String arguments and returns this for chaining;
	 * initView writes the text into the layout's title view, not the window title, and only when
	 * it is non-empty.
	 */
	public ExitDialog setTitle(String title) {
		this.title = title;

		return this;
	}

	public ExitDialog setPositiveButton(String name) {
		this.positiveName = name;

		return this;
	}

	public ExitDialog setNegativeButton(String name) {
		this.negativeName = name;

		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(PubUtils.getIdentifier(mContext,
				"pay_choose_exitdialog", "layout"));

		setCanceledOnTouchOutside(false);

		initView();

	}

	private void initView() {
		contentTxt = (TextView) findViewById(PubUtils.getIdentifier(mContext,
				"content", "id"));
		titleTxt = (TextView) findViewById(PubUtils.getIdentifier(mContext,
				"title", "id"));

		submitTxt = (TextView) findViewById(PubUtils.getIdentifier(mContext,
				"ok_Btn", "id"));
		submitTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(ExitDialog.this, true);
				}
				dismiss();
			}
		});

		cancelTxt = (TextView) findViewById(PubUtils.getIdentifier(mContext,
				"cancel_Btn", "id"));
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(ExitDialog.this, false);
				}
				dismiss();
			}
		});
		if (!TextUtils.isEmpty(negativeName)) {
			cancelTxt.setText(negativeName);
		}

		if (!TextUtils.isEmpty(title)) {
			titleTxt.setText(title);
		}

	}

	/**
	 * 自定义接口，用于实现点击事件
	 */
	public interface OnCloseListener {

		public void onClick(Dialog dialog, boolean confirm);
	}
}
