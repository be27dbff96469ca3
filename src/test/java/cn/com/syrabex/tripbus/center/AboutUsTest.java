/*
 * Checks the version check behind AboutUsActivity's check_update button, with the server that
 * Screens.server sets up offering V1.0.1. With no market app installed, a dialog offers the in-app
 * upgrade, and its positive button starts UpgradeActivity carrying the VersionInfo. Once a package
 * with an icon is installed, a popup lists markets, and picking one opens a market details link
 * bound to that package. The other tests edit the app's own PackageInfo first: versionCode 2 with
 * name 1.0.1 is reported as newest, and versionCode 1 with name V1.0.1 just has the wait dialog
 * close.
 */
package cn.com.syrabex.tripbus.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.Screens;
import cn.com.syrabex.tripbus.bean.VersionInfo;
import cn.com.syrabex.tripbus.manager.upgrade.UpgradeActivity;
import cn.com.syrabex.tripbus.ui.center.about.AboutUsActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    /**
     * Returns the message text of the latest dialog, or null when there is no dialog or no message
     * view, so waitFor can poll it before any dialog exists.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    static AboutUsActivity checkUpdate() {
        Screens.server();
        App.APP_STATUS = 1;
        // Each call builds a new activity and clicks check_update once, so each test starts one
        // check.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.check_update).performClick();
        return about;
    }

    @Test
    public void newerVersionOffersInAppUpgradeOrTheMarkets() {
        AboutUsActivity about = checkUpdate();
        Screens.waitFor(() -> "未检测出相应的应用市场，请选择应用内更新程序".equals(dialogText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work posted by the click runs and the upgrade activity is started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent upgrade = shadowOf(about).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("V1.0.1", ((VersionInfo) upgrade.getParcelableExtra("version")).getVersionName());

        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        market.applicationInfo = new ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        // An installed package with an application icon is what the next check lists as a market,
        // turning its answer into the market popup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(market.packageName, new ColorDrawable());
        about.findViewById(R.id.check_update).performClick();
        Screens.waitFor(() -> Screens.popup() != null && Screens.popup().isShowing());
        View popup = Screens.popup().getContentView();
        assertEquals("发现新版本 V1.0.1", ((TextView) popup.findViewById(R.id.market_title)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.market_ignore).getVisibility());
        BaseQuickAdapter<?, ?> markets = (BaseQuickAdapter<?, ?>) ((RecyclerView) popup.findViewById(R.id.market_recycler)).getAdapter();
        // Calls the first market's item listener directly, with no view.
        markets.getOnItemClickListener().onItemClick(markets, null, 0);
        Intent open = shadowOf(about).getNextStartedActivity();
        // The intent points at this app's own details page and is bound to the chosen market's
        // package.
        assertEquals("market://details?id=" + about.getPackageName(), open.getDataString());
        assertEquals("com.xiaomi.market", open.getPackage());
    }

    @Test
    public void sameVersionIsAlreadyNewest() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo me = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // With version code 2 and name 1.0.1, the offered V1.0.1 is not newer.
        me.versionCode = 2;
        me.versionName = "1.0.1";
        checkUpdate();
        Screens.waitFor(() -> "已经是新版本了".equals(dialogText()));
    }

    @Test
    public void aNewerBuildOfTheIgnoredVersionNameClosesTheWaitDialog() {
        PackageInfo me = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        me.versionCode = 1;
        // The name equals the offered V1.0.1 while the code is 1; the test asks only that the wait
        // dialog close.
        me.versionName = "V1.0.1";
        checkUpdate();
        // Right after the click, the latest dialog is the wait dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        Screens.waitFor(() -> !wait.isShowing());
    }
}
