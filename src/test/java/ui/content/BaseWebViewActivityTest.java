/*
 * Drives BaseWebViewActivity under Robolectric through the intent's pageUrl extra and checks what
 * its X5 WebView loads, read back from the shadow of the platform WebView that the X5 wrapper
 * holds. page builds and sets up a screen, web reaches that shadow, and loaded drains the main
 * looper before reading the last loaded URL, so loads posted to the looper are counted. The tests
 * cover relative and absolute URLs, the back key with and without page history, the JavaScript
 * bridge registered as "back", the scan result sent back into the page, and the file chooser
 * callback.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.kaopudian.spbike.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import base.component.GApplication;
import baseframe.base.MyJavascriptInterface;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;

/** The web pages in the X5 WebView (on the system WebView without the X5 core). */
public class BaseWebViewActivityTest extends Screens {

    /**
     * Builds through the BASE_WEBVIEW_ACTIVITY action intent with only the pageUrl extra set;
     * setup runs create, start and resume, so the first load has been requested when this returns.
     */
    ActivityController<BaseWebViewActivity> page(String pageUrl) {
        return Robolectric.buildActivity(BaseWebViewActivity.class,
                new Intent(ActivityManager.BASE_WEBVIEW_ACTIVITY).putExtra("pageUrl", pageUrl)).setup();
    }

    ShadowWebView web(Activity screen) {
        // The X5 WebView hands out the platform WebView through getView, and only that one has a
        // Robolectric shadow; the cast relies on the X5 core being absent.
        return shadowOf((android.webkit.WebView) ((WebView) screen.findViewById(R.id.base_webview)).getView());
    }

    String loaded(Activity screen) {
        // Loads may be posted instead of run at once, so the main looper is drained first; without
        // it getLastLoadedUrl could still hold an earlier URL.
        shadowOf(Looper.getMainLooper()).idle();
        return web(screen).getLastLoadedUrl();
    }

    @Test
    public void pagesAndBackKey() throws Exception {
        BaseWebViewActivity screen = page("/helpStroke.html").get();
        // A relative pageUrl is appended to the h5 host and gets user, token, type and lang query
        // parameters; signed out, user and token are empty.
        assertEquals("http://h5.example/helpStroke.html?user=&token=&type=android&lang=zh-Hans", loaded(screen));
        assertTrue(((WebView) screen.findViewById(R.id.base_webview)).getSettings().getJavaScriptEnabled());
        // No history has been pushed, so the back key finishes the activity instead of going back
        // in the page.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());

        logIn("13800138000");
        String token = UserManager.getInstance().getUserLoginInfo().getToken();
        screen = page("/myWallet.html").get();
        // After logIn the same query carries the user id and the stored token, so the token is
        // read from UserManager rather than written out.
        assertEquals("http://h5.example/myWallet.html?user=10001&token=" + token + "&type=android&lang=zh-Hans", loaded(screen));

        screen = page("http://other.example/news.html").get();
        // An absolute URL is loaded exactly as given, with no query added.
        assertEquals("http://other.example/news.html", loaded(screen));
        // Two history entries make going back possible, so the back key below goes back once in
        // the page and leaves the activity running.
        web(screen).pushEntryToHistory("http://other.example/news.html");  // the page opened a link
        web(screen).pushEntryToHistory("http://other.example/news2.html");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertEquals(1, web(screen).getGoBackInvocations());
    }

    @Test
    public void bridgeScanAndFileInput() throws Exception {
        ActivityController<BaseWebViewActivity> controller = page("/myClaim.html");
        BaseWebViewActivity screen = controller.get();
        // The object registered with the page under the name back is fetched from the shadow, so
        // its methods can be called as the page's JavaScript would.
        MyJavascriptInterface bridge = (MyJavascriptInterface) web(screen).getJavascriptInterface("back");

        // scan with the camera: the scanner answers request 0 with "result"
        bridge.sweepLock();
        // sweepLock sets UNLOCK_ORDER to "2" and starts the scanner for result with request code
        // 0; once the code is sent to the page, UNLOCK_ORDER is emptied again.
        assertEquals("2", GApplication.UNLOCK_ORDER);
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityManager.SWEEP_LOCK, scan.intent.getAction());
        assertEquals(0, scan.requestCode);
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "SP-0042"));
        // The scanned text is passed quoted, as a JavaScript string argument to setCode.
        assertEquals("javascript:setCode(\"SP-0042\")", loaded(screen));  // a string, whatever the code holds
        assertEquals("", GApplication.UNLOCK_ORDER);

        // the number typed by hand is left in GApplication and read when the page comes back
        bridge.sweepLock();
        // No scanner result arrives in this case; the number sits in the static field, and the
        // lifecycle round trip below is what makes the screen pick it up on its return.
        GApplication.INPUT_BIKENUMBER = "8716117000005";
        controller.pause().stop().restart().start().resume();
        assertEquals("javascript:setCode(\"8716117000005\")", loaded(screen));
        assertEquals("", GApplication.UNLOCK_ORDER);
        // Both statics are emptied once the code is sent, so a later return has nothing to send
        // again.
        assertEquals("", GApplication.INPUT_BIKENUMBER);

        // a file input: the picked image reaches the page's callback as a file Uri
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A real PNG is copied into the cache directory so the chooser result points at an image
        // that can be decoded and re-encoded.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(Files.readAllBytes(Paths.get("src/main/res/mipmap-xhdpi/head_portrait_default.png")));
        }
        // A one-element array lets the lambda keep the Uri handed to the page's callback.
        Uri[] received = new Uri[1];
        ValueCallback<Uri> callback = uri -> received[0] = uri;
        ((WebView) screen.findViewById(R.id.base_webview)).getWebChromeClient().openFileChooser(callback, "image/*", "");
        // openFileChooser starts an ACTION_PICK for result on the external images content URI.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("file", received[0].getScheme());
        File sent = new File(received[0].getPath());
        // The callback does not get the picked file itself but a JPEG copy written into the app's
        // files directory.
        assertEquals(app.getFilesDir(), sent.getParentFile());  // saved again as JPEG by saveRomFile
        assertTrue(sent.getName().endsWith(".jpg") && sent.length() > 0);

        // The bridge's back call finishes the activity.
        bridge.back();
        assertTrue(screen.isFinishing());
    }
}
