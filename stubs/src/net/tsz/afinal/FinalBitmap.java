// Replacement for afinal's FinalBitmap (not served by any registry): hands images on to
// universal-image-loader, which the Application initialises; does nothing before that.
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FinalBitmap {

	private static FinalBitmap instance;

	private FinalBitmap() {
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}

	/** Shows the image at uri in imageView (an ImageView). */
	public void display(View imageView, String uri) {
		ImageLoader loader = ImageLoader.getInstance();
		if (imageView instanceof ImageView && loader.isInited()) {
			loader.displayImage(uri, (ImageView) imageView);
		}
	}
}
