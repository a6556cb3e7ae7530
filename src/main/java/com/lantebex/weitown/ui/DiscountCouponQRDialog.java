package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.net.renrelin.R;

/**
 * Shows a coupon's QR code (qrimg) over its serial number (tv_coupon_sn).
 */
public class DiscountCouponQRDialog extends Dialog {
	/**
	 * Side in pixels of the QR code the caller draws into qrimg: 70% of the screen's shorter
	 * side, e.g. 336 on a 480x800 screen. Set by the constructor, so it is ready after show().
	 */
	public int QRImageWidth;

	public DiscountCouponQRDialog(Context context, int theme) {
		super(context, theme);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		QRImageWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.7);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_discount_coupon_qr);
		setCanceledOnTouchOutside(true);
	}

}
