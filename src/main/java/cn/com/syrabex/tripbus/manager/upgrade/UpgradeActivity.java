/*
 * Shows a non-dismissable upgrade prompt for a newer app version and, on confirmation, hands the
 * download to AppUpgradeManager. Callers open it through show(), which passes the version and a
 * force flag in the intent. The update button runs a chain of checks: a non-Wi-Fi warning, then
 * the unknown-sources install permission on Android O and later, and only then startDown(). When
 * the force flag is set, the close button is hidden and declining or pressing back exits the whole
 * app rather than just this screen.
 */
package cn.com.syrabex.tripbus.manager.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.syrabex.common.HiActivityStack;
import cn.com.syrabex.common.utils.NetworkUtils;
import cn.com.syrabex.tripbus.Constants;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.base.BaseActivity;
import cn.com.syrabex.tripbus.bean.VersionInfo;
import cn.com.syrabex.common.utils.DialogHelper;

public class UpgradeActivity extends BaseActivity {

    private TextView update;
    private TextView close;
    /**
     * When true, the back key and the negative button of either confirm dialog exit the app
     * through HiActivityStack instead of finishing this screen.
     */
    private boolean isForce;
    /**
     * Request code used when opening the unknown-sources settings screen.
     */
    private static final int REQUEST_CODE_APP_INSTALL = 550;
    private VersionInfo mVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("安装新版本");
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Keeps the prompt open when the user taps outside it, so it closes only through the
        // buttons or the back key.
        setFinishOnTouchOutside(false);
        TextView updateInfo = findViewById(R.id.update_info);
        update = findViewById(R.id.btn_update);
        close = findViewById(R.id.btn_close);
        update.setOnClickListener(this);
        close.setOnClickListener(this);
        // The version extra must be present, because the next lines dereference it for the
        // description text.
        mVersion = getIntent().getParcelableExtra("version");
        isForce = getIntent().getBooleanExtra("isForce", false);
        // The version description is rendered as HTML, so markup in it shows as formatting.
        updateInfo.setText(Html.fromHtml(mVersion.getVersionDesc()));
        if (isForce) {
            close.setVisibility(View.GONE);
        }
    }

    public static void show(Activity context, VersionInfo version, boolean isForce) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("version", version);
        intent.putExtra("isForce", isForce);
        // Started for a result with Constants.CODE_UPGRADE, so the calling activity can tell when
        // this prompt closes.
        context.startActivityForResult(intent, Constants.CODE_UPGRADE);
    }

    private  boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        // canRequestPackageInstalls only exists from Android O, which is why the caller checks the
        // SDK level first.
        return context.getPackageManager().canRequestPackageInstalls();
    }

  private void requestExternalStorage() {
      // 8.0 及以上版本需要先确认有安装权限
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isHasInstallPermissionWithO(this)) {
          // Confirming opens the system settings screen.
          DialogHelper.getConfirmDialog(this, "开启未知应用安装权限", (dialog, which) -> {
              startInstallPermissionSettingActivity(this);
          }, (dialog, which) -> {
              // 权限没通过，不更新
              if (isForce) {
                  HiActivityStack.getInstance().appExit();
              } else {
                  finish();
              }
          }).show();
      } else {
          startDown();
      }
  }

    /**
     * A forced upgrade keeps this screen open behind a progress dialog while the download runs; an
     * optional one closes the prompt right away.
     */
    private void startDown() {
        AppUpgradeManager.getInstance(this, mVersion).startDown();
        if (isForce) {
            showProgressDialog("更新中...");
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                // On mobile data, a confirm dialog runs first, and only its positive button
                // continues to the permission check.
                if (!NetworkUtils.isWifiConnected()) {
                    DialogHelper.getConfirmDialog(this, "当前非wifi环境，是否升级？", (dialog, which) -> {
                        requestExternalStorage();
                    }, (dialog, which) -> {
                        // 不更新，强制升级时直接退出App
                        if (isForce) {
                            HiActivityStack.getInstance().appExit();
                        } else {
                            finish();
                        }
                    }).show();
                } else {
                    requestExternalStorage();
                }
                break;
            case R.id.btn_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isForce) {
                HiActivityStack.getInstance().appExit();
            } else {
                finish();
            }
        }
        // The back key is passed on to the superclass after the exit or finish call.
        return super.onKeyDown(keyCode, event);
    }

    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }
}
