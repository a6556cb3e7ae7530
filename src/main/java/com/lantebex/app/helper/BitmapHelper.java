/*
 * Produces smaller or rounded bitmaps. Local files go through MyImageUtils with an 800-pixel
 * limit. Rounding paints a rounded rectangle and then keeps only the source pixels inside it. The
 * rotate variant rotates first and then rounds with the small corner radius.
 */
package com.lantebex.app.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 位图工具
 */
public class BitmapHelper {
	// 缩小后的最大边长
	private static final int SMALL_SIZE = 800;

	/** 读取并缩小本地图片，失败时返回 null */
	public static Bitmap getSmallBitmap(String filePath) {
		try {
			// Any failure in reading or decoding, including a missing file, becomes null.
			return MyImageUtils.revitionImageSize(filePath, SMALL_SIZE);
		} catch (Exception e) {
			return null;
		}
	}

	/** 圆角图片；isCircle 为 true 时裁成圆形 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, boolean isCircle) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);
		// A circle uses half the shorter side, so 200x100 gives 50; otherwise the radius is a
		// twentieth of it, giving 5.
		float radius = isCircle ? Math.min(width, height) / 2f : Math.min(width, height) / 20f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// SRC_IN keeps the bitmap only where the rounded shape was already drawn, so the shape
		// must be painted before this step.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 旋转 degrees 度后做圆角 */
	public static Bitmap getRoundedCornerAndRotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The filtered rotation returns a new bitmap sized to the rotated bounds; for example, 90
		// degrees swaps width and height.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return getRoundedCornerBitmap(rotated, false);
	}
}
