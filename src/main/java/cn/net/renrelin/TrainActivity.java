/*
 * Hosts a web page in a WebView and lets that page ask the app for a photo, which is then uploaded
 * and its outcome reported back to the page. The page calls jsObject.fileChooser(id), which shows
 * a camera or gallery dialog; the chosen intent's result comes back through onActivityResult as a
 * Bitmap built by FileUtils.resizePicForOpencv. PhotoTask posts the image as Base64 through WebApi
 * off the main thread. The flow ends in callBackJS, which runs the page's callBackJS function with
 * the stored id and a server string, "1" for a cancel or missing image, or "0" for a failed
 * upload. Back navigation walks the WebView history before the activity closes, and finish
 * destroys the WebView.
 */
package cn.net.renrelin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.helper.MyImageUtils;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.SDCardUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.caldavo.FileUtils;
import com.lantebex.app.wcf.caldavo.WebApi;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainActivity extends BaseActivity implements View.OnClickListener {

    public static final int FILECHOOSER_RESULTCODE = 1;

    String TAG = "TrainActivity";
    WebApi webApi;

    WebView trainView;
    LinearLayout contentView;
    RelativeLayout rlTopBar;

    /**
     * Only SHOW_WEB_TITLE makes onReceivedTitle replace the header text; at its initial 10000 the
     * title taken from the intent stays.
     */
    int from = 10000;
    protected static final int SHOW_WEB_TITLE = 1001;

    private TextView titleTextView;

    /**
     * Set to true right after the chooser dialog is shown and cleared by either menu action before
     * it dismisses the dialog, so onDismiss can tell a back press or outside tap (still true,
     * reports "1") from a real choice.
     */
    public boolean isCancel;// 判断用户取消了操作
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    private AlertDialog fileChooseDialog;// 调用相机或者相册选择的dialog
    /**
     * vFile, fileName and imagePaths are shared state: the dialog sets fileName, openCarcme
     * derives the path from it, afterOpenCamera reads that path back, and PhotoTask sends fileName
     * as the upload name.
     */
    private File vFile;// 照片封装类
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
    private String fileName;// 照片名字部分
    private String imagePaths;// 照片路径及名字部分
    /**
     * Set by the page through fileChooser and echoed in every callBackJS payload so the page can
     * match the answer to its request.
     */
    public String id;

    String toPage;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_train);
        contentView = (LinearLayout) findViewById(R.id.content_view);

        Button backButton = (Button) findViewById(R.id.btn_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);

        titleTextView.setText(getIntent().getStringExtra("title"));
        toPage = getIntent().getStringExtra("toPage");

        Button btn_function = (Button) this.findViewById(R.id.btn_function);

        backButton.setOnClickListener(this);
        webApi = new WebApi(this);

        trainView = (WebView) findViewById(R.id.train_webview);
        WebSettings webSettings = trainView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes JSObject to page scripts under the name jsObject, so a script can call
        // jsObject.fileChooser(id).
        trainView.addJavascriptInterface(new JSObject(), "jsObject");
        webSettings.setDatabaseEnabled(true);
        String dir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        trainView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Without a connection nothing is loaded and no loading indicator is shown, so
        // onPageFinished never has to hide one.
        if (NetworkUtil.isConnect(this)) {
            showLoading(getString(R.string.loading_data));
            trainView.loadUrl(getIntent().getStringExtra("load_url"));
        } else {
            ToastHelper.showMsg(this,
                    getString(R.string.network_connections_wrong), false);
        }
        trainView.requestFocus();
        trainView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 所有的链接都在WebView中打开，而不是通过第三方的浏览器打开；
                // tel: 链接交给拨号界面
                if (!url.startsWith("tel:")) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(intent);
                }
                // Returning true tells the WebView the URL was handled here, so it does not also
                // run its default handling.
                return true;
            }
        });
        trainView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Alerts are confirmed at once without showing anything, so page scripts calling
                // alert() continue immediately.
                result.confirm();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // 只允许本页所在的站点定位，链接到的其它站点不给
                callback.invoke(origin, TextUtils.equals(Uri.parse(origin).getHost(),
                        Uri.parse(getIntent().getStringExtra("load_url")).getHost()), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                switch (from) {
                    case SHOW_WEB_TITLE:
                        titleTextView.setText(title);
                        break;
                    default:
                        break;
                }

            }

        });

        btn_function.setText("关闭");
        btn_function.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When opened with toPage "mainActivity", back skips the WebView history entirely:
            // MainActivity is brought to the front and this activity finishes.
            if ("mainActivity".equals(toPage)) {
                Intent intent = new Intent();
                intent.setClass(TrainActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else {
                if (trainView != null) {
                    Log.i(TAG, "KeyEvent.KEYCODE_BACK");
                    if (trainView.canGoBack()) { // WebView中有之前的页面则返回上一页
                        trainView.goBack();
                        return true;
                    }
                }
            }

            finish();
            return true;
        }
        // Only the back key is consumed; every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The null check keeps a second finish call from touching a WebView already destroyed; the
        // view is detached from its parent before destroy.
        if (trainView != null) {
            trainView.clearView();
            contentView.removeView(trainView);
            trainView.removeAllViews();
            trainView.destroy();
            trainView = null;
        }
        super.finish();
    }

    /**
     * 选择图片，调用相机或相册
     */
    private void selectImage() {
        // Without external storage the dialog is not shown and the page gets no callback at all.
        if (SDCardUtil.isSDCardExisted()) {
            String[] selectPicTypeStr = {"拍照", "相册"};
            // The dialog is built once and reused; fileName is fixed when an item is tapped, so
            // each pick gets a fresh timestamped name.
            if (fileChooseDialog == null) {
                fileChooseDialog = new AlertDialog.Builder(this).setItems(
                        selectPicTypeStr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fileName = sdf.format(new Date()) + ".jpg";
                                switch (which) {
                                    case 0:
                                        openCarcme();
                                        break;
                                    case 1:
                                        chosePic();
                                        break;
                                }
                            }
                        }).create();
            }
            // The dismiss listener is set on every call, replacing the previous one on the reused
            // dialog.
            fileChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(isCancel){
                        callBackJS("1");
                    }
                }
            });
            fileChooseDialog.show();
            isCancel = true;

        }
    }

    private void openCarcme() {

        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to cacheDir/EZHUANGXIU/temp/<fileName>; a missing file gets its parent
        // folders created, while an existing one with the same name is deleted so the camera
        // writes a fresh file.
        imagePaths = MyImageUtils.getCacheDir() + File.separator + "EZHUANGXIU"
                + File.separator + "temp" + File.separator + fileName;
        vFile = new File(imagePaths);
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // 拍照后的图片存放的全路径
        Uri uri = Uri.fromFile(vFile);
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Cleared before dismiss so the dismiss listener does not report a cancel.
        isCancel=false;
        fileChooseDialog.dismiss();
         startActivityForResult(intent1, REQ_CAMERA);
    }

    /**
     * Reads the photo back from imagePaths into a Bitmap, then deletes the temporary file so only
     * the in-memory image remains.
     */
    private Bitmap afterOpenCamera() {
        Bitmap tempBitMap = FileUtils.resizePicForOpencv(imagePaths);
        File temp = new File(imagePaths);
        if (temp.exists()) {
            temp.delete();
        }
        return tempBitMap;

    }

    private void chosePic() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
        String IMAGE_UNSPECIFIED = "image/*";
        innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        isCancel=false;

        fileChooseDialog.dismiss();

        startActivityForResult(wrapperIntent, REQ_CHOOSE);
    }

    /**
     * Opens the picked content URI through the ContentResolver; a null stream or any exception
     * shows an error toast and returns null, which onActivityResult turns into a "1" callback.
     */
    private Bitmap afterChosePic(Intent data) {
        Bitmap tempBitMap = null;
        Uri uri = data.getData();

        ContentResolver cr = this.getContentResolver();
        try {
            InputStream is = cr.openInputStream(uri);
            if (is != null) {
                tempBitMap = FileUtils.resizePicForOpencv(is);
                is.close();
            } else {
                ToastHelper.showMsg(this, "读取相片出错!", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showMsg(this, "读取相片出错!", false);
        }
        return tempBitMap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bitmap image = null;
        // The request code picks the decoder; for the gallery a result without a data URI (for
        // example a cancelled pick) leaves image null.
        if (requestCode == REQ_CAMERA) {
            image = afterOpenCamera();
        } else if (requestCode == REQ_CHOOSE) {
            if (intent != null && intent.getData() != null) {
                image = afterChosePic(intent);
            }
        }

        // A Bitmap starts the upload, which answers the page later; no Bitmap answers "1" right
        // away.
        if (image != null) {
            new PhotoTask().execute(fileName, image);
        }
        else
        {
            callBackJS("1");
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void callBackJS(String url) {
        // 值经过转义后再拼入脚本
        String callBackJson = "{\"id\":" + JSONObject.quote(String.valueOf(id))
                + ",\"url\":" + JSONObject.quote(String.valueOf(url)) + "}";
        trainView.loadUrl("javascript:callBackJS(" + callBackJson
                + ");");
    }

    @Override
    void backClicked() {
        isBackAllowed = true;// 在点击返回按钮时，确定是否允许按返回键返回上一界面
    }

    @Override
    public void onClick(View v) {
        // The back button mirrors onKeyDown: return to MainActivity, else step back in WebView
        // history, else close.
        switch (v.getId()) {
            case R.id.btn_back:
                if ("mainActivity".equals(toPage)) {
                    Intent intent = new Intent();
                    intent.setClass(TrainActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    if (trainView.canGoBack()) { // WebView中有之前的页面则返回上一页
                        trainView.goBack();
                        break;
                    }
                }

                finish();
                break;
            // The function button, labelled close in onCreate, always finishes, first bringing
            // MainActivity to the front when toPage asks for it.
            case R.id.btn_function:

                if ("mainActivity".equals(toPage)) {
                    Intent intent = new Intent();
                    intent.setClass(TrainActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }

                break;
        }
    }

    class JSObject {
        @JavascriptInterface
        public void fileChooser(String id) {
            TrainActivity.this.id = id;
            // 桥接方法在 JavaBridge 线程上调用，对话框须在界面线程上建
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectImage();
                }
            });
        }
    }

    /**
     * Parameters are passed as Object varargs: params[0] must be the file name String and
     * params[1] the Bitmap, in that order.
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
            String picBase64 = FileUtils.bitmapToBase64(img);
            // The Bitmap is recycled once encoded, so it must not be used after this task starts.
            img.recycle();
            // Plus signs, spaces and CRLF line breaks in the Base64 text are swapped for the
            // marker strings |JH|, |KG| and |HC| before posting; for example "ab+c" becomes
            // "ab|JH|c".
            picBase64 = picBase64.replace("+", "|JH|");
            picBase64 = picBase64.replace(" ", "|KG|");
            picBase64 = picBase64.replace("\r\n", "|HC|");
            System.gc();
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("name", fileName));
            parameters.add(new BasicNameValuePair("img", picBase64));
            return webApi.post(method, parameters);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            hideLoading();
            // result[0] holds the HTTP status as text and result[1] the response body.
            int responseCode = Integer.valueOf(result[0]);
            String json = result[1];
            if(responseCode==200)
            {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    String msg =jsonObject.getString("msg");
                    // State 0 shows the server message and then falls through to the "0" callback;
                    // only state 1 passes msg to the page and returns early.
                    if(state==0)
                    {
                        ToastHelper.showMsg(TrainActivity.this, msg, false);
                    }
                    else if(state==1)
                    {
                        callBackJS(msg);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // For a non-200 status the body's "message" field is shown if it parses; either
                // way the page receives "0".
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    ToastHelper.showMsg(TrainActivity.this, jsonObject.getString("message"), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            callBackJS("0");
        }
    }

}
