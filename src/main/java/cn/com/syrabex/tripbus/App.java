/*
 * Sets up the application process. attachBaseContext installs multidex and Beta's Tinker hook
 * before any other app code runs. onCreate initializes QR-code display, HILog and Bugly. Static
 * helpers return the API base address and the org id.
 */
package cn.com.syrabex.tripbus;

import android.content.Context;

import androidx.multidex.MultiDex;

import cn.com.syrabex.common.BaseApplication;
import cn.com.syrabex.common.utils.log.HILog;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class App extends BaseApplication {
    public static final int APP_STATUS_KILLED = 0;
    public static final int APP_STATUS_NORMAL = 1;
    /**
     * Never assigned here, so it starts at 0, the same value as APP_STATUS_KILLED.
     */
    public static int APP_STATUS;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        Beta.installTinker();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化二维码
        ZXingLibrary.initDisplayOpinion(this);
        HILog.init(false);
        Bugly.init(this, "YOUR_BUGLY_APP_ID", true);
    }

    public static String getUrlName() {
        return "https://api.example/platform/";
    }

    public static String getCompanyCode() {
        // Returns the value the inherited get lookup holds under extra_org_id, with an empty
        // string as the default.
        return get("extra_org_id", "");
    }
}
