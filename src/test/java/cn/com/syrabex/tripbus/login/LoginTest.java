/*
 * Drives the login, registration, password-reset and auto-login flows in Robolectric against the
 * server from Screens.server(), whose Store holds the users and passwords the tests compare with.
 * setUp clears the LoginManager state before each test, so every test starts logged out. Form
 * screens are built directly, filled through submit and judged by the latest toast. Answers that
 * come from the server are awaited with waitToast or Screens.waitFor, while input checks are read
 * right after the click.
 */
package cn.com.syrabex.tripbus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.com.syrabex.common.utils.PreferencesUtils;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.Constants;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.User;
import cn.com.syrabex.tripbus.manager.LoginManager;
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity;
import cn.com.syrabex.tripbus.ui.login.FastLoginActivity;
import cn.com.syrabex.tripbus.ui.login.ForgetPassActivity;
import cn.com.syrabex.tripbus.ui.main.MainActivity;
import cn.com.syrabex.tripbus.ui.start.StartActivity;
import cn.com.syrabex.tripbus.ui.traffic.WebActivity;
import cn.com.syrabex.tripbus.util.LoginHelper;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String PHONE = "13800000011";
    ReplacementServer server;
    LoginManager login;

    @Before
    public void setUp() {
        server = Screens.server();
        App.APP_STATUS = 1;
        // Clearing this instance keeps a login from one test out of the next, since the assertions
        // below read it.
        login = LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        login.clearLoginState();
    }

    /** Fills a form's fields by id (null leaves one untouched) and taps its submit button. */
    static void submit(Activity a, int[] ids, String... values) {
        // values must be at least as long as ids, or the loop throws. A null value keeps the
        // field's earlier text, which the SMS test relies on to keep the password typed before.
        for (int i = 0; i < ids.length; i++) if (values[i] != null) ((EditText) a.findViewById(ids[i])).setText(values[i]);
        a.findViewById(R.id.button_login).performClick();
    }

    static void waitToast(String text) {
        // Polls until a toast with exactly this text has been shown; used for results that arrive
        // from the server.
        Screens.waitFor(() -> ShadowToast.showedToast(text));
    }

    /**
     * Sets the agreement box before submitting PHONE with the given password, so the submit
     * already sees the agreement state.
     */
    static AccountLoginActivity loginScreen(String pass, boolean agree) {
        AccountLoginActivity a = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.agree_protocol)).setChecked(agree);
        submit(a, new int[]{R.id.edit_name, R.id.edit_pass}, PHONE, pass);
        return a;
    }

    @Test
    public void loggingInStoresTheUserItsTokenAndTheCardAccount() {
        // Collects every message published to the root java.util.logging logger during the login,
        // to prove the password never reaches the log.
        StringBuilder logged = new StringBuilder();
        Handler log = new StreamHandler() {
            @Override public void publish(LogRecord r) { logged.append(r.getMessage()).append('\n'); }
        };
        Logger.getLogger("").addHandler(log);
        try {
            Screens.logIn(PHONE, "pass1234");
        } finally {
            // Removed in finally so the handler stops capturing even if the login fails.
            Logger.getLogger("").removeHandler(log);
        }
        assertFalse(logged.toString(), logged.toString().contains("pass1234"));
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        Store.User u = Store.get().usersByPhone.get(PHONE);
        assertEquals(u.id, login.getUser().getPassengerId());
        // The token is stored with a Bearer prefix, so the expected value is built from the
        // server's appToken.
        assertEquals("Bearer " + u.appToken, App.get(Constants.Companion.getID_TOKEN(), ""));
        String info = (String) PreferencesUtils.get(RuntimeEnvironment.getApplication(), "user_info", "");
        // user_info holds the user as JSON text; the check looks for the exact field, e.g.
        // "login":"13800000011".
        assertTrue(info, info.contains("\"login\":\"" + PHONE + "\""));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // The user exists with pass1234, so the refusal comes from the wrong password and not from
        // an unknown phone.
        Store.get().newUser(PHONE, "pass1234");
        AccountLoginActivity a = loginScreen("pass9999", true);
        waitToast("账号或密码错误！");
        assertFalse(a.isFinishing());
        assertEquals(null, login.getUser());
    }

    @Test
    public void eachLoginInputIsChecked() {
        // The first submit with an empty password only opens the screen; each case below
        // overwrites both fields before clicking.
        AccountLoginActivity a = loginScreen("", true);
        String[][] cases = {{"", "pass1234", "请输入您的手机号码！"}, {"1380000", "pass1234", "请输入正确的手机号码！"},
                {PHONE, "abc", "请输入4位及以上的密码！"}};
        for (String[] c : cases) {
            submit(a, new int[]{R.id.edit_name, R.id.edit_pass}, c[0], c[1]);
            // Input checks show their toast during the click, so no waiting is needed.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((CheckBox) a.findViewById(R.id.agree_protocol)).setChecked(false);
        // Only the password is refilled; the name keeps PHONE from the last case, so the cleared
        // agreement box is the only failing input left.
        submit(a, new int[]{R.id.edit_pass}, "pass1234");
        assertEquals("请阅读并同意用户协议及隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registeringTakesTheSmsCodeSentAndRefusesAWrongOne() {
        FastLoginActivity a = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_name)).setText(PHONE);
        a.findViewById(R.id.get_code).performClick();
        waitToast("验证码发送成功！");
        assertFalse(a.findViewById(R.id.get_code).isEnabled());
        ((CheckBox) a.findViewById(R.id.agree_protocol)).setChecked(true);
        int[] ids = {R.id.edit_pass, R.id.edit_code};
        // With the code left empty, the missing-code check fires before any server answer is
        // needed.
        submit(a, ids, "pass1234", "");
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        // The second argument is "1" here and "2" in the reset test.
        String code = server.smsCode(PHONE, "1");
        // Picks a code that differs from the real one: 000000, unless the real code is 000000,
        // then 111111. The null keeps the password typed before.
        submit(a, ids, null, code.equals("000000") ? "111111" : "000000");
        waitToast("验证码错误！");
        submit(a, ids, null, code);
        waitToast("注册成功！");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(PHONE, login.getUser().getPhoneNum());
        assertEquals("pass1234", Store.get().usersByPhone.get(PHONE).password);
    }

    @Test
    public void resettingThePasswordReplacesTheOldOne() {
        Store.get().newUser(PHONE, "old1234");
        ForgetPassActivity a = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_name)).setText(PHONE);
        a.findViewById(R.id.get_code).performClick();
        // Waits for both a recorded code and the disabled button, so the code read next is not
        // null.
        Screens.waitFor(() -> server.smsCode(PHONE, "2") != null && !a.findViewById(R.id.get_code).isEnabled());
        submit(a, new int[]{R.id.edit_new_pass, R.id.edit_code}, "new1234", server.smsCode(PHONE, "2"));
        waitToast("密码重置成功！");
        assertTrue(a.isFinishing());
        // After the reset the old password is refused, and Screens.logIn with the new one must
        // then succeed.
        loginScreen("old1234", true);
        waitToast("账号或密码错误！");
        Screens.logIn(PHONE, "new1234");
    }

    @Test
    public void theStartLogsTheStoredUserInAgain() {
        Screens.logIn(PHONE, "pass1234");
        User before = login.getUser();
        // The nickname changes only on the server after login, so the renamed value can appear
        // locally only if the start screen logs in again.
        Store.get().usersByPhone.get(PHONE).nickName = "renamed";
        StartActivity start = Screens.startToAgreement();
        Screens.popup().getContentView().findViewById(R.id.tv_btn_agree).performClick();
        Screens.next(start, MainActivity.class);
        assertEquals("renamed", login.getUser().getNickName());
        assertEquals(before.getPassword(), login.getUser().getPassword());
    }

    @Test
    public void theStartLogsOutAUserWhosePasswordTheServerRefuses() {
        Screens.logIn(PHONE, "pass1234");
        // Changing the server's password makes the stored credentials fail when the start screen
        // uses them.
        Store.get().usersByPhone.get(PHONE).password = "changed1";
        StartActivity start = Screens.startToAgreement();
        Screens.popup().getContentView().findViewById(R.id.tv_btn_agree).performClick();
        Screens.next(start, MainActivity.class);
        assertEquals(null, login.getUser());
    }

    @Test
    public void aUserKeptInMemoryOnlyStaysLoggedIn() {
        try {
            // Even with the second argument false, the user must count as logged in at once. The
            // finally clears the state so this user does not stay behind.
            login.saveUser(new User("p1", "n", "", PHONE, "0", "secret", "", "", "", false, "t", "", ""), false);
            assertTrue(login.isLogin());
            assertEquals(PHONE, login.getUser().getPhoneNum());
        } finally {
            login.clearLoginState();
        }
    }

    @Test
    public void aScreenNeedingALoginOffersTheLoginScreen() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("web_url", "x")).setup().get();
        // checkLogin returns false while logged out and shows a dialog whose positive button leads
        // to the login screen.
        assertFalse(LoginHelper.Companion.helper().checkLogin(web));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the button click runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(AccountLoginActivity.class.getName(), next.intent.getComponent().getClassName());
        // The login screen is opened for a result with request code 502.
        assertEquals(502, next.requestCode);
    }
}
