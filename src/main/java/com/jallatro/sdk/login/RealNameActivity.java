/*
 * Screen for entering a real name and ID card number and sending them through a LoginPresenter,
 * with a link to an explanation screen and a back button. Confirm shows a non-cancelable waiting
 * dialog until the presenter calls success, which toasts and closes the screen, or fail, which
 * toasts the message and leaves the form open.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;

public class RealNameActivity extends Activity implements RealNameView{
	private Context mContext;

	private EditText editName,editId; 
	private TextView txtDesc;
	private ImageView imgBack;
	private Button btnConfirm;
	private ILoginPresenter loginPresenter;
	private WaitingDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(ResourceUtils.getLayoutResId(mContext, "activity_realname"));

		editName = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editName"));
		editId = (EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editId"));
		txtDesc = (TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtDesc"));
		imgBack = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgBack"));
		btnConfirm = (Button) findViewById(ResourceUtil.getIdsResId(mContext, "btnConfirm"));
		waitingDialog = new WaitingDialog(mContext);
		waitingDialog.setCancelable(false);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = editName.getText().toString().trim();
				String id = editId.getText().toString().trim();
				// Inputs are trimmed but not checked here, so empty fields are still sent. The
				// presenter is created in onResume, which runs after onCreate, so it exists by the
				// time a click can happen.
				loginPresenter.saveRealName(name, id);
				waitingDialog.show();
			}
		});

		txtDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RealNameDescActivity.class);
				mContext.startActivity(intent);
			}
		});

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created on the first resume and reused after that; it holds this activity as its
		// RealNameView.
		if (loginPresenter == null) {
			loginPresenter = new LoginPresenter(mContext, this);
		}
	}

	@Override
	public void success() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
		Toast.makeText(mContext, "信息已保存", Toast.LENGTH_LONG).show();
		finish();
	}
	@Override
	public void fail(String str) {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
		Toast.makeText(mContext,str,Toast.LENGTH_LONG).show();
	}
}
