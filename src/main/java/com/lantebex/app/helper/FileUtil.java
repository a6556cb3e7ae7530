/*
 * Writes a bitmap as a quality-100 JPEG at the given path, creating missing parent folders.
 * Returns the path, or null on any failure.
 */
package com.lantebex.app.helper;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/** 把位图存为 JPEG 文件，返回保存的路径；失败时返回 null */
	public static String saveBitmap2file(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// If compress returns false the method returns null; the finally block still closes
			// the stream.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
			out.flush();
			return file.getPath();
		} catch (Exception e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
