/*
 * Loads a payment-type icon into a RadioButton. In the background, MyImageUtils.getImage fetches
 * the image into a cache folder and returns a Uri for the local file. On the main thread, the file
 * is decoded, sized from dimension resources and set as the button's right-hand drawable. The
 * parameters must be given in the order path, RadioButton, cache folder.
 */
package com.lantebex.app.wcf.caldavo.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RadioButton;

import cn.net.renrelin.R;

import com.lantebex.app.helper.MyImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetPayTypeImgAsyncTask extends AsyncTask<Object, Integer, Uri> {

	private RadioButton rb;
	public Context context;
	private File cacheDir = null;
	private String path;

	public GetPayTypeImgAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Uri doInBackground(Object... pathAndView) {
		path = (String) pathAndView[0];
		rb = (RadioButton) pathAndView[1];

		// The folder is created when missing before the image utility writes into it.
		cacheDir = (File) pathAndView[2];
		Uri uri = null;
		// Any exception leaves uri null, so onPostExecute then does nothing.
		try {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			uri = MyImageUtils.getImage(path, cacheDir);
		} catch (Exception e) {
		}
		return uri;
	}

	@Override
	protected void onPostExecute(Uri result) {
		// Stops without change if nothing was fetched or no button was given.
		if (result == null || rb == null) {
			return;
		} else {
			try {
				File file = new File(result.getPath());
				InputStream temp;
				if (file == null || !file.exists()) {
					return;
				} else {
					temp = new FileInputStream(file);
				}
				if (temp != null) {
					// The stream is closed right after decoding; undecodable data gives a null
					// bitmap and the method returns.
					Bitmap bm = BitmapFactory.decodeStream(temp);
					temp.close();
					Drawable bd = new BitmapDrawable(bm);
					if (bd == null || bm == null) {
						return;
					} else {
						// Bounds must be set by hand, because setCompoundDrawables draws with the
						// bounds it is given.
						bd.setBounds(
								0,
								0,
								context.getResources()
										.getDimensionPixelSize(
												R.dimen.radiobutton_img_width),
								context.getResources()
										.getDimensionPixelSize(
												R.dimen.radiobutton_img_height));
						// The positions are left, top, right and bottom, so the icon appears to
						// the right of the text.
						rb.setCompoundDrawables(null, null, bd, null);
					}
				}
			} catch (IOException e) {
			}
		}
	}
}
