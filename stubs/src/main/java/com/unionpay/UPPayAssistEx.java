// Stand-in for the UnionPay payment SDK (not served): no payment service can be reached, so every payment ends unpaid ("cancel").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * startPay starts uppay.PayActivity for result (request code 10, as the real SDK); it finishes at once with extra
 * "pay_result" = nextResult, which the caller's onActivityResult reads. nextResult is "cancel"; only a test may set
 * "success" or "fail", and it goes back to "cancel" once a payment has used it.
 */
public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    public static volatile String nextResult = "cancel";

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) return -1;
        ((Activity) context).startActivityForResult(new Intent(context, PayActivity.class).putExtra("tn", orderInfo).putExtra("mode", mode), REQUEST_CODE);
        return 0;
    }

    /** True, so that MyPurseActivity goes on to startPay (and gets "cancel") instead of stopping at "please install the wallet". */
    public static boolean checkWalletInstalled(Context context) {
        return true;
    }
}
