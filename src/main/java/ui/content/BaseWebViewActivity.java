/*
 * Hosts a web page and relays data between the page and the app. The page comes from an intent
 * URL, used as is or resolved through UserManager, with a JavaScript bridge named "back" and an
 * optional getLocation call. Bike numbers reach the page through the JavaScript setCode function,
 * either from global GApplication fields on restart or from a result with request code 0. Image
 * uploads use MyWebChromeClient, which saves the page's callback, opens an image picker, and
 * answers the callback in onActivityResult.
 */
package ui.content;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;

import base.component.GApplication;

import baseframe.base.MyJavascriptInterface;
import baseframe.core.BaseActivity;
import baseframe.manager.UserManager;
import baseframe.tools.FileUtilTool;
import baseframe.tools.WebViewUtil;

import com.kaopudian.spbike.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseWebViewActivity extends BaseActivity {
    private WebView base_webview;
    /**
     * Main-thread handler; JavaScript calls are posted through it so they run after the current
     * lifecycle callback returns.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview_layout);
        String pageUrl = getIntent().getStringExtra("pageUrl");
        initView();

        WebViewUtil.getInstance().webViewSet(base_webview);
        base_webview.setWebChromeClient(new MyWebChromeClient());
        // Exposes a MyJavascriptInterface object to page scripts under the name "back".
        base_webview.addJavascriptInterface(
                new MyJavascriptInterface(this),
                "back");

        // Full URLs starting with "http" load directly; anything else is treated as a path and
        // expanded by UserManager.h5Url.
        if (pageUrl.startsWith("http")) {
            base_webview.loadUrl(pageUrl);
        } else {
            base_webview.loadUrl(UserManager.getInstance().h5Url(pageUrl));
        }

        final String crruentLoc =  getIntent().getStringExtra("curAddress");
        if (crruentLoc != null) {
            // The location string is inserted into the JavaScript call without quoting, so it has
            // to be a valid JavaScript expression.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    base_webview.loadUrl("javascript:getLocation(" + crruentLoc + ")");
                }
            });
        }
    }

    private void initView() {
        base_webview = (WebView) findViewById(R.id.base_webview);

    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;

        // Back goes through the page history first and finishes only when there is none; either
        // way the key is consumed, while other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK，同时没有重写onBackPressed方法
            if (base_webview.canGoBack()) {
                base_webview.goBack();// 返回上一页面
            } else {
                finish();
            }
            back = true;
        }
        return back;
    }

    /**
     * 接扫码 或从选择界面 所返回的code码
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A value of "2" in UNLOCK_ORDER means a bike number is waiting in INPUT_BIKENUMBER from
        // another screen.
        if (GApplication.UNLOCK_ORDER.equals("2")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String bikenum = GApplication.INPUT_BIKENUMBER;
                    // JSONObject.quote turns the number into a quoted, escaped JavaScript string
                    // literal before it goes into the call.
                    base_webview.loadUrl("javascript:setCode(" + JSONObject.quote(bikenum) + ")");
                    GApplication.UNLOCK_ORDER = "";
                    GApplication.INPUT_BIKENUMBER = "";
                }
            });
            // Cleared right away, before the posted task runs, so another restart in the meantime
            // does not post a second setCode.
            GApplication.UNLOCK_ORDER = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 carries a bike number in the "result" extra, passed to the page the same
        // way as in onRestart.
        if (resultCode == RESULT_OK && data != null && requestCode == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String bikenum = data.getStringExtra("result");
                    base_webview.loadUrl("javascript:setCode(" + JSONObject.quote(bikenum) + ")");
                }
            });
            GApplication.UNLOCK_ORDER = "";
        }

        /**
         * 处理图片上传的结果
         */
        Uri result = null;
        // For the image picker, request code FILECHOOSER_RESULTCODE; a cancelled pick skips this
        // block, so the callback below receives null.
        if (resultCode != RESULT_CANCELED && requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) {
                return;
            }
            // The picked image is resolved to a file path; with external storage mounted it is
            // read as a Bitmap and saved again as a jpg named by the current time in milliseconds.
            result = data.getData();
            String img_path = FileUtilTool.getRealFilePath(this, result);
            File file = new File(img_path);
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result);
                    String tempFile = FileUtilTool.saveRomFile(this, System.currentTimeMillis() + ".jpg", bitmap);
                    file = new File(tempFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("转换异常");
                }
            }
            result = Uri.fromFile(file);
        }
        // The callback is answered once and then cleared, so each chooser request gets exactly one
        // reply.
        if (null != mUploadMessage) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

    }

    private Uri imageUri;

    /**
     * The three openFileChooser overloads match the signatures the WebView may call; each stores
     * the page's callback and opens an image picker under FILECHOOSER_RESULTCODE.
     */
    class MyWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_PICK, null);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(i, FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_PICK, null);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(i, FILECHOOSER_RESULTCODE);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_PICK, null);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(i, FILECHOOSER_RESULTCODE);
        }
    }

    /**
     * Pending upload callback from the page, set by MyWebChromeClient and consumed in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;
    private void take() {
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(file);
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent i = new Intent(captureIntent);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            i.setPackage(packageName);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(i);

        }
        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

}
