/*
 * Shows a card's background image and a QR code for it inside CardNewDetailsActivity, which it
 * casts its host to. onCreateView binds the views and then calls prepareData. prepareData reads
 * the screen size, the stored account and token, and the card and switch responses from the host.
 * It then loads the card image, which a listener rotates and rounds, and draws the first QR code.
 * Each tap on the code redraws it, alternating between a small size and the card's width through
 * scaleflag.
 */
package com.lantebex.weitown.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.CardNewDetailsActivity;
import cn.net.renrelin.R;

import com.google.zxing.WriterException;
import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.BitmapHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zxing.encoding.EncodingHandler;

/**
 * 
 * 设置二维码的优惠券、卡券、储值卡使用
 * 
 */
public class CardQRCodeNewFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "CardQRCodeFragment";
	private ImageView iv_qrcode;
	private TextView tv_right_slide;
	/**
	 * false means the next generateCode draws the small code; every call flips it.
	 */
	private boolean scaleflag;
	private ImageView iv_cardbg;
	private ColourAccount account;
	private CardNewDetailsActivity cardNewDetailsActivity;
	private CardResp cardResp;
	private String frontimageurl;
	private DisplayImageOptions options;
	String cid;
	private Display display;
	private BizSwitchResp bizSwitchResp;
	int width;
	int height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.card_qrcode_fragment, container, false);
		tv_right_slide = (TextView) view.findViewById(R.id.tv_right_slide);
		tv_right_slide.setOnClickListener(this);

		iv_cardbg = (ImageView) view.findViewById(R.id.iv_cardbg);
		iv_cardbg.setTag("iv_cardbg");

		iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);
		iv_qrcode.setTag("iv_qrcode");

		// Must run after the views are found, because it sets iv_qrcode's visibility and draws
		// into it.
		prepareData();

		return view;
	}

	private void prepareData() {
		display = getActivity().getWindowManager().getDefaultDisplay();
		// Screen width sets the small code size, width / 6; for example, a width of 1080 gives 180
		// px.
		width = display.getWidth();
		height = display.getHeight();
		Log.i(TAG, "width = " + width + ", height = " + height);

		account = SharePreferenceHelper.getColourAccount(getActivity().getApplicationContext());
		cardNewDetailsActivity = (CardNewDetailsActivity) getActivity();
		cardResp = cardNewDetailsActivity.getCardResp();
		bizSwitchResp = cardNewDetailsActivity.getBizSwitchResp();
		if (cardResp != null) {
			frontimageurl = cardResp.getFrontimageurl();
		}
		
		// The code view is visible only when the p2p switch equals "1"; a missing response or any
		// other value hides it, though a code is still generated.
		if (bizSwitchResp!=null && StringUtils.isNotEmpty(bizSwitchResp.getP2p()) && "1".equals(bizSwitchResp.getP2p())) {
			iv_qrcode.setVisibility(View.VISIBLE);
		} else {
			iv_qrcode.setVisibility(View.GONE);
		}

		options = new DisplayImageOptions.Builder()
				// 加载图片时的图片
				.showImageOnLoading(R.drawable.placeholder)
				// 图片地址为空时的图片
				.showImageForEmptyUri(R.drawable.placeholder)
				// 加载失败的图片
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		// Non-image URLs skip the loader and show the placeholder directly.
		if(StringUtils.isImageUrl(frontimageurl)){
			imageLoader.displayImage(frontimageurl, iv_cardbg, options,
				new ImageLoadingListener());
		} else {
			iv_cardbg.setImageResource(R.drawable.placeholder);
		}
		

		String strdata = SharePreferenceHelper.getToken(getActivity());
		// The token is split on '#' and its first part becomes the C parameter of the encoded
		// string.
		String[] temp = strdata.split("#");
		cid = temp[0];
		// The first call runs with scaleflag false, so a small code appears and the first tap
		// enlarges it.
		if(cardResp != null && account != null){
			generateCode("http://www.cardpay.example/?"
					+ "B=" + cardResp.getBid() + "&C=" + cid);
		}
	}

	public void slideIsvisibility() {
		tv_right_slide.setVisibility(View.GONE);
	}

	/* 生成二维码bitmap，每次调用在小图和卡片宽度的大图之间切换 */
	private void generateCode(String code) {
		Bitmap qrCodeBitmap = null;
		if (!scaleflag) {
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(code, width / 6,
						Color.WHITE);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = true;
		} else {
			// Uses the laid-out width of the card image, so the large code spans the card.
			int cardbg_width = iv_cardbg.getWidth();
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(code, cardbg_width,
						Color.WHITE);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = false;
		}
		// If encoding throws, the previous bitmap stays shown while scaleflag has still flipped.
		if (qrCodeBitmap != null) {
			iv_qrcode.setImageBitmap(qrCodeBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_slide:
			tv_right_slide.setVisibility(View.GONE);
			break;
		case R.id.iv_qrcode:
			// Same guard as prepareData: without a card or account, a tap does nothing.
			if (cardResp != null && account != null) {
				generateCode("http://www.cardpay.example/?"
						+ "B=" + cardResp.getBid() + "&C=" + cid);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 图片加载监听
	 * 
	 */
	private class ImageLoadingListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the placeholder; otherwise the image is rotated 90 degrees with
			// rounded corners.
			if (loadedImage != null) {
				Bitmap bitmap = BitmapHelper.getRoundedCornerAndRotateBitmap(
						loadedImage, 90);
				iv_cardbg.setImageBitmap(bitmap);
				Log.i("image", "LoadImageListener.onFinished");
			}
		}
	}

}
