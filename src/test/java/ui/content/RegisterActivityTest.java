/*
 * Drives the register screen through its code and login paths with the test server: phone check,
 * agreement and empty code before login, a wrong code, a returning rider handed back with a
 * result, a third-party login that binds a phone, and an app below the server's minimum version.
 * The helpers askCode and codeArrives read the screen field, so each test assigns it before
 * calling them. The code typed in is always the one the server recorded for that phone.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopudian.spbike.R;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.State;
import ui.modes.BikeInfo;

public class RegisterActivityTest extends Screens {

    /**
     * Set by each test before any helper runs; the helpers have no other way to reach the screen.
     */
    private RegisterActivity screen;

    /**
     * Reads a string resource of the screen, not a view's text as the inherited text overloads do.
     */
    private String text(int id) {
        return screen.getString(id);
    }

    /**
     * Fills the phone field and clicks the code button without waiting for any answer.
     */
    private void askCode(String phone) {
        ((EditText) screen.findViewById(R.id.register_phoneNumber_editText)).setText(phone);
        screen.findViewById(R.id.register_verificationCode_button).performClick();
    }

    /** Once the screen has the answer (its countdown runs), the user types the code the SMS brought. */
    private void codeArrives(String phone) throws Exception {
        TextView button = screen.findViewById(R.id.register_verificationCode_button);
        // The resend label with "(" after it means the countdown has started, which only happens
        // once the server has answered.
        waitFor(() -> button.getText().toString().startsWith(text(R.string.resend_txt) + "("));
        EditText code = screen.findViewById(R.id.register_verificationCode_editText);
        assertEquals("", code.getText().toString()); // not handed to the app
        // Takes the code from the server's codes map for that phone.
        code.setText(server.state.codes.get(phone));
    }

    @Test
    public void signUp() throws Exception {
        screen = Robolectric.setupActivity(RegisterActivity.class);
        Button codeButton = screen.findViewById(R.id.register_verificationCode_button);
        EditText code = screen.findViewById(R.id.register_verificationCode_editText);
        CheckBox agreement = screen.findViewById(R.id.register_agreement_checkBox);
        Button login = screen.findViewById(R.id.register_clickRegister_button);

        // A ten-digit number is refused at once: the button is left unclickable and the toast
        // names the bad number.
        askCode("1391234567");
        assertFalse(codeButton.isClickable());
        assertEquals(text(R.string.phonenumber_not_conformity_txt), toast());

        askCode("13912345678");
        // Right after a valid request the button is still clickable; it changes only when the
        // countdown starts.
        assertTrue(codeButton.isClickable());
        codeArrives("13912345678");

        // The agreement check comes before the code check, so it is tested first with the code
        // already filled in.
        agreement.setChecked(false);
        login.performClick();
        assertEquals(text(R.string.agree_user_agreement_txt), toast());
        agreement.setChecked(true);
        // The code is kept so it can be typed back after the empty-code check.
        String sent = code.getText().toString();
        code.setText("");
        login.performClick();
        assertEquals(text(R.string.pleas_input_code_txt), toast());

        code.setText(sent);
        login.performClick();
        // started waits for the next activity, since login answers asynchronously; a new user is
        // sent on to pay the deposit.
        Intent next = started();
        assertEquals(PayDepositActivity.class.getName(), next.getComponent().getClassName());
        State.User user = server.state.userByPhone("13912345678");
        // The default preferences must hold the same id and token the server gave the new user.
        assertEquals(user.userid, PreferenceManager.getDefaultSharedPreferences(app).getInt("userid", 0));
        assertEquals(user.token, PreferenceManager.getDefaultSharedPreferences(app).getString("token", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCodeThenReturningRiderIsHandedBack() throws Exception {
        // Seeded user 10001 is given usetype 2 and the first seeded bike, which makes it a rider
        // with a bike in use.
        State.User rider = server.state.user(10001);
        rider.usetype = 2;
        rider.bikenumber = server.state.bikes.get(0).bikenumber;
        screen = Robolectric.setupActivity(RegisterActivity.class);
        askCode(rider.phonenumber);
        codeArrives(rider.phonenumber);
        EditText code = screen.findViewById(R.id.register_verificationCode_editText);
        String sent = code.getText().toString();
        // Any code other than the sent one, here "111111" when "000000" was sent, must be refused.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.register_clickRegister_button).performClick();
        // showedToast looks at every toast so far, not just the latest, so a later toast cannot
        // hide this one.
        waitFor(() -> ShadowToast.showedToast("验证码错误"));

        code.setText(sent);
        screen.findViewById(R.id.register_clickRegister_button).performClick();
        waitFor(screen::isFinishing);
        // This rider is not sent on to another screen; the screen finishes with RESULT_OK and the
        // bike info in its result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(rider.bikenumber, ((BikeInfo) result.getParcelableExtra("bikeInfo")).getBikenumber());
        assertEquals(2, result.getIntExtra("usetype", 0));
    }

    @Test
    public void thirdPartyLoginBindsPhone() throws Exception {
        screen = Robolectric.setupActivity(RegisterActivity.class);
        Button login = screen.findViewById(R.id.register_clickRegister_button);

        // The openid the login answer will carry for the next third-party login.
        UMShareAPI.setNextOpenid("wx-openid-new");
        screen.findViewById(R.id.register_wxlogin_btn).performClick();
        // The login button relabelled for phone binding is the sign that the third-party answer
        // arrived.
        waitFor(() -> login.getText().toString().equals(text(R.string.bind_phonenumber_txt)));
        assertEquals(View.GONE, screen.findViewById(R.id.register_third_layout).getVisibility());
        assertEquals(text(R.string.please_bindphone_txt), toast());

        askCode("13700001111");
        codeArrives("13700001111");
        login.performClick();
        // Only waits for and consumes the next started activity; its target is not checked here.
        started();
        // The server's record for the bound phone now carries the third-party openid.
        assertEquals("wx-openid-new", server.state.userByPhone("13700001111").openid);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tooOldAppOpensTheDownload() throws Exception {
        // A minimum version of 99 makes the app count as too old, so the first request is turned
        // away.
        server.state.minVersion = 99;
        screen = Robolectric.setupActivity(RegisterActivity.class);
        askCode("13912345678");
        waitFor(() -> ShadowToast.showedToast("当前版本已经不可用，即将跳转应用宝网页版下载新版本"));
        // After the toast the app opens the server's download address with a view intent.
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.state.downloadUrl, view.getDataString());
    }
}
