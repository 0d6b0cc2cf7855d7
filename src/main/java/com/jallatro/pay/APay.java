package com.jallatro.pay;

import android.app.Activity;
import android.content.Intent;

import com.brivalin.comm.XLog;

/**
 * Base of the pay channels: keeps the Activity they pay on and the Payment that made them.
 */
public class APay {
	/**
	 * The Activity the pay screens run on.
	 */
	protected Activity context;
	protected Payment payment;

	public APay(Activity act, Payment payment) {
		this.context = act;
		this.payment = payment;
	}

	/**
	 * The base only logs the request and never calls pc, so a channel that does not override pay
	 * reports no result.
	 */
	public void pay(int number, float rmb, String codeType, String xo, String appid, String Cporderid, PayCallback pc) {
		XLog.v(getClass().getSimpleName() + " pay " + number + " " + rmb + " " + codeType + " " + xo + " " + appid + " " + Cporderid);
	}

	/** A channel whose answer comes back to the host Activity overrides this. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
