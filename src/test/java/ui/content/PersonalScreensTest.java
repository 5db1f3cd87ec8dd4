/*
 * Drives the personal information screen and the phone, company and credit screens it leads to,
 * all against the test server, after logIn from Screens has given the user a token. Each test
 * changes or reads the server's own State.User and then checks the screens, so a field assertion
 * and a view assertion check the two ends of one round trip. Robolectric only records started
 * intents, so the tests take each recorded intent and start the next screen themselves. The
 * personal helper must come after logIn, because the screen asks the server for the signed-in
 * user's data.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.kaopudian.spbike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import apiserver.State;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import testutil.Capture;
import ui.modes.BaseDataObject;
import ui.modes.HeadPortrait;

/** Personal information, phone and company changes and the credit score. */
public class PersonalScreensTest extends Screens {

    /**
     * Starts the screen and returns only once the answer is both stored in UserManager and drawn.
     * text returns "" while the view is missing, so isEmpty covers both a view not yet inflated
     * and one not yet filled.
     */
    PersonalInformationActivity personal(Intent intent) throws Exception {
        PersonalInformationActivity screen = start(PersonalInformationActivity.class, intent);
        waitFor(() -> UserManager.getInstance().getPersonalInfo() != null && !text(screen, R.id.personalInformation_phoneNumber_textView).isEmpty());
        return screen;
    }

    @Test
    public void personalInformationShowsServerData() throws Exception {
        State.User user = logIn("13800138000");
        // The picture bytes are read from the app's own default head drawable by a path relative
        // to the working directory, so the test has to run from the module root.
        String head = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/main/res/mipmap-xhdpi/head_portrait_default.png")));
        Capture<BaseDataObject<HeadPortrait>> upload = new Capture<>();
        UserServiceImpl.getInstance().uploadHeader(user.userid, head, user.token, upload);
        // The upload has to finish before the screen opens, or the personal info could come back
        // without a head picture for Glide to load.
        waitFor(upload::done);
        // The intent carries only the action constant; start still builds the activity by class,
        // so this checks that the screen accepts an action-only intent.
        PersonalInformationActivity screen = personal(new Intent(ActivityManager.PERSONAL_INFORMATION_ACTIVITY));
        assertEquals("骑行达人", text(screen, R.id.personalInformation_nickname_textView));
        assertEquals("13800138000", text(screen, R.id.personalInformation_phoneNumber_textView));
        assertEquals("深圳大学", text(screen, R.id.personalInformation_company_textView));
        ImageView headView = screen.findViewById(R.id.personalInformation_headImage_imageView);
        // Glide loads the head image off the main thread, so the drawable is polled until it is a
        // GlideDrawable rather than checked once.
        waitFor(() -> headView.getDrawable() instanceof GlideDrawable);
        screen.findViewById(R.id.personalInformation_backKey_imageView).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePhoneNumber() throws Exception {
        State.User user = logIn("13800138000");
        // An empty intent is enough here, because start picks the activity by class.
        PersonalInformationActivity personal = personal(new Intent());
        personal.findViewById(R.id.personalInformation_phoneNumber_layout).performClick();
        // The click only records the intent; getNextStartedActivity also removes it, so a later
        // call sees only activities started after this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityManager.CHANGE_PHONE_NUMBER_ACTIVITY, next.getAction());
        ChangePhoneNumberActivity screen = start(ChangePhoneNumberActivity.class, next);
        EditText number = screen.findViewById(R.id.changephonenumber_newnumber_edt);
        EditText code = screen.findViewById(R.id.changephonenumber_code_edt);
        Button codeButton = screen.findViewById(R.id.changephonenumber_code_button);

        number.setText("1391234567");  // one digit short
        codeButton.performClick();
        // Idling runs any posted work, so a countdown would already show; an unchanged label means
        // no code was asked for the ten-digit number.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", codeButton.getText().toString());
        screen.findViewById(R.id.chengephonenumber_confirm_button).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        number.setText("13912345678");
        codeButton.performClick();
        waitFor(() -> server.state.codes.containsKey("13912345678"));
        // Waits a further 300 ms after the server has stored the code, so the app has had time to
        // handle the answer before the code field is checked.
        long answered = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals("", code.getText().toString()); // the code comes by SMS, not to the app
        String sent = server.state.codes.get("13912345678");
        // The label with a bracket after it is the countdown, and the button stays unclickable
        // while it runs.
        assertTrue(codeButton.getText().toString().startsWith("获取验证码("));
        assertFalse(codeButton.isClickable());

        // Picks a code that is sure to differ from the sent one: "000001" if the server sent
        // "000000", otherwise "000000".
        code.setText(sent.equals("000000") ? "000001" : "000000");
        screen.findViewById(R.id.chengephonenumber_confirm_button).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // user is the server's record, so an unchanged phone number and no started activity both
        // show the wrong code was refused.
        assertEquals("13800138000", user.phonenumber);
        assertNull(shadowOf(app).getNextStartedActivity());

        code.setText(sent);
        screen.findViewById(R.id.chengephonenumber_confirm_button).performClick();
        // Polls for both the new number on the server record and the success toast, since they
        // come from separate steps of the same answer.
        waitFor(() -> "13912345678".equals(user.phonenumber) && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalInformationActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP sends the user back to the existing personal screen instead of stacking a new
        // one on the phone screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // personal(back) opens a fresh personal screen from the returned intent and waits for its
        // data, which now carries the new number.
        assertEquals("13912345678", text(personal(back), R.id.personalInformation_phoneNumber_textView));
    }

    @Test
    public void companyOrSchool() throws Exception {
        State.User user = logIn("13800138000");
        // Built through a controller rather than start so the activity's own shadow records the
        // startActivityForResult that the company click makes.
        ActivityController<PersonalInformationActivity> controller = Robolectric.buildActivity(PersonalInformationActivity.class).setup();
        PersonalInformationActivity personal = controller.get();
        waitFor(() -> UserManager.getInstance().getPersonalInfo() != null);
        personal.findViewById(R.id.personalInformation_company_layout).performClick();
        ShadowActivity.IntentForResult next = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(ActivityManager.COMPANY_OR_SCHOOL_ACTIVITY, next.intent.getAction());
        // A copy of the recorded intent is used, so next.intent can still be handed to
        // receiveResult below as the same request.
        CompanyOrSchoolActivity screen = start(CompanyOrSchoolActivity.class, new Intent(next.intent));
        EditText name = screen.findViewById(R.id.companyOrSchool_companyName_edt);
        // The edit field is prefilled with the company already held by the server.
        assertEquals("深圳大学", name.getText().toString());

        name.setText("科技园小学");
        screen.findViewById(R.id.companyOrSchool_submit_button).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("科技园小学", user.company);
        // Robolectric does not route the result back; receiveResult delivers it to the personal
        // screen, whose company view should then show the new name.
        shadowOf(personal).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitFor(() -> "科技园小学".equals(text(personal, R.id.personalInformation_company_textView)));
    }

    @Test
    public void creditScore() throws Exception {
        State.User user = logIn("13800138000");
        // Set on the server record before the screen opens, so the screen can only get 87 from its
        // request.
        user.credit = 87;
        Intent intent = new Intent(ActivityManager.CREDIT_SCORE_ACTIVITY);
        // Resolving the action through the package manager checks that the manifest maps it to
        // CreditScoreActivity.
        assertEquals(CreditScoreActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CreditScoreActivity screen = start(CreditScoreActivity.class, intent);
        waitFor(() -> "87".equals(text(screen, R.id.creditScore_credit_textView)));
        screen.findViewById(R.id.creditScore_backKey_imageView).performClick();
        assertTrue(screen.isFinishing());
    }
}
