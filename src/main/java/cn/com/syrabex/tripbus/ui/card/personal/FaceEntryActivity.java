/*
 * Shows the face-entry sub-accounts of the current e-card as a horizontal, page-snapping gallery
 * and lets the user add, re-import, delete, open or close each face and view its ride records. The
 * card calls (list, open, close, delete) go through DataUtils.INSTANCE with the ecard_id read from
 * App, and each shows a progress dialog that both of its callbacks dismiss. checkProtocol reloads
 * the whole list on start and whenever an add or re-import screen returns RESULT_OK, while open,
 * close and delete patch the adapter in place by position. When opening is refused for lack of
 * balance, addMoneyOrOpenWX shows a bottom popup whose shared openType flag picks between the
 * wallet top-up screen and WeChat no-password signing.
 */
package cn.com.syrabex.tripbus.ui.card.personal;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.syrabex.common.utils.DialogHelper;
import cn.com.syrabex.common.utils.JsonUtils;
import cn.com.syrabex.common.utils.PreferencesUtils;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.Constants;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.adapter.FaceEntryAdapter;
import cn.com.syrabex.tripbus.base.BaseActivity;
import cn.com.syrabex.tripbus.bean.WxNoPassBean;
import cn.com.syrabex.tripbus.http.DataUtils;
import cn.com.syrabex.tripbus.http.PassCallback;
import cn.com.syrabex.tripbus.model.FaceModel;
import cn.com.syrabex.tripbus.model.UserExtendsResponse;
import cn.com.syrabex.tripbus.util.WXPayUtil;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 人脸录入列表
 */
public class FaceEntryActivity extends BaseActivity implements FaceEntryAdapter.OnFaceHandleListener {

    private TextView mAddFace;
    private RecyclerView mGalleryRecycler;

    private FaceEntryAdapter mFaceEntryAdapter;

    /**
     * 用户信息对象
     */
    private UserExtendsResponse mResponse;

    private PopupWindow popupWindow;
    /**
     * Adapter position of the card whose re-import was last started, so the reload after returning
     * can scroll back to it.
     */
    private int mPosition = 0;
    /**
     * cus of the first listed face, passed to GetFaceActivity when adding; it stays "" while the
     * loaded list is empty.
     */
    private String mCus = "";

    private int wxSign = 0;                                     //0 不可用 1可用
    private int unionSign = 0;                                     //0 不可用 1可用
    private String wxPaySign = "0";                                     //0 不可用 1可用
    /**
     * Current choice in the recharge popup, reset by addMoneyOrOpenWX from the three flags above
     * and flipped by its radio taps.
     */
    private boolean openType = true;//true 钱包充值  false 微信

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.top_toolbar);
        TextView titleTextView = findViewById(R.id.top_title);
        mAddFace = findViewById(R.id.add_face);
        mGalleryRecycler = findViewById(R.id.gallery_recycler);
        // Stored user info; startSigning later reads the login from it.
        mResponse = JsonUtils.parse((String) PreferencesUtils.get(context, "user_info", ""), UserExtendsResponse.class);

        initActionBar(toolbar, R.drawable.icon_black_back, true);
        setToolBarTitle(titleTextView, R.string.face_entry);

        mAddFace.setOnClickListener(v -> startActivityForResult(new Intent(context, GetFaceActivity.class)
                .putExtra("is_reimport", false)
                .putExtra("extra_cus", mCus), Constants.CODE_ADD_FACE));
        // Stays disabled until checkProtocol succeeds, so an add can only start after a list load;
        // if the load fails it remains disabled.
        mAddFace.setEnabled(false);

        mGalleryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Makes each horizontal swipe settle on exactly one card.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mGalleryRecycler);

        mFaceEntryAdapter = new FaceEntryAdapter(R.layout.item_face_entry);
        mFaceEntryAdapter.setOnFaceHandleListener(this);
        mFaceEntryAdapter.bindToRecyclerView(mGalleryRecycler);

        // First load, not in append mode, so a non-empty list scrolls to position 0.
        checkProtocol(false, 0);

        // These flags decide which payment options the recharge popup offers and which balance
        // message openFace shows.
        wxSign = App.get("extra_flag_wechat", 0);
        unionSign = App.get("extra_flag_union", 0);
        wxPaySign = App.get("extra_flag_wechat_pay", "0");
    }

    /**
     * Replaces the adapter data with the server list; appendMode scrolls to the last card (for
     * example index 2 of three, the newly added face), otherwise to the given position.
     */
    private void checkProtocol(boolean appendMode, int position) {
        showProgressDialog(getString(R.string.loading_text));
        DataUtils.INSTANCE.checkProtocol(App.get("ecard_id", 0L), new PassCallback<List<FaceModel>>() {
            @Override
            public void onError(String msg) {
                dismissProgressDialog();
                showErrorToast("出现错误，请稍候重试");
            }

            @Override
            public void onSuccess(List<FaceModel> result, String msgCode, String msg) {
                dismissProgressDialog();
                if (!result.isEmpty()) {
                    mCus = result.get(0).getCus();
                }
                // setNewData swaps the whole list, so stale positions from before the reload no
                // longer apply.
                mFaceEntryAdapter.setNewData(result);
                mAddFace.setEnabled(true);
                if (!result.isEmpty()) {
                    if (appendMode) {
                        mGalleryRecycler.smoothScrollToPosition(result.size() - 1);
                    } else {
                        mGalleryRecycler.smoothScrollToPosition(position);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_entry;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // An add scrolls to the end of the reloaded list, a re-import back to the card saved
            // in mPosition.
            if (requestCode == Constants.CODE_ADD_FACE) {
                // 导入后刷新列表
                checkProtocol(true, 0);
            } else if (requestCode == Constants.CODE_REIMPORT_FACE) {
                // 重新导入或乘车记录返回后刷新列表
                checkProtocol(false, mPosition);
            }
        }
        // Called for every result, including non-OK ones that skip the reload.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReImport(String appusrId, String accountId, int position) {
        // Saved before leaving so the CODE_REIMPORT_FACE result can return to this card.
        mPosition = position;
        startActivityForResult(new Intent(context, GetFaceActivity.class)
                .putExtra("is_reimport", true)
                .putExtra("extra_cus", appusrId)
                .putExtra("extra_sub", accountId), Constants.CODE_REIMPORT_FACE);
    }

    @Override
    public void onDelete(String appusrId, String accountId, int position) {
        // Deletion only runs after the user confirms; cancelling just closes the dialog.
        DialogHelper.getConfirmDialog(context, "温馨提示", "请问您确认删除这个子账号吗？",
                "确认", "取消", true, (dialog, which) -> {
                    dialog.dismiss();
                    deleteFace(appusrId, accountId, position);
                }, (dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    public void onHistory(String appusrId) {
        // Uses the re-import request code, so an OK return reloads and scrolls to mPosition, which
        // this method does not update; it still holds the last re-import position or 0.
        startActivityForResult(new Intent(context, RideRecordActivity.class)
                .putExtra("dockplatformId", appusrId)
                .putExtra("type", "10"), Constants.CODE_REIMPORT_FACE);
    }

    @Override
    public void onOpen(String appusrId, String accountId, int position) {
        openFace(appusrId, accountId, position);
    }

    @Override
    public void onClose(String appusrId, String accountId, int position) {
        closeFace(appusrId, accountId, position);
    }

    /**
     * 关闭人脸
     */
    private void closeFace(String appusrId, String subId, int position) {
        showProgressDialog("关闭中...");
        // On success only the local item changes: face_switch becomes "0" and the row is redrawn
        // with a payload, with no list reload.
        DataUtils.INSTANCE.closeFace(App.get("ecard_id", 0L), appusrId, subId, new PassCallback<ResponseBody>() {
            @Override
            public void onError(String msg) {
                dismissProgressDialog();
                showErrorToast("关闭失败！");
            }

            @Override
            public void onSuccess(ResponseBody result, String msgCode, String msg) {
                dismissProgressDialog();
                showInfoToast("关闭成功！");
                // position was captured when the action was started and is read again here, after
                // the request completes.
                FaceModel model = mFaceEntryAdapter.getItem(position);
                model.setFace_switch("0");
                mFaceEntryAdapter.notifyItemChanged(position, model);
            }
        });

    }

    /**
     * 打开人脸
     */
    private void openFace(String appusrId, String subId, int position) {
        showProgressDialog("打开中...");
        DataUtils.INSTANCE.openFace(App.get("ecard_id", 0L), appusrId, subId, new PassCallback<ResponseBody>() {
            @Override
            public void onError(String msg) {
                dismissProgressDialog();
                showErrorToast("打开失败！");
            }

            @Override
            public void onSuccess(ResponseBody result, String msgCode, String msg) {
                dismissProgressDialog();
                // "00" marks the face as open; "204" means the face features belong to another
                // account; "102"/"104" and "106"/"109" lead to recharge. Any other code only
                // dismisses the progress dialog.
                switch (msgCode) {
                    case "00":
                        showInfoToast("打开成功！");
                        FaceModel model = mFaceEntryAdapter.getItem(position);
                        model.setFace_switch("1");
                        mFaceEntryAdapter.notifyItemChanged(position, model);
                        break;
                    case "204":
                        showErrorToast("该特征已经被其他账号录入！");
                        break;
                    case "102":
                    case "104":
                        // Confirming opens the recharge popup.
                        DialogHelper.getConfirmDialog(context, "", "余额不足,需要充值后才能打开", (dialog, which) -> addMoneyOrOpenWX()).show();
                        break;
                    case "106":
                    case "109":
                        if (wxSign == 1) {
                            // With WeChat enabled, the server's own message is shown followed by a
                            // wallet top-up prompt.
                            DialogHelper.getConfirmDialog(context, "", msg + "请进行钱包充值！", (dialog, which) -> addMoneyOrOpenWX()).show();
                        } else {
                            DialogHelper.getConfirmDialog(context, "", "余额不足,需要充值后才能打开", (dialog, which) -> addMoneyOrOpenWX()).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 微信免密签约
     */
    private void startSigning() {
        // Signing needs the login from the stored user info; a null login returns without a
        // request or a message.
        String userId = mResponse.getUser().getLogin();
        if (userId == null) {
            return;
        }

        DataUtils.INSTANCE.noPassSign(userId, new DataUtils.OnResultListener<WxNoPassBean>() {
            @Override
            public void onSuccess(WxNoPassBean mWxNoPassBean) {
                // Only code 0 hands the returned data to WXPayUtil; any other code is dropped
                // silently.
                if (mWxNoPassBean.getCode() == 0) {
                    WXPayUtil.noPassSign(context, mWxNoPassBean.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                showDialog("微信签约失败，请稍后尝试！");
            }
        });
    }

    /**
     * Not cancelable, so the user must pick a button: the first only shows a toast and closes, the
     * second closes and leaves via onTitleBack.
     */
    private void showDialog(String msg) {
        DialogHelper.getConfirmDialog(context, "温馨提示", msg, "开通微信免密支付", "不开通", true,
                (dialog, which) -> {
                    showInfoToast("正在加班处理，去其他地方转转吧");
                    dialog.dismiss();
                }, (dialog, which) -> {
                    dialog.dismiss();
                    onTitleBack();
                }).setCancelable(false).show();
    }

    /**
     * 删除子账号
     */
    private void deleteFace(String appusrId, String subId, int position) {
        showProgressDialog("删除中...");
        DataUtils.INSTANCE.removeFace(App.get("ecard_id", 0L), appusrId, subId, new PassCallback<ResponseBody>() {
            @Override
            public void onError(String msg) {
                dismissProgressDialog();
                showErrorToast("删除失败！");
            }

            @Override
            public void onSuccess(ResponseBody result, String msgCode, String msg) {
                dismissProgressDialog();
                showInfoToast("删除成功！");
                // Removes by the position captured when the delete was confirmed.
                mFaceEntryAdapter.remove(position);
            }
        });
    }

    public void addMoneyOrOpenWX() {
        // First child of the content view, used only as the anchor for showAtLocation.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View popView = LayoutInflater.from(context).inflate(R.layout.layout_select_recharge, null);
        Group groupUninkView = popView.findViewById(R.id.union_group);
        Group groupWXView = popView.findViewById(R.id.wetchat_group);

        ImageView checkBoxWxView = popView.findViewById(R.id.checkBox_wx);
        ImageView checkBoxUninkView = popView.findViewById(R.id.checkBox_union);
        TextView cancelTextView = popView.findViewById(R.id.recharge_dialog_cancel);
        TextView sureTextView = popView.findViewById(R.id.rechage_sure_pay);

        // Without WeChat signing the WeChat row is hidden and wallet top-up is preselected
        // (openType true).
        if (wxSign != 1) {
            openType = true;
            groupWXView.setVisibility(View.GONE);

            checkBoxUninkView.setImageResource(R.drawable.ic_radio_check);
            checkBoxWxView.setImageResource(R.drawable.ic_radio_unchecked);
        }
        // Runs after the WeChat check, so it wins when both apply. Example: wxSign 1, unionSign 0,
        // wxPaySign "0" leaves only the WeChat row, preselected with openType false.
        if (unionSign != 1 && !wxPaySign.equals("1")) {
            openType = false;
            groupUninkView.setVisibility(View.GONE);

            checkBoxWxView.setImageResource(R.drawable.ic_radio_check);
            checkBoxUninkView.setImageResource(R.drawable.ic_radio_unchecked);
        }

        cancelTextView.setOnClickListener(v -> popupWindow.dismiss());
        // Confirming does not dismiss the popup; onResume dismisses it when the top-up screen
        // returns. CODE_CHARGE_FACE is not matched in onActivityResult, so that return does not
        // reload the list.
        sureTextView.setOnClickListener(v -> {
            if (openType) {
                startActivityForResult(new Intent(context, MyPurseActivity.class), Constants.CODE_CHARGE_FACE);
            } else {
                startSigning();
            }
        });
        checkBoxWxView.setOnClickListener(v -> {
            checkBoxWxView.setImageResource(R.drawable.ic_radio_check);
            checkBoxUninkView.setImageResource(R.drawable.ic_radio_unchecked);
            openType = false;
        });
        checkBoxUninkView.setOnClickListener(v -> {
            checkBoxUninkView.setImageResource(R.drawable.ic_radio_check);
            checkBoxWxView.setImageResource(R.drawable.ic_radio_unchecked);
            openType = true;
        });

        popupWindow.setContentView(popView);
        popupWindow.setAnimationStyle(R.style.BottomDialogStyle);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // Dismissing restores full brightness; lightOff below dims the window once the popup is
        // shown.
        popupWindow.setOnDismissListener(this::lightOn);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        lightOff();
    }

    private void lightOn() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    private void lightOff() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 30% so the bottom popup stands out.
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a recharge popup left open when the user comes back from another screen, which
        // also restores brightness through the dismiss listener.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }
}
