/*
 * Prepares images for upload. A local path or an input stream is decoded through MyImageUtils with
 * UPLOAD_SIZE as the size limit, and a bitmap is JPEG-compressed into single-line Base64 text.
 */
package com.lantebex.app.helper.caldavo;

import android.graphics.Bitmap;
import android.util.Base64;

import com.lantebex.app.helper.MyImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传图片用：缩小拍照或相册图片，转 Base64
 */
public class FileUtils {
	// 上传图片的最大边长
	private static final int UPLOAD_SIZE = 1024;

	/** 读取并缩小本地图片，失败时返回 null */
	public static Bitmap resizePicForOpencv(String path) {
		try {
			// Any exception from reading or decoding is swallowed here, so callers must check for
			// a null bitmap.
			return MyImageUtils.revitionImageSize(path, UPLOAD_SIZE);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike the path variant, failures propagate as IOException. The stream is passed through
	 * MyImageUtils.readAll before decoding.
	 */
	public static Bitmap resizePicForOpencv(InputStream in) throws IOException {
		return MyImageUtils.decodeSampled(MyImageUtils.readAll(in), UPLOAD_SIZE);
	}

	/** JPEG 压缩后转 Base64（不换行） */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses quality 80 on the 0 to 100 JPEG scale.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
