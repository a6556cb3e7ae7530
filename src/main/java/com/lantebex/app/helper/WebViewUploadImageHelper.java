/*
 * Lets a WebView page pick a photo from the camera or the gallery, shrink it, upload it as Base64
 * and report back through CallBackJS. selectImage stores the page's id and type and shows a
 * chooser dialog. Picking an option dismisses the dialog and starts an activity for result on the
 * owning activity or fragment, which must forward its result to this helper's onActivityResult.
 * That method decodes the image and runs PhotoTask, which posts it and answers the page with the
 * returned msg, with "0" on failure, or with "1" when nothing was picked. The fields id, type,
 * fileName and imagePaths carry state from one step to the next.
 */
package com.lantebex.app.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import cn.net.renrelin.BaseActivity;
import cn.net.renrelin.R;

import com.lantebex.app.helper.caldavo.ChooseImageHelper;
import com.lantebex.app.helper.caldavo.FileUtils;
import com.lantebex.app.wcf.caldavo.WebApi;
import com.lantebex.weitown.fragment.BaseFragment;
import com.lantebex.weitown.ui.ChooseImageDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView上传图片处理类
 */
public class WebViewUploadImageHelper {

	public static final int FILECHOOSER_RESULTCODE = 1; // 文件选择器返回
	private ChooseImageDialog chooseImageDialog;
	private String id;
	private String type;
	private boolean isActivity;
	private BaseActivity activity;
	private BaseFragment fragment;
	private Context context;
	private File vFile;
	private String imagePaths;
	private String fileName;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	public static final int REQ_CAMERA = 2;
	public static final int REQ_CHOOSE = 3;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
	private WebApi webApi;
	/**
	 * True while the chooser is open and no option has been picked; the dismiss listener sends "1"
	 * only while it is still true.
	 */
	private boolean isCancel;
	private CallBackJS callBackJS;

	public WebViewUploadImageHelper(BaseActivity activity,BaseFragment fragment,CallBackJS callBackJS) {
		// An activity wins over a fragment when both are given. isActivity then routes
		// startActivityForResult, getString and the loading calls to that owner.
		if (activity != null) {
			this.activity = activity;
			this.context = activity;
			isActivity = true;
		}else if (fragment != null) {
			this.fragment = fragment;
			this.context = fragment.getActivity();
			isActivity = false;
		}
		this.callBackJS = callBackJS;
		webApi = new WebApi(context);
	}

	/** 选择图片 */
	public void selectImage(String id,String type) {
		// Kept in fields because the dialog callbacks, onActivityResult and PhotoTask read them
		// later. Without external storage nothing is shown and no callback is made.
		this.id = id;
		this.type = type;
		if (SDCardUtil.isSDCardExisted()) {
			// 如果chooseImageDialog为空，则创建对话框
			if (chooseImageDialog == null) {
				DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (isCancel) {
							callBackJS.callBackJS(WebViewUploadImageHelper.this.id, "1");
						}
					}
				};
				ChooseImageHelper.ChooseImageDialogListener chooseImageDialogListener = new ChooseImageHelper.ChooseImageDialogListener() {

					@Override
					public void onClick(int which) {
						// 用当前时间生成文件名
						fileName = sdf.format(new Date()) + ".jpg";
						// which 0 starts the camera and 1 the gallery. In both cases the file name
						// is built from the click time with a .jpg suffix.
						switch (which) {
						case 0:
							// 启动照相
							openCarcme();
							break;
						case 1:
							// 启动相册
							chosePic();
							break;
						}
					}

				};
				// 创建对话框
				chooseImageDialog = ChooseImageHelper.showChooseImage(context,
						chooseImageDialogListener, onDismissListener);
			} else { // 如果chooseImageDialog不为空，则显示对话框
				chooseImageDialog.show();

			}
			// Set after showing, so a dismissal without a pick reports "1". openCarcme and
			// chosePic clear it before dismissing so that no "1" is sent.
			isCancel = true;
		}
	}

	/** 打开照相机 */
	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imagePaths = MyImageUtils.getCacheDir() + File.separator
				+ "EZHUANGXIU" + File.separator + "temp" + File.separator
				+ fileName;
		vFile = new File(imagePaths);
		// A missing path gets its parent folders created. An existing file with the same name is
		// deleted so the camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// The camera writes the full-size photo to this file URI, and afterOpenCamera reads it
		// back through imagePaths.
		Uri cameraUri = Uri.fromFile(vFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		isCancel = false;
		chooseImageDialog.dismiss();
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * openCarcme专属，读取拍照结果并删除临时文件
	 */
	private Bitmap afterOpenCamera() {
		// Decodes and resizes the photo from the temp path, then deletes the file so the capture
		// leaves no temp copy.
		Bitmap tempBitMap = FileUtils.resizePicForOpencv(imagePaths);
		File temp = new File(imagePaths);
		if (temp.exists()) {
			temp.delete();
		}
		return tempBitMap;
	}

	/** 打开相册 */
	private void chosePic() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		isCancel = false;
		chooseImageDialog.dismiss();
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * chosePic专属，读取所选图片
	 */
	private Bitmap afterChosePic(Intent data) {
		Bitmap tempBitMap = null;
		// Opens the picked content URI through the ContentResolver. A null stream or any exception
		// shows a toast and returns null, which makes onActivityResult report "1".
		Uri uri = data.getData();
		ContentResolver cr = context.getContentResolver();
		InputStream is = null;
		try {
			is = cr.openInputStream(uri);
			if (is != null) {
				tempBitMap = FileUtils.resizePicForOpencv(is);
			} else {
				ToastHelper.showMsg(context,
						R.string.photo_choose_photo_exception, false);
			}
		} catch (Exception e) {
			ToastHelper.showMsg(context, R.string.photo_choose_photo_exception,
					false);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return tempBitMap;
	}

	/** 后续处理 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bitmap image = null;
		// resultCode is not consulted. The camera branch reads the temp file; the gallery branch
		// needs a non-null intent that carries data.
		if (requestCode == REQ_CAMERA) {
			image = afterOpenCamera();
		} else if (requestCode == REQ_CHOOSE && null != intent) {
			if (null != intent.getData()) {
				image = afterChosePic(intent);
			}
		}
		// A decoded image starts the upload under fileName; when there is no image the page gets
		// "1".
		if (image != null) {	
			new PhotoTask().execute(fileName,image);
		}else {
			callBackJS.callBackJS(id, "1");
		}
	}

	/**
	 * Runs the upload off the UI thread, with the loading indicator shown before it and hidden
	 * after. It reads the outer id and type when it finishes, not when it starts.
	 */
	class PhotoTask extends AsyncTask<Object, Void, String[]> {
		File file;

		@Override
		protected void onPreExecute() {
			showLoading(getString(R.string.upload));
		}

		@Override
		protected String[] doInBackground(Object... params) {
			String method = "/1.0/activity/postUploadPic";
			String fileName = (String) params[0];
			Bitmap img = (Bitmap) params[1];
			// The Bitmap is recycled right after encoding, so callers must not use it after
			// passing it in.
			String picBase64 = FileUtils.bitmapToBase64(img);
			// 释放Bitmap资源
			img.recycle();
			// Replaces each plus sign, space and CRLF in the Base64 text with a marker token
			// before the text is sent as a form field.
			picBase64 = picBase64.replace("+", "|JH|").replace(" ", "|KG|").replace("\r\n", "|HC|");
			System.gc();// 请求回收内存
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("name", fileName));
			parameters.add(new BasicNameValuePair("type", type));
			parameters.add(new BasicNameValuePair("img", picBase64));
			String[] ss;
			try {
				// Any exception is turned into a 500 code with a JSON message, so a network
				// failure still reaches onPostExecute as a code and a body.
				ss = webApi.post(method, parameters);
			} catch (Exception e) {
				ss = new String[] { "500", "{\"message\":\"网络异常！\"}" };
			}
			return ss;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			hideLoading();
			int responseCode = Integer.valueOf(result[0]);
			String json = result[1];
			// On 200, state 1 sends msg to the page and returns. State 0 toasts msg, and any other
			// state or bad JSON falls through to "0". A non-200 body has its message field toasted
			// (for example the 500 built above) and then "0" is sent.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					int state = jsonObject.getInt("state");
					String msg = jsonObject.getString("msg");
					if (state == 0) {
						ToastHelper.showMsg(context, msg, false);
					} else if (state == 1) {
						callBackJS.callBackJS(id, msg);
						return;
					}
				} catch (JSONException e) {
				}
			} else {
				try {
					JSONObject jsonObject = new JSONObject(json);
					ToastHelper.showMsg(context, jsonObject.getString("message"), false);
				} catch (JSONException e) {
				}
			}
			callBackJS.callBackJS(id, "0");
		}
	}

	/**
	 * Receives the page id and either the upload's msg, "0" or "1".
	 */
	public interface CallBackJS{
		void callBackJS(String id,String url);
	}

	/**
	 * The request goes to whichever owner the constructor picked, so that owner's onActivityResult
	 * receives the result.
	 */
	private void startActivityForResult(Intent intent, int requestCode){
		if (isActivity) {
			activity.startActivityForResult(intent, requestCode);
		}else {
			fragment.startActivityForResult(intent, requestCode);
		}
	}

	private String getString(int resId){
		return isActivity ? activity.getString(resId) : fragment.getString(resId);
	}

	private void showLoading(String msg){
		if (isActivity) {
			activity.showLoading(msg);
		}else {
			fragment.showLoading(msg);
		}
	}

	private void hideLoading(){
		if (isActivity) {
			activity.hideLoading();
		}else {
			fragment.hideLoading();
		}
	}
}
