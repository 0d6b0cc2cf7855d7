/*
 * Static explanation screen opened from the real-name form; it loads its layout by name and closes
 * on the back image.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;

public class RealNameDescActivity extends Activity{
	private Context mContext;
	
	private ImageView imgBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(ResourceUtils.getLayoutResId(mContext, "activity_realname_desc"));
		
		// Ids are looked up by name at runtime, so a layout without "imgBack" makes the next line
		// fail on a null view.
		imgBack = (ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgBack"));
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	}
	
}
