/*
 * Shows the image named by the "imageurl" extra at full screen width in a DragImageView, loading
 * it through the inherited imageLoader. A placeholder is shown while loading, on failure or for an
 * empty URL. getForIntent must run before prepareView, which reads imageUrl; when the bitmap
 * arrives, the listener resizes the view to the screen width. Tapping the surrounding layout or
 * pressing back closes the page.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.lantebex.weitown.ui.DragImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * @category 图片放大查看页面
 * 
 */
public class ImageViewZoomActivity extends BaseActivity implements View.OnClickListener {

	private DisplayImageOptions options;
	// 拖动图片的控件
	private DragImageView dragImageView;
	private int state_height;
	// 布局
	private LinearLayout layout;
	private ViewTreeObserver viewTreeObserver;
	// 获取屏幕尺寸
	int window_width, window_height;
	private String imageUrl = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置窗体为无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, which Android accepts only before content is set.
		setContentView(R.layout.imageviewzoom_activity);

		getForIntent();

		prepareView();
	}

	/**
	 * @category 给控件赋值和设置事件
	 */
	private void prepareView() {

		Display display = getWindowManager().getDefaultDisplay();
		window_width = display.getWidth();// 屏幕宽
		window_height = display.getHeight();// 屏幕高

		// 获取拖动控件
		dragImageView = (DragImageView) findViewById(R.id.div_main);
		layout = (LinearLayout) findViewById(R.id.linearlayout);
		layout.setOnClickListener(this);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		// 图片路径
		if (imageUrl != null && imageUrl.trim().length() > 0) {
			// A null or blank URL skips loading entirely.
			imageLoader.displayImage(imageUrl, dragImageView, options, new ImageLoadingListener());
		}
		dragImageView.setmActivity(this);
	}

	private class ImageLoadingListener extends
			SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// 改图片的大小 适应手机宽度
			if (loadedImage != null) {
				float bmHeight = loadedImage.getHeight();
				float bmWidth = loadedImage.getWidth();
				// Keeps the aspect ratio at screen width. window_width is promoted to float, so a
				// 400×300 bitmap on a 1080-wide screen gets 300 × (1080 / 400) = 810 px of height.
				float ivHeight = bmHeight * (window_width / bmWidth);

				dragImageView.setLayoutParams(new LinearLayout.LayoutParams(window_width, (int) ivHeight));
				dragImageView.setImageBitMapWh(window_width, window_height);// 图片的宽高值

				dragImageView.setmActivity(ImageViewZoomActivity.this);
				dragImageView.setImageBitmap(loadedImage);
			}
		}
	};

	/**
	 * 获取其他Activity传递过来的值
	 */
	private void getForIntent() {
		Intent in = getIntent();
		// May be null; prepareView checks it before loading.
		imageUrl = in.getStringExtra("imageurl");
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.linearlayout:
			finish();
			break;
		}

	}

	@Override
	void backClicked() {
		finish();
	}

}
