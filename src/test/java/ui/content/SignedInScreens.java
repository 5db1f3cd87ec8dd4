package ui.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apiserver.ApiServer;
import apiserver.State;
import base.component.GApplication;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import ui.modes.BaseDataObject;
import ui.modes.UserLoginInfo;
import ui.modes.VerificationCode;

/** Issue 4's screens against the in-process API server: a logged-in user, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInScreens {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        Field instance = UserManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        GApplication.UNLOCK_ORDER = "";
        GApplication.INPUT_BIKENUMBER = "";
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.url");
    }

    /** Idles the paused main looper until the condition holds. */
    void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The answer of one UserServiceImpl call. */
    @SuppressWarnings("unchecked")
    <T> T answer(Consumer<Observer<T>> call) throws InterruptedException {
        Object[] box = new Object[1];
        call.accept(new Observer<T>() {
            public void onSubscribe(Disposable d) { }
            public void onNext(T t) { box[0] = t; }
            public void onError(Throwable e) { box[0] = e; }
            public void onComplete() { }
        });
        until(() -> box[0] != null);
        return (T) box[0];
    }

    /** Logs in with a code from the server and keeps id and token as UserManager does. */
    State.User logIn(String phone) throws InterruptedException {
        VerificationCode code = answer(o -> UserServiceImpl.getInstance().getVerificationCode(phone, app, o));
        BaseDataObject<UserLoginInfo> login = answer(o -> UserServiceImpl.getInstance().login(phone, code.getCode(), o));
        UserLoginInfo info = login.getInfo();
        UserManager.getInstance().setUserLoginInfo(info);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userid", info.getUserid())
                .putString("token", info.getToken()).commit();
        return server.state.user(info.getUserid());
    }

    <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
