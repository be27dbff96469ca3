/*
 * Asks the server for this app's latest version and, when it is newer and not ignored, offers an
 * upgrade. If any store app is installed, the offer is a popup menu; otherwise a message dialog
 * leads to UpgradeActivity. The constructor reads the local version code and company code and can
 * build a wait dialog that cannot be canceled. checkUpdate shows that dialog, sends the request
 * and dismisses it in either callback. A listener set through setUpdateListner hears unNeedUpdate
 * on error, on an ignored version and when no newer version exists.
 */
package cn.com.syrabex.tripbus.manager.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import cn.com.syrabex.common.utils.AppUtils;
import cn.com.syrabex.common.utils.JsonUtils;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.bean.VersionInfo;
import cn.com.syrabex.tripbus.http.HICallback;
import cn.com.syrabex.tripbus.http.HiApi;
import cn.com.syrabex.common.utils.DialogHelper;
import cn.com.syrabex.tripbus.util.PopupMenuUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 应用升级助手，仅能够在Activity中使用
 */
public class CheckUpdateManager {
    /**
     * Created only when mIsShowDialog is true; every use checks that flag first.
     */
    private ProgressDialog mWaitDialog;
    private boolean mIsShowDialog;
    private Context mContext;
    private int versionCode;
    private String orgId;
    private boolean result = false;
    /**
     * Recomputed on each successful response and read by the dialog's click lambda when the user
     * taps it.
     */
    private boolean isForce;
    private AppMarketUpgradeManager upgradeManager;
    private List<PackageInfo> datas = new ArrayList<>();

    private OnCheckUpdateManagerListener lisenter;


    public CheckUpdateManager(Context context, boolean isShowDialog) {
        mContext = context;
        mIsShowDialog = isShowDialog;
        versionCode = AppUtils.getVersionCode(mContext);
        orgId = App.getCompanyCode();
        upgradeManager = new AppMarketUpgradeManager(context);
        if (mIsShowDialog) {
            mWaitDialog = DialogHelper.getWaitDialog(mContext, "正在检查中...");
            mWaitDialog.setCancelable(false);
            mWaitDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void dismissDialog() {
        if (mIsShowDialog && mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * 强制更新规则：最新版本的主版本号或次版本号高于当前版本时，做强制更新
     *
     * @param apkVersionName 最新版本名称（新APP）
     * @return 是否强制更新
     */
    private boolean forceUpdate(final String apkVersionName) {
        // Both names are read at fixed single-character positions, so a name shorter than those
        // positions throws StringIndexOutOfBoundsException and a non-digit there throws
        // NumberFormatException.
        final String locVersionName = AppUtils.getVersionName(mContext);
        int currentVersion = Integer.parseInt(locVersionName.substring(0, 1));
        int latestVersion = Integer.parseInt(apkVersionName.substring(1, 2));
        // 版本比较，最新即为新版，进行强制更新
        if (latestVersion > currentVersion) {
            return true;
        }
        currentVersion = Integer.parseInt(locVersionName.substring(2, 3));
        latestVersion = Integer.parseInt(apkVersionName.substring(3, 4));
        if (latestVersion > currentVersion) {
            return true;
        }
        return false;
    }

    public boolean checkUpdate() {
        if (mIsShowDialog) {
            mWaitDialog.show();
        }
        HiApi.Companion.getInstance().getApiService()
                .getVersionInfo(versionCode, orgId, "0")
                .enqueue(new HICallback() {
                    @Override
                    public void onError(Call<String> call, int code, String errorMsg) {
                        // 检测失败，视为无需更新
                        if (lisenter != null) {
                            lisenter.unNeedUpdate();
                        }
                        // The server or network message is shown only when the check was started
                        // visibly.
                        if (mIsShowDialog) {
                            DialogHelper.getMessageDialog(mContext, errorMsg).show();
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Call<String> call, String string) {
                        // 获取版本升级内容，并解析相应数据
                        VersionInfo versionInfo = JsonUtils.parse(string, VersionInfo.class);
                        // 是否更新
                        isForce = false;
                        // Compares the installed version code with the server's; an equal or
                        // higher local code means up to date.
                        if (versionCode < versionInfo.getVersionCode()) {
                            // With no ignored version stored, the default is the installed version
                            // name, which differs from a newer one, so the check goes on, e.g.
                            // installed "1.2.0" against server "1.3.0".
                            String ignoreVersion = App.get("update_ignore_version", AppUtils.getVersionName(mContext));
                            if (ignoreVersion.equals(versionInfo.getVersionName())) {
                                if (lisenter != null) {
                                    lisenter.unNeedUpdate();
                                }
                                dismissDialog();
                                return;
                            }
                            isForce = forceUpdate(versionInfo.getVersionName());

                            datas = upgradeManager.getData();
                            // The store list decides the route: any installed store shows the
                            // popup, and none shows a dialog whose button opens UpgradeActivity
                            // with the parsed version and force flag.
                            if (datas.size() != 0) {
                                PopupMenuUtil.getInstance().setMessage(versionInfo.getVersionDesc(), isForce, versionInfo.getVersionName());
                                // The cast requires mContext to be an Activity, as the class
                                // comment demands.
                                PopupMenuUtil.getInstance().show((Activity) mContext);
                            } else {
                                // 提供其他应用升级程序
                                DialogHelper.getMessageDialog(mContext, "未检测出相应的应用市场，请选择应用内更新程序",
                                        (dialog, which) -> UpgradeActivity.show((Activity) mContext, versionInfo, isForce)).show();
                            }

                            result = true;
                        } else {
                            if (lisenter != null) {
                                lisenter.unNeedUpdate();
                            }
                            // In silent mode the up-to-date case only notifies the listener.
                            if (mIsShowDialog) {
                                DialogHelper.getMessageDialog(mContext, "已经是新版本了").show();
                                result = false;
                            }
                        }
                        dismissDialog();
                    }
                });
        return result;
    }

    /**
     * Called whenever a check ends without offering an upgrade.
     */
    public interface OnCheckUpdateManagerListener {
        void unNeedUpdate();
    }

    public void setUpdateListner(OnCheckUpdateManagerListener lisenter) {
        this.lisenter = lisenter;
    }
}
