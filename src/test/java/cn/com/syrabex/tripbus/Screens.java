package cn.com.syrabex.tripbus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.com.syrabex.tripbus.bean.Company;
import cn.com.syrabex.tripbus.ui.center.CityPickerActivity;
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity;

import cn.com.syrabex.tripbus.ui.start.StartActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;
import stubserver.Store;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** Drives the app's screens under Robolectric: the start as Android does it, and waiting for the server's answers. */
public final class Screens {
    private Screens() {}

    public static ReplacementServer server() {
        ReplacementServer s = ReplacementServer.start();
        s.reset();
        return s;
    }

    /** Idles the main looper until cond holds (the app's HTTP answers arrive on real threads). */
    public static void waitFor(BooleanSupplier cond) {
        // Gives up after 15 s of wall-clock time. Each round moves the looper 50 ms and sleeps 10
        // ms so that server threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** StartActivity after its splash animation, with its permissions granted: the agreement popup shows. */
    public static StartActivity startToAgreement() {
        // Granted before the activity is built, so its permission checks pass at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Four seconds of looper time let the splash animation end and the popup show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return start;
    }

    /** Lets ms of wall-clock time pass (for the screens that count it). */
    public static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Taps a button that drops a tap within 500 ms of wall-clock time after the last one (StringUtil.isFastDoubleClick). */
    public static void tapGuarded(View button) {
        // 510 ms leaves a 10 ms margin over the 500 ms window.
        sleep(510);
        button.performClick();
    }

    /** Closes screens whose maps or timers keep asking the server, so that their answers don't land in later tests. */
    public static void close(Activity... screens) {
        // Pause, stop and destroy run in Android's order, so each screen's own teardown stops its
        // requests.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        for (Activity a : screens) {
            android.callActivityOnPause(a);
            android.callActivityOnStop(a);
            android.callActivityOnDestroy(a);
        }
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for activity to start another one and builds that one as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        // The array lets the lambda hand back the intent it polled. A start of another class fails
        // at once.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Registers phone/password on the replacement server (unless known) and logs in through AccountLoginActivity. */
    public static void logIn(String phone, String password) {
        App.APP_STATUS = 1;
        // A phone already in the store keeps its stored password; the password given here is then
        // only typed.
        if (!Store.get().usersByPhone.containsKey(phone)) Store.get().newUser(phone, password);
        AccountLoginActivity a = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_name)).setText(phone);
        ((EditText) a.findViewById(R.id.edit_pass)).setText(password);
        ((CheckBox) a.findViewById(R.id.agree_protocol)).setChecked(true);
        a.findViewById(R.id.button_login).performClick();
        // Finishing alone is not success; the result code decides.
        waitFor(a::isFinishing);
        if (shadowOf(a).getResultCode() != Activity.RESULT_OK) throw new AssertionError("login refused");
    }

    /** Picks the company named orgName in CityPickerActivity (logged in first) and waits for its RESULT_OK. */
    public static void pickCompany(String orgName) {
        App.APP_STATUS = 1;
        CityPickerActivity a = Robolectric.buildActivity(CityPickerActivity.class).setup().get();
        BaseQuickAdapter<?, ?> ad = (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.city_recycler)).getAdapter();
        // The company list comes from the server, so wait for data before searching it.
        waitFor(() -> !ad.getData().isEmpty());
        int i = 0;
        while (!((Company) ad.getItem(i)).getOrgName().equals(orgName)) i++;
        // The listener is called directly with a null view.
        ad.getOnItemClickListener().onItemClick(ad, null, i);
        waitFor(a::isFinishing);
        if (shadowOf(a).getResultCode() != Activity.RESULT_OK) throw new AssertionError("no company picked");
    }
}
