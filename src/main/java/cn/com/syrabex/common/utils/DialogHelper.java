/*
 * Builds AlertDialog builders with preset titles, messages and buttons, plus a ProgressDialog for
 * waiting. Each message or confirm overload delegates to its full form, which starts from
 * getDialog. Defaults live in the shorter overloads: the title is empty, the positive label is 确定
 * and the negative label is 取消. Builders come back unshown, so callers can still adjust them and
 * must call show themselves.
 */
package cn.com.syrabex.common.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * 对话框辅助工具类
 */
public class DialogHelper {

    public static AlertDialog.Builder getDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    /** 等待对话框 */
    public static ProgressDialog getWaitDialog(Context context, String message) {
        ProgressDialog waitDialog = new ProgressDialog(context);
        // A null or empty message leaves the dialog with no message text.
        if (!TextUtils.isEmpty(message)) {
            waitDialog.setMessage(message);
        }
        return waitDialog;
    }

    /** 信息对话框 */
    public static AlertDialog.Builder getMessageDialog(Context context, String title, String message,
                                                       DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = getDialog(context);
        // TextUtils.isEmpty treats null and empty alike, so the shorter overloads pass an empty
        // title to get a dialog with no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // A null listener still shows the button; tapping it just dismisses the dialog.
        builder.setPositiveButton("确定", onClickListener);
        return builder;
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String title, String message) {
        return getMessageDialog(context, title, message, null);
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onClickListener) {
        return getMessageDialog(context, "", message, onClickListener);
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String message) {
        return getMessageDialog(context, "", message, null);
    }

    /** 确认对话框 */
    public static AlertDialog.Builder getConfirmDialog(Context context, String title, String message,
                                                       String positiveText, String negativeText, boolean cancelable,
                                                       DialogInterface.OnClickListener positiveListener,
                                                       DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = getDialog(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // With cancelable false, neither the back key nor an outside tap dismisses the dialog, so
        // only the buttons close it.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positiveText, positiveListener);
        // Two of the three shorter overloads pass a null negative listener, so 取消 then only
        // dismisses.
        builder.setNegativeButton(negativeText, negativeListener);
        return builder;
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String title, String message,
                                                       DialogInterface.OnClickListener positiveListener) {
        return getConfirmDialog(context, title, message, "确定", "取消", true, positiveListener, null);
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String message, boolean cancelable,
                                                       DialogInterface.OnClickListener positiveListener) {
        // This is the one short form that lets the caller choose cancelable without supplying
        // button labels.
        return getConfirmDialog(context, "", message, "确定", "取消", cancelable, positiveListener, null);
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String message,
                                                       DialogInterface.OnClickListener positiveListener,
                                                       DialogInterface.OnClickListener negativeListener) {
        return getConfirmDialog(context, "", message, "确定", "取消", true, positiveListener, negativeListener);
    }
}
