/*
 * Offers a three-item chooser (take photo, pick from gallery, cancel) and launches either the
 * camera or the gallery picker on the hosting Activity, both with request code 2. The camera
 * writes straight into the file at aPath. A gallery result is handed to onImagePicked as a cursor,
 * and a camera result is read back from aPath by sendImage. Both load a scaled-down bitmap, write
 * it to aPath and record the returned location in savePath. flag records which source was
 * launched, and isSelectPhoto and isCropPhoto are set when a pick or crop starts and are cleared
 * only through their setters. cropImage starts a square system crop whose bitmap comes back in the
 * result extras.
 */
package com.lantebex.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.net.renrelin.R;

import com.lantebex.app.adapter.SelectorDialogAdapter;
import com.lantebex.weitown.ui.SelectorDialog;

import java.io.File;
import java.util.ArrayList;

public class ImageDialogHelper {
	private Context aContext;
	private String aPath;
	/**
	 * Stays empty until onImagePicked or sendImage loads a non-null bitmap; it then holds whatever
	 * FileUtil.saveBitmap2file returned.
	 */
	private String savePath = "";
	/**
	 * True after the gallery pick is launched and false after the camera is launched; read back
	 * through isAlbum.
	 */
	boolean flag;
	private boolean isSelectPhoto = false;
	private boolean isCropPhoto=false;
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param _path
	 *            保存图片路径
	 */
	public ImageDialogHelper(Context context, String _path) {
		aContext = context;
		this.aPath = _path;
	}
	
	public String getSavePath() {
		return savePath;
	}

	public void popupSectionDialog() {
		final SelectorDialog dialog = new SelectorDialog(aContext,
				R.style.selectorDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// The order of these items must match the positions handled in the click switch: 0 is
		// camera, 1 is gallery, 2 is cancel.
		ArrayList<String> datas = new ArrayList<String>();
		datas.add(aContext.getResources().getString(R.string.photograph));
		datas.add(aContext.getResources().getString(R.string.photo_choosertask));
		datas.add(aContext.getResources().getString(R.string.vision_cancel));

		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		SelectorDialogAdapter adapter = new SelectorDialogAdapter(aContext,
				datas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:// 拍照
					startCameraActivity();
					isSelectPhoto=true;
					dialog.dismiss();
					break;
				case 1:// 相册选取
					startImagePickActivity();
					isSelectPhoto=true;
					dialog.dismiss();
					break;

				// Cancel only closes the dialog and leaves flag and isSelectPhoto as they were.
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * 从相册选取图片
	 */
	private void startImagePickActivity() {
		flag = true;
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		// The picker starts only from a live Activity; otherwise nothing is launched, although
		// flag has already been set to true.
		if (aContext instanceof Activity) {
			Activity activity = (Activity) aContext;
			if (!activity.isFinishing()) {
				activity.startActivityForResult(i, 2);
			}
		}

	}

	/**
	 * 开启相机
	 */
	protected void startCameraActivity() {
		//拍照获取到的是原图
		flag = false;
		// An empty file is created at aPath for the camera to fill; a creation failure is only
		// logged, and the capture is still launched.
		File file = new File(aPath);
	 
		Uri outputFileUri = Uri.fromFile(file);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				Log.i("" + aContext, "write image file failed");
			}
		}

		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the full-size photo goes to this file, so sendImage reads aPath
		// afterwards instead of a bitmap from the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		((Activity) aContext).startActivityForResult(intent, 2);
	}

	/**
	 * 调用系统裁剪
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		isCropPhoto=true;
		// Asks for a 1:1 crop scaled to outputX by outputY; with return-data true, the cropped
		// bitmap arrives in the result Intent rather than a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		((Activity) aContext).startActivityForResult(intent, requestCode);

	}

	/**
	 * 调用相册获取到图的处理办法
	 * 
	 * @param cursor
	 * @param filePathColumn
	 * @return
	 */
	public Bitmap onImagePicked(Cursor cursor, String[] filePathColumn) {
		// Reads the first row only, so the cursor must hold at least one row; it is closed here,
		// so the caller must not use it again.
		cursor.moveToFirst();
		
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String image_path = cursor.getString(columnIndex);/* 获取从相册选取图片的地址 */
		cursor.close();

		Bitmap bitmap = null;
		// A path that StringUtils.isImageUrl rejects yields null and leaves savePath unchanged.
		if (StringUtils.isImageUrl(image_path)) {
			bitmap = BitmapHelper.getSmallBitmap(image_path);
		}
		/* 保存 */
		if (bitmap != null) {
			// The scaled copy of the gallery image is written to aPath, so later reads of aPath
			// see this image.
			savePath = FileUtil.saveBitmap2file(bitmap, aPath);
		}
		return bitmap;
	}

	/**
	 * 发送图片的处理办法
	 * 
	 * @return
	 */
	public Bitmap sendImage() {
		// Returns a rounded-corner copy, but the unrounded scaled bitmap is what gets saved; if
		// loading fails, both the result and savePath stay as before.
		Bitmap bitmap = BitmapHelper.getSmallBitmap(aPath);
		Bitmap roundBitmap=null;
		if (bitmap != null) {
			roundBitmap=BitmapHelper.getRoundedCornerBitmap(bitmap, false);
			savePath = FileUtil.saveBitmap2file(bitmap, aPath);
		}
		return roundBitmap;
	}
	/**
	 * 判断图片来源是否是相册
	 * @return
	 */
	public boolean isAlbum(){
		return flag;
	}

	public boolean isSelectPhoto() {
		return isSelectPhoto;
	}

	public void setSelectPhoto(boolean isSelectPhoto) {
		this.isSelectPhoto = isSelectPhoto;
	}

	public boolean isCropPhoto() {
		return isCropPhoto;
	}

	public void setCropPhoto(boolean isCropPhoto) {
		this.isCropPhoto = isCropPhoto;
	}

}
