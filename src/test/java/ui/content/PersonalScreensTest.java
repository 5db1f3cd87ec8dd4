package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.kaopudian.spbike.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.State;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import ui.modes.BaseDataObject;
import ui.modes.UserLoginInfo;
import ui.modes.VerificationCode;

/** Issue 4: personal information, phone and company changes and the credit score, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    static final int USER = 10001;
    ApiServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        Field instance = UserManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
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
    <T> T answer(java.util.function.Consumer<Observer<T>> call) throws InterruptedException {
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

    PersonalInformationActivity personal(Intent intent) throws InterruptedException {
        PersonalInformationActivity a = start(PersonalInformationActivity.class, intent);
        until(() -> UserManager.getInstance().getPersonalInfo() != null && !text(a, R.id.personalInformation_phoneNumber_textView).isEmpty());
        return a;
    }

    @Test
    public void personalInformationShowsServerData() throws Exception {
        State.User user = logIn("13800138000");
        String head = Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/mipmap-xhdpi/head_portrait_default.png")));
        this.<BaseDataObject<ui.modes.HeadPortrait>>answer(o -> UserServiceImpl.getInstance().uploadHeader(USER, head, user.token, o));
        PersonalInformationActivity a = personal(new Intent(ActivityManager.PERSONAL_INFORMATION_ACTIVITY));
        assertEquals("骑行达人", text(a, R.id.personalInformation_nickname_textView));
        assertEquals("13800138000", text(a, R.id.personalInformation_phoneNumber_textView));
        assertEquals("深圳大学", text(a, R.id.personalInformation_company_textView));
        ImageView headView = a.findViewById(R.id.personalInformation_headImage_imageView);
        until(() -> headView.getDrawable() instanceof GlideDrawable);
        a.findViewById(R.id.personalInformation_backKey_imageView).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePhoneNumber() throws Exception {
        State.User user = logIn("13800138000");
        PersonalInformationActivity personal = personal(new Intent());
        personal.findViewById(R.id.personalInformation_phoneNumber_layout).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityManager.CHANGE_PHONE_NUMBER_ACTIVITY, next.getAction());
        ChangePhoneNumberActivity a = start(ChangePhoneNumberActivity.class, next);
        EditText number = a.findViewById(R.id.changephonenumber_newnumber_edt);
        EditText code = a.findViewById(R.id.changephonenumber_code_edt);
        Button codeButton = a.findViewById(R.id.changephonenumber_code_button);

        number.setText("1391234567");  // one digit short
        codeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(server.state.codes.isEmpty());
        a.findViewById(R.id.chengephonenumber_confirm_button).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        number.setText("13912345678");
        codeButton.performClick();
        until(() -> code.getText().length() > 0);
        String sent = server.state.codes.get("13912345678");
        assertEquals(sent, code.getText().toString());
        assertTrue(codeButton.getText().toString().startsWith("获取验证码("));
        assertFalse(codeButton.isClickable());

        code.setText(sent.equals("000000") ? "000001" : "000000");
        a.findViewById(R.id.chengephonenumber_confirm_button).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800138000", user.phonenumber);
        assertNull(shadowOf(app).getNextStartedActivity());

        code.setText(sent);
        a.findViewById(R.id.chengephonenumber_confirm_button).performClick();
        until(() -> "13912345678".equals(user.phonenumber) && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalInformationActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("13912345678", text(personal(back), R.id.personalInformation_phoneNumber_textView));
    }

    @Test
    public void companyOrSchool() throws Exception {
        State.User user = logIn("13800138000");
        ActivityController<PersonalInformationActivity> controller = Robolectric.buildActivity(PersonalInformationActivity.class).setup();
        PersonalInformationActivity personal = controller.get();
        until(() -> UserManager.getInstance().getPersonalInfo() != null);
        personal.findViewById(R.id.personalInformation_company_layout).performClick();
        ShadowActivity.IntentForResult next = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(ActivityManager.COMPANY_OR_SCHOOL_ACTIVITY, next.intent.getAction());
        CompanyOrSchoolActivity a = start(CompanyOrSchoolActivity.class, new Intent(next.intent));
        EditText name = a.findViewById(R.id.companyOrSchool_companyName_edt);
        assertEquals("深圳大学", name.getText().toString());

        name.setText("");
        a.findViewById(R.id.companyOrSchool_submit_button).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());

        name.setText("科技园小学");
        a.findViewById(R.id.companyOrSchool_submit_button).performClick();
        until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("科技园小学", user.company);
        shadowOf(personal).receiveResult(next.intent, Activity.RESULT_OK, null);
        until(() -> "科技园小学".equals(text(personal, R.id.personalInformation_company_textView)));
    }

    @Test
    public void creditScore() throws Exception {
        State.User user = logIn("13800138000");
        user.credit = 87;
        Intent intent = new Intent(ActivityManager.CREDIT_SCORE_ACTIVITY);
        assertEquals(CreditScoreActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CreditScoreActivity a = start(CreditScoreActivity.class, intent);
        until(() -> "87".equals(text(a, R.id.creditScore_credit_textView)));
        a.findViewById(R.id.creditScore_backKey_imageView).performClick();
        assertTrue(a.isFinishing());
    }
}
