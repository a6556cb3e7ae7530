/*
 * Shows the merchant's card background image and a QR code built from the merchant bid, both taken
 * from the CardStoreResp of the hosting NotCardDetailsActivity. prepareData records the screen
 * size, loads the card image through the image loader and generates the QR code. Tapping the QR
 * code regenerates it, alternating between a small size and the background view's current width,
 * which scaleflag tracks. Tapping the right-slide hint hides it.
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

import cn.net.renrelin.NotCardDetailsActivity;
import cn.net.renrelin.R;

import com.google.zxing.WriterException;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.BitmapHelper;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zxing.encoding.EncodingHandler;

/**
 * 未制卡商家特殊标识（二维码）
 * 
 */
public class NotCardQRcodeFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "NotCardQRcodeFragment";
	private TextView tv_right_slide;
	private ImageView iv_cardbg;// 行业名片背景
	private ImageView iv_qrcode; // 二维码
	private CardStoreResp cardResp;
	private String frontimageurl;
	private DisplayImageOptions options;
	private Display display;
	/**
	 * width and height are filled from the display in prepareData, and width / 6 is the small QR
	 * size.
	 */
	int width;
	int height;
	/**
	 * Starts false and flips on every generateCode call, choosing the QR size for the next call.
	 */
	private boolean scaleflag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_qrcode_fragment, container, false);
		iv_cardbg = (ImageView) view.findViewById(R.id.iv_cardbg);
		iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		iv_qrcode.setOnClickListener(this);
		iv_qrcode.setTag("iv_qrcode");
		tv_right_slide = (TextView) view.findViewById(R.id.tv_right_slide);
		tv_right_slide.setOnClickListener(this);
		prepareData();
		return view;
	}

	private void prepareData() {
		display = getActivity().getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		Log.i(TAG, "width = " + width + ", height = " + height);
		cardResp = ((NotCardDetailsActivity) getActivity()).getCardResp();
		// This reads the bizcard before the null check below, so it requires cardResp and its
		// bizcard to be present.
		frontimageurl = cardResp.getBizcard().getFrontimageurl();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		if (StringUtils.isImageUrl(frontimageurl)) {
			// The custom listener handles a successful load; on any other outcome the view keeps
			// what the loader shows.
			imageLoader.displayImage(frontimageurl, iv_cardbg, new ImageLoadingListener());
		} else {
			iv_cardbg.setImageResource(R.drawable.placeholder);
		}
		if (cardResp != null) {
			// The encoded text is a fixed URL prefix followed by the merchant bid.
			String url = "http://www.shopcode.example/?B=" + cardResp.getBid();
			generateCode(url);
		}
	}

	public void slideIsvisibility() {
		if (tv_right_slide != null) {
			tv_right_slide.setVisibility(View.GONE);
		}
	}

	private class ImageLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				Log.i("image", "LoadImageListener.onFinished");
				Bitmap bm = null;
				bm = loadedImage;
				// The bitmap that BitmapHelper returns for the loaded image and 90 replaces the
				// shown image.
				bm = BitmapHelper.getRoundedCornerAndRotateBitmap(bm, 90);
				iv_cardbg.setImageBitmap(bm);
			}
		}
	}

	/**
	 * 根据内容生成二维码
	 * 
	 * @param str
	 *            二维码中包含的文本信息
	 */
	private void generateCode(String str) {
		Bitmap qrCodeBitmap = null;
		// Example with a screen width of 1080: the call from prepareData makes a 180 px code and
		// sets the flag. The first tap uses iv_cardbg.getWidth() and clears the flag, and the
		// second tap goes back to 180.
		if (!scaleflag) {
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(str, width / 6, Color.WHITE);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = true;
		} else {
			int cardbg_width = iv_cardbg.getWidth();
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(str, cardbg_width, Color.WHITE);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			scaleflag = false;
		}

		// On a WriterException the previous QR bitmap stays on screen.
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
			String url = "http://www.shopcode.example/?B=" + cardResp.getBid();
			generateCode(url);
			break;
		}
	}

}
