package baseframe.net.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.liuhc.network.retrofit.set.ApiTypeAdapterFactory;

import org.junit.Test;

import testutil.AppTestBase;
import testutil.Capture;
import ui.modes.BaseDataObject;
import ui.modes.UserLoginInfo;
import ui.modes.VerificationCode;

public class UserServiceImplTest extends AppTestBase {

    private static final String PHONE = "13912345678";

    private UserLoginInfo login(String phone, String code) throws Exception {
        Capture<BaseDataObject<UserLoginInfo>> login = new Capture<>();
        UserServiceImpl.getInstance().login(phone, code, login);
        waitFor(login::done);
        if (login.error != null) {
            throw new AssertionError(login.error.getMessage());
        }
        return login.value.getInfo();
    }

    private String askCode(String phone) throws Exception {
        Capture<VerificationCode> code = new Capture<>();
        UserServiceImpl.getInstance().getVerificationCode(phone, app, code);
        waitFor(code::done);
        assertNull(code.error);
        return code.value.getCode();
    }

    @Test
    public void codeLogsInAndWrongCodeReachesOnError() throws Exception {
        String code = askCode(PHONE);
        Capture<BaseDataObject<UserLoginInfo>> wrong = new Capture<>();
        UserServiceImpl.getInstance().login(PHONE, code.equals("000000") ? "111111" : "000000", wrong);
        waitFor(wrong::done);
        assertEquals("验证码错误", wrong.error.getMessage());

        UserLoginInfo user = login(PHONE, code);
        assertEquals(PHONE, user.getPhonenumber());
        assertEquals(user.getToken(), server.state.userByPhone(PHONE).token);
    }

    @Test
    public void fastLoginWithStoredIdAndTokenGivesTheSameUser() throws Exception {
        UserLoginInfo user = login(PHONE, askCode(PHONE));
        Capture<BaseDataObject<UserLoginInfo>> fast = new Capture<>();
        UserServiceImpl.getInstance().fastLogin(user.getUserid(), user.getToken(), fast);
        waitFor(fast::done);
        assertEquals(user.getUserid(), fast.value.getInfo().getUserid());

        Capture<BaseDataObject<UserLoginInfo>> stale = new Capture<>();
        UserServiceImpl.getInstance().fastLogin(user.getUserid(), "stale", stale);
        waitFor(stale::done);
        assertNotNull(stale.error);
    }

    @Test
    public void oldVersionCallsTheUpdatePrompt() throws Exception {
        final String[] url = new String[1];
        ApiTypeAdapterFactory.setIOtherPrompt(u -> url[0] = u);
        server.state.minVersion = 2;
        Capture<VerificationCode> code = new Capture<>();
        UserServiceImpl.getInstance().getVerificationCode(PHONE, app, code);
        waitFor(() -> code.done() && url[0] != null);
        assertEquals(server.state.downloadUrl, url[0]);
        assertNotNull(code.error);
        ApiTypeAdapterFactory.setIOtherPrompt(null);
    }
}
