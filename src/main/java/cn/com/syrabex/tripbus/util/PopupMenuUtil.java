/*
 * Shows a full-screen update prompt listing app stores from AppMarketUpgradeManager; tapping one
 * opens this app's page in that store. One shared instance holds the popup. setMessage must run
 * before show, because show reads the version, text and force flag it stored. show closes any
 * earlier popup first, so at most one is open. The ignore button is hidden when the update is
 * forced; otherwise it records the version under "update_ignore_version" and closes the popup.
 */
package cn.com.syrabex.tripbus.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.adapter.MarketAdapter;
import cn.com.syrabex.tripbus.manager.upgrade.AppMarketUpgradeManager;

/**
 * 新版本提示：列出已安装的应用市场，点击跳转到本应用详情页更新
 */
public class PopupMenuUtil {
    private PopupWindow popupWindow;
    private String desc;
    private boolean isForce;
    private String versionName;

    /**
     * The nested holder creates the instance on the first getInstance call.
     */
    private static class Inner {
        private static final PopupMenuUtil INSTANCE = new PopupMenuUtil();
    }

    public static PopupMenuUtil getInstance() {
        return Inner.INSTANCE;
    }

    public void setMessage(String desc, boolean isForce, String versionName) {
        this.desc = desc;
        this.isForce = isForce;
        this.versionName = versionName;
    }

    public void show(Activity activity) {
        close();
        AppMarketUpgradeManager manager = new AppMarketUpgradeManager(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.popup_market, null);
        ((TextView) view.findViewById(R.id.market_title)).setText("发现新版本 " + versionName);
        ((TextView) view.findViewById(R.id.market_message)).setText(desc);
        RecyclerView recycler = view.findViewById(R.id.market_recycler);
        // Stores are laid out four per row.
        recycler.setLayoutManager(new GridLayoutManager(activity, 4));
        MarketAdapter adapter = new MarketAdapter(R.layout.item_market);
        adapter.setOnItemClickListener((a, v, position) ->
                manager.launchAppDetail(activity.getPackageName(), ((PackageInfo) a.getItem(position)).packageName));
        adapter.bindToRecyclerView(recycler);
        adapter.setNewData(new ArrayList<Object>(manager.getData()));
        View ignore = view.findViewById(R.id.market_ignore);
        ignore.setVisibility(isForce ? View.GONE : View.VISIBLE);
        ignore.setOnClickListener(v -> {
            App.set("update_ignore_version", versionName);
            close();
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Outside taps do not close the popup; it closes through the ignore button or close().
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void close() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when the popup is not showing, so isShowing stays false until the next
        // show.
        popupWindow = null;
    }
}
