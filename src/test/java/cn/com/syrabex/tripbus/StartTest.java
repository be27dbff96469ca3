/*
 * Drives the start screen through its agreement popup in three ways: accepting it, declining it
 * twice, and accepting it while ReplacementServer is stopped. Each test reaches the popup through
 * Screens.startToAgreement and clicks buttons in the view Screens.popup returns. It then checks
 * either the next activity or that the start activity is finishing. The last test changes shared
 * state, a saved login and a stopped server, and restores both in a finally block.
 */
package cn.com.syrabex.tripbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.com.syrabex.tripbus.ui.main.MainActivity;
import cn.com.syrabex.tripbus.ui.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.syrabex.tripbus.bean.User;
import cn.com.syrabex.tripbus.manager.LoginManager;

import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void acceptingTheAgreementReachesMainAndStoresTheImageSuffix() {
        Screens.server();
        StartActivity start = Screens.startToAgreement();
        Screens.popup().getContentView().findViewById(R.id.tv_btn_agree).performClick();
        MainActivity main = Screens.next(start, MainActivity.class);
        assertEquals("出行巴士", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        String suffix = Store.get().seed.get("imageUrl").getAsString();
        // A slash is added to the seed imageUrl only when it is missing. A seed ending in "img" is
        // expected as "img/", and one already ending in "/" is expected unchanged.
        assertEquals(suffix.endsWith("/") ? suffix : suffix + "/", App.get("image_suffix", ""));
    }

    @Test
    public void decliningTheAgreementTwiceClosesTheApp() {
        StartActivity start = Screens.startToAgreement();
        Screens.popup().getContentView().findViewById(R.id.tv_btn_unagree).performClick();
        // Declining once is not enough: the start activity is expected to be finishing only after
        // the follow-up button in the next popup is clicked.
        Screens.popup().getContentView().findViewById(R.id.tv_btn_unagree_continue).performClick();
        assertTrue(start.isFinishing());
    }

    @Test
    public void anUnreachableServerKeepsTheStoredLoginAndGoesOnToMain() {
        LoginManager login = LoginManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        login.saveUser(new User("p1", "n", "", "13800000001", "0", "secret", "", "", "", false, "t", "", ""), true);
        // Calling start().stop() leaves the server not running, so the start flow meets an
        // unreachable server.
        ReplacementServer.start().stop();
        try {
            StartActivity start = Screens.startToAgreement();
            Screens.popup().getContentView().findViewById(R.id.tv_btn_agree).performClick();
            Screens.next(start, MainActivity.class);
            // The phone number saved before the run is still read back, so the failed network step
            // did not clear the saved user.
            assertEquals("13800000001", login.getUser().getPhoneNum());
        } finally {
            login.clearLoginState();
            // Runs after the login is cleared, so later tests find a running server again.
            ReplacementServer.start();
        }
    }
}
