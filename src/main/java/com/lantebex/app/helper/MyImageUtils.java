/*
 * Downloads, caches and decodes images. download fetches bytes over HttpURLConnection from the
 * rewritten URL. getImage either stores them in a file named by the URL's md5 or decodes them
 * directly. decodeSampled shrinks the result by powers of two.
 */
package com.lantebex.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.lantebex.app.wcf.AsyncHttpServiceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载、缓存和缩小（须在后台线程中下载）
 */
public class MyImageUtils {
	private static final int TIMEOUT = 30 * 1000;

	/** 应用的图片缓存目录（存储卡上的 caldavo 目录） */
	public static File getCacheDir() {
		// The folder is checked and created on every call, under the external storage root.
		File dir = new File(Environment.getExternalStorageDirectory(), "caldavo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 下载图片到 cacheDir（文件名为地址的 md5），已缓存时直接返回文件 Uri */
	public static Uri getImage(String url, File cacheDir) throws IOException {
		String name = TokenHelper.md5(url);
		// A suffix is kept only if the last dot comes after the last slash and the suffix, cut at
		// ? or #, is at most five characters. For example, .../a.png?x=1 yields .png.
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/')) {
			String suffix = url.substring(dot).replaceAll("[?#].*$", "");
			if (suffix.length() <= 5) {
				name += suffix;
			}
		}
		File file = new File(cacheDir, name);
		if (!file.exists()) {
			byte[] data = download(url);
			// Writing to a .tmp file and then renaming means the cache check above only finds the
			// final name after a complete write.
			File temp = new File(cacheDir, name + ".tmp");
			FileOutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// If the rename fails, the temp file is deleted and the call throws.
			if (!temp.renameTo(file)) {
				temp.delete();
				throw new IOException("cannot save " + file);
			}
		}
		return Uri.fromFile(file);
	}

	/** 下载并解码图片；下载失败时抛出 IOException，解码失败时返回 null */
	public static Bitmap getImage(String url) throws IOException {
		byte[] data = download(url);
		// decodeByteArray returns null for data it cannot decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 读取本地图片并缩小到宽高都不超过 size（按 2 的倍数采样） */
	public static Bitmap revitionImageSize(String path, int size) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return decodeSampled(readAll(in), size);
		} finally {
			in.close();
		}
	}

	/** 解码图片数据，按 2 的倍数采样到宽高都不超过 size */
	public static Bitmap decodeSampled(byte[] data, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels. For
		// undecodable data both are -1, so sample stays 1.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// The sample doubles until both sides fit. For 3000x2000 with size 800, sample 2 still
		// leaves 1500, and sample 4 gives 750x500.
		while (options.outWidth / sample > size || options.outHeight / sample > size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 读出流中的全部数据 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				AsyncHttpServiceHelper.rewrite(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Any status outside 200-299 throws before the body is read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs even when the status check or the read throws.
			conn.disconnect();
		}
	}
}
