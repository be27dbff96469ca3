package cn.com.syrabex.tripbus.manager.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppMarketUpgradeManager {
    /**
     * Exact package names checked with contains, so only whole, case-sensitive names match.
     */
    List<String> marketPackageNames = new ArrayList<>();
    Context context;

    public AppMarketUpgradeManager(Context mContext) {
        this.context = mContext;
        marketPackageNames.add("com.tencent.android.qqdownloader");    // 应用宝
        marketPackageNames.add("com.qihoo.appstore");                // 360手机助手
        marketPackageNames.add("com.baidu.appsearch");                // 百度手机助手
        marketPackageNames.add("com.xiaomi.market");                // 小米应用商店
        marketPackageNames.add("com.huawei.appmarket");                // 华为应用商店
        marketPackageNames.add("com.oppo.market");                                // OPPO应用商店
        marketPackageNames.add("com.bbk.appstore");                // VIVO应用商店
    }

    public List<PackageInfo> getData() {
        PackageManager pm = context.getPackageManager();
        // Flags 0 asks for no extra package details; only basic fields such as packageName are
        // needed here.
        List<PackageInfo> datas = pm.getInstalledPackages(0);
        List<PackageInfo> appMarketData = new ArrayList<>();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                final String packageName = datas.get(i).packageName;
                // The result keeps the package manager's order and is empty when no listed store
                // is installed.
                if (marketPackageNames.contains(packageName)) {
                    appMarketData.add(datas.get(i));
                }
            }
        }
        return appMarketData;
    }

    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Without a store package, any app that handles market URIs may open it, possibly
            // through a chooser.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // NEW_TASK lets this start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no app handling the URI are caught and only printed.
            e.printStackTrace();
        }
    }
}
