/*
 * Runs the whole app inside Robolectric, driven by system properties. run optionally starts the
 * in-process API server, prepares the device and a login, launches the start Intent, then executes
 * the semicolon-separated commands one at a time. After the launch and after each command, settle
 * lets the main looper and server answers catch up. follow keeps the stack of ActivityControllers
 * in step with what the app starts and finishes. print then writes out the top window's view tree,
 * any new Toast and a PNG. The stack, the per-bike locks and the server are the state all steps
 * share.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.amap.api.maps.MapView;

import apiserver.ApiServer;
import testutil.AppTestBase;
import apiserver.State;
import camera.QrCamera;
import lock.BikeLock;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import testutil.Capture;
import testutil.Pull;
import ui.modes.BaseDataObject;
import ui.modes.PersonalInfo;
import ui.modes.UserLoginInfo;
import ui.modes.VerificationCode;

/**
 * 启动器: 在Robolectric(宿主)中运行应用, 像 am start 和手指; 属性和命令见 README.md
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    /** 栈中的一个Activity及启动它的Intent和请求码 */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        /**
         * The Intent as the app started it, without the component launch adds; follow passes it to
         * receiveResult of the entry below.
         */
        Intent intent;
        /**
         * -1 for a plain start; only entries with a code of 0 or more return their result to the
         * entry beneath.
         */
        int requestCode;

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * Index 0 is the bottom, and the last entry is the top activity that commands act on.
     */
    private final List<Entry> stack = new ArrayList<>();
    /** 每辆车的车锁(车锁替身), 按车辆编号 */
    private final Map<String, BikeLock> locks = new HashMap<>();
    private Application app;
    /** 进程内的API替身服务器, 短信验证码在它的 state.codes; 给了 api.url 时为 null */
    private ApiServer server;
    /**
     * The Toast already printed, so each Toast is printed only once.
     */
    private Toast lastToast;
    private int shots;

    @Test
    public void run() throws Exception {
        // With no api.url given, the in-process server is started and its url set as api.url; the
        // finally block stops it and clears the property again.
        if (System.getProperty("api.url") == null) {
            server = ApiServer.start(0);
            System.setProperty("api.url", server.url());
        }
        try {
            app = RuntimeEnvironment.getApplication();
            device();
            if (server != null) {
                // One BikeLock per bike the server knows, built from its number and MAC; with an
                // external api.url, locks stays empty.
                for (State.Bike bike : server.state.bikes) locks.put(bike.bikenumber, new BikeLock(bike.bikenumber, bike.mac));
            }
            // held is true when a start activity is given, because the main page that would
            // otherwise keep the login in memory is then never opened.
            if (System.getProperty("login") != null) login(System.getProperty("login"), System.getProperty("start") != null);
            String start = System.getProperty("start");
            // By default the app's launcher activity, as a tap on its icon would start it.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            if (start != null) {
                intent = new Intent().setClassName(app, start);
                // start is first tried as an activity class in the app; when nothing resolves, the
                // same string is used as an Intent action.
                if (app.getPackageManager().resolveActivity(intent, 0) == null) intent = new Intent(start);
                for (String pair : System.getProperty("extras", "").split(",")) {
                    // Each pair is key[:type]=value, where the value is everything after the first
                    // =. So -Dextras=deposit:double=99,note=a=b puts 99.0 under deposit and "a=b"
                    // under note; pairs without = are skipped.
                    if (pair.contains("=")) extra(intent, pair.substring(0, pair.indexOf('=')).split(":"), pair.substring(pair.indexOf('=') + 1));
                }
            }
            launch(intent, -1);
            settle();
            print("start");
            // Commands are split on semicolons with any spaces around them. An empty property or a
            // trailing semicolon yields empty commands, which are skipped.
            for (String command : System.getProperty("commands", "").trim().split("\\s*;\\s*")) {
                if (command.isEmpty()) continue;
                if (stack.isEmpty()) {
                    out("(no activity on the screen: commands end here)");
                    break;
                }
                command(command);
                settle();
                print(command);
            }
        } finally {
            if (server != null) {
                server.stop();
                System.clearProperty("api.url");
            }
        }
    }

    /** key=value 是字符串; key:int / key:long / key:double / key:boolean 给出类型 */
    private static void extra(Intent intent, String[] key, String value) {
        // With no :type suffix, or an unknown one, the value goes in as a String; a value that
        // does not parse for its type throws and ends the run.
        switch (key.length > 1 ? key[1] : "") {
            case "int": intent.putExtra(key[0], Integer.parseInt(value)); break;
            case "long": intent.putExtra(key[0], Long.parseLong(value)); break;
            case "double": intent.putExtra(key[0], Double.parseDouble(value)); break;
            case "boolean": intent.putExtra(key[0], Boolean.parseBoolean(value)); break;
            default: intent.putExtra(key[0], value);
        }
    }

    /** 手机的部分: 权限、定位、蓝牙、放声音 */
    private void device() throws Exception {
        // Every permission the manifest requests is granted up front, so no permission dialog
        // appears.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        locate();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Every media source reports a 1000 ms duration and no preparation delay, so the app's
        // sounds finish within one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppTestBase.bindable();
    }

    /** 给设备一个GPS定位 */
    private void locate() {
        // Two comma-separated numbers passed to AppTestBase.locate in that order. move rewrites
        // the property, so every later locate, including the one after each launch, uses the new
        // position.
        String[] latLng = System.getProperty("location", "22.5431,114.0579").split(",");
        AppTestBase.locate(app, Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
    }

    /**
     * -Dlogin=手机号: 手机上已有该用户的登录, 如登录页存下的id和token; 直接打开别的页面时(held)
     * 也像主页那样在内存里留着登录和个人信息. -Dcode=: 短信带来的验证码(单独运行的服务器打印的), 不再要新的
     */
    private void login(String phone, boolean held) throws Exception {
        String given = System.getProperty("code");
        // Without -Dcode, a new SMS code is requested first, and the login then uses the code the
        // in-process server stored for that phone.
        if (given == null) {
            Capture<VerificationCode> code = new Capture<>();
            UserServiceImpl.getInstance().getVerificationCode(phone, app, code);
            answer(code);
        }
        Capture<BaseDataObject<UserLoginInfo>> login = new Capture<>();
        UserServiceImpl.getInstance().login(phone, given != null ? given : sms(phone), login);
        UserLoginInfo info = answer(login).getInfo();
        // commit writes synchronously, so the userid and token are in preferences before the first
        // activity is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userid", info.getUserid()).putString("token", info.getToken()).commit();
        if (held) {
            UserManager.getInstance().setUserLoginInfo(info);
            Capture<BaseDataObject<PersonalInfo>> personal = new Capture<>();
            UserServiceImpl.getInstance().getPersonalInfo(info.getUserid(), info.getToken(), personal);
            UserManager.getInstance().setPersonalInfo(answer(personal).getInfo());
        }
        out("login: " + phone + " (userid " + info.getUserid() + ")");
    }

    /** 短信发到该手机的验证码(进程内服务器的 state.codes) */
    private String sms(String phone) {
        if (server == null) throw new IllegalStateException("the SMS code is read from the in-process server (no api.url); with api.url give it as -Dcode");
        return server.state.codes.get(phone);
    }

    /**
     * Blocks until the Capture reports done; any request that ends without a value throws, with
     * the request's error as the cause.
     */
    private static <T> T answer(Capture<T> request) throws Exception {
        AppTestBase.waitFor(request::done);
        if (request.value == null) throw new IllegalStateException("login failed", request.error);
        return request.value;
    }

    /** 执行一条命令; 新的设备命令在这里加一个 case */
    private void command(String command) throws Exception {
        // At most three words: the command, its argument and the rest of the line, so "type
        // edit_name hello world" types "hello world" with the space kept.
        String[] word = command.split("\\s+", 3);
        String arg = word.length > 1 ? word[1] : "";
        switch (word[0]) {
            case "click":
                View view = find(arg);
                if (view.isShown() && view.isEnabled() && view.isClickable()) view.performClick();
                else out("! #" + arg + " takes no click (hidden, disabled or not clickable)");
                break;
            case "longclick":
                if (find(arg).isEnabled() && find(arg).isLongClickable()) find(arg).performLongClick();
                else out("! #" + arg + " takes no long click");
                break;
            case "type":
                ((TextView) find(arg)).setText(word.length > 2 ? word[2] : "");
                break;
            case "sms":
                ((TextView) find(arg)).setText(sms(word[2]));
                break;
            case "item":
                AdapterView<?> list = first(find(arg), AdapterView.class);
                int position = Integer.parseInt(word[2]);
                // getChildAt takes the on-screen row, so the position is offset by the first
                // visible one: position 5 with row 3 at the top clicks child 2.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
                break;
            case "back":
                // A down and an up event go to the top window, so a dialog on top gets the back
                // press before the activity does.
                window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // Seconds may be fractional: "wait 0.25" gives 250 ms, advanced in steps of 100,
                // 100 and 50.
                long ms = (long) (Double.parseDouble(arg) * 1000);
                for (long passed = 0; passed < ms; passed += 100) {
                    // 像手机一样, 应用自己的线程和Timer也过了这段时间
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - passed)));
                    Thread.sleep(Math.min(100, ms - passed));
                }
                break;
            case "pull":
                // 下拉刷新列表: down 在顶端向下拉, up 滚到底端向上拉; 刷新的延时用 wait
                Pull.pull((PullToRefreshListView) find(arg), "down".equals(word.length > 2 ? word[2] : ""));
                break;
            case "marker":
                // The argument is the index of a child view of the first MapView in the top
                // window.
                first(window(), MapView.class).getChildAt(Integer.parseInt(arg)).performClick();
                break;
            case "move":
                System.setProperty("location", arg);
                locate();
                break;
            case "scan":
                // Only the single argument word is passed, so the scanned text cannot contain
                // spaces.
                QrCamera.show(top(), arg);
                break;
            case "closelock":
                locks.get(arg).close();
                break;
            case "bluetooth":
                // "on" switches it on; any other word switches it off.
                AppTestBase.bluetooth(app, "on".equals(arg));
                break;
            case "network":
                AppTestBase.network(app, "on".equals(arg));
                break;
            case "js":
                // 网页的脚本调用应用加到顶层窗口WebView上的JavaScript接口对象的方法, 在主线程上; 可带一个参数
                Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(first(window(), WebView.class)), "javascriptInterfaces");
                for (Object bridge : bridges.values()) {
                    // With a third word the method must take one String and receives that word;
                    // without one, a method with no parameters is called on every bridge.
                    Method method = bridge.getClass().getMethod(arg, word.length > 2 ? new Class<?>[] {String.class} : new Class<?>[0]);
                    // Only methods marked @JavascriptInterface run, the same ones a page's script
                    // could reach.
                    if (method.isAnnotationPresent(JavascriptInterface.class)) method.invoke(bridge, (Object[]) Arrays.copyOfRange(word, 2, word.length));
                }
                break;
            // Does nothing itself; run prints the screen after every command, so this only shows
            // it again after settling.
            case "print":
                break;
            default:
                out("! unknown command: " + command);
        }
    }

    /** 在顶层窗口(否则在顶层Activity)中按id名找View */
    private View find(String idName) {
        // Looked up as an app id first, then among Android's own ids, such as those used in system
        // dialogs.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        // The top window is searched first, so a view in a dialog wins over one with the same id
        // behind it.
        View view = window().findViewById(id);
        if (view == null) view = top().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view #" + idName + " on the screen");
        return view;
    }

    /** 这个View本身, 或它里面第一个该类型的View(如下拉刷新里的列表, 窗口里的地图) */
    private static <T> T first(View view, Class<T> type) {
        // Depth-first, so the first match in layout order is returned, or null when there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 主线程暂停着: 反复处理主线程消息并像手机那样画帧(抽屉等滑动靠它), 让服务器的回答到达, 并跟随启动和结束的Activity */
    private void settle() throws Exception {
        do {
            // Each pass runs two seconds of real time in 20 ms steps, and passes repeat while
            // follow changes the stack. A command that opens one activity therefore settles for at
            // least four seconds.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!stack.isEmpty()) draw(window());
                Thread.sleep(20);
            }
        } while (follow());
    }

    /** 结束的Activity出栈(结果交给下面的), 新启动的Intent: 应用的Activity入栈, 其它的打印出来 */
    private boolean follow() throws Exception {
        boolean changed = false;
        // Walked from the top down, so removals do not shift the indices still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // Lifecycle order follows a phone: the finishing top pauses, its result reaches the
            // entry below, that entry restarts and resumes, and only then is the finished one
            // stopped and destroyed.
            if (wasTop) entry.controller.pause();
            if (entry.requestCode >= 0 && i > 0) {
                ShadowActivity finished = shadowOf(entry.activity());
                shadowOf(stack.get(i - 1).activity()).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).controller.restart().resume();
            if (wasTop) entry.controller.stop();
            entry.controller.destroy();
            out("< " + entry.activity().getClass().getSimpleName() + " finished");
            changed = true;
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Starts are handed out newest first, so they are collected and reversed to launch them in
        // the order the app made them.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            started.add(next);
        }
        shadowOf(app).clearNextStartedActivities();
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult next : started) {
            launch(next.intent, next.requestCode);
            changed = true;
        }
        return changed;
    }

    /** 像系统那样接收一个Intent: 应用的Activity创建并成为顶层; 没有Activity接收的打印出来 */
    private void launch(Intent intent, int requestCode) throws Exception {
        // Only activities of the app's own package enter the stack; anything else, such as a
        // browser or dialer Intent, is printed and dropped.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
            out("! intent no app activity takes: " + describe(intent));
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out("! activity class missing: " + info.name);
            return;
        }
        Intent toStart = new Intent(intent).setComponent(new ComponentName(info.packageName, info.name));
        for (int i = stack.size() - 1; i >= 0; i--) {
            // An existing instance is reused when the activity is singleTask, when
            // FLAG_ACTIVITY_CLEAR_TOP is set, or when it is singleTop and already on top. The
            // activities above it finish and leave the stack at the next follow.
            if (stack.get(i).activity().getClass() == cls && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || (i == stack.size() - 1 && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP))) {
                for (int above = i + 1; above < stack.size(); above++) stack.get(above).activity().finish();
                // 标准模式的 CLEAR_TOP (没有 SINGLE_TOP): 这个实例也结束, 新建一个
                if (info.launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                    stack.get(i).activity().finish();
                    break;
                }
                // The kept instance receives the Intent through onNewIntent and stays where it is.
                stack.get(i).controller.newIntent(toStart);
                out("> " + cls.getSimpleName() + " (new intent)");
                return;
            }
        }
        // The current top is paused and stopped before the new activity is created, as when one
        // activity covers another.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, toStart);
        stack.add(entry);
        out("> " + cls.getSimpleName() + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
        // setup runs create, start and resume and makes the window visible, so the activity can be
        // drawn and clicked at once.
        entry.controller.setup();
        locate();
    }

    private static String describe(Intent intent) {
        String text = intent + (intent.getExtras() != null ? " " + intent.getExtras() : "");
        // A chooser-style Intent carries another Intent in EXTRA_INTENT, which is described too,
        // recursively.
        Object inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner instanceof Intent ? text + " with " + describe((Intent) inner) : text;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).activity();
    }

    /** 顶层窗口: 最后加入且显示着的窗口(对话框), 否则顶层Activity的窗口 */
    private View window() {
        // The list ends with the window added last; hidden windows, such as a dismissed dialog,
        // are passed over.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isShown()) return windows.get(i);
        }
        return top().getWindow().getDecorView();
    }

    /** 打印顶层窗口, 最后的Toast, 能画时存一张PNG */
    private void print(String after) {
        if (stack.isEmpty()) return;
        View root = window();
        // The dump starts at the content view when the window has one, skipping the decor frame
        // around it.
        View content = root.findViewById(android.R.id.content);
        out("== " + after + ": " + top().getClass().getSimpleName() + (root != top().getWindow().getDecorView() ? " + window" : ""));
        dump(content != null ? content : root, 1);
        // Compared by identity with lastToast, so the same Toast is not printed again after every
        // command.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            out("toast: " + ShadowToast.getTextOfLatestToast());
        }
        png(root);
    }

    private void dump(View view, int depth) {
        // Invisible and gone views are left out together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        // Only ids with a nonzero package byte have a resource name; ids from View.generateViewId
        // keep the top byte 0, and getResourceEntryName would throw for them.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) line.append(" url ").append(shadowOf((WebView) view).getLastLoadedUrl());
        if (!view.isEnabled()) line.append(" [disabled]");
        if (view instanceof Checkable && ((Checkable) view).isChecked()) line.append(" [checked]");
        out(line.toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), depth + 1);
        }
    }

    /** 把窗口画到位图上(一帧); 还没有大小时为null */
    private static Bitmap draw(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 只有原生图形(NATIVE)画出的像素才写成PNG */
    private void png(View root) {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        try {
            Bitmap bitmap = draw(root);
            // Files go to target/apprunner as 1.png, 2.png and so on, in print order; the null
            // bitmap of an unsized window throws and is caught below.
            File file = new File("target/apprunner/" + (++shots) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            out("png: " + file);
        } catch (Throwable e) {
            // 画不出来就不写
        }
    }

    private static void out(String line) {
        System.out.println(line);
    }
}
