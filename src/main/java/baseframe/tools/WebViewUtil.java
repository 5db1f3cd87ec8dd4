/*
 * Applies web settings to a WebView: script and DOM storage on, file access on, and every link
 * loaded inside the same view. One shared instance serves all callers.
 */
package baseframe.tools;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页的设置
 */
public class WebViewUtil {
    private static WebViewUtil mInstance;

    /**
     * Created lazily under a class lock. The check runs twice so that only the first calls take
     * the lock.
     */
    public static WebViewUtil getInstance() {
        if (mInstance == null) {
            synchronized (WebViewUtil.class) {
                if (mInstance == null)
                    mInstance = new WebViewUtil();
            }
        }
        return mInstance;
    }

    public void webViewSet(WebView webView) {
        WebSettings settings = webView.getSettings();
        //网页要调用 js 接口
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //网页上传图片
        settings.setAllowFileAccess(true);
        //链接在本页面打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
