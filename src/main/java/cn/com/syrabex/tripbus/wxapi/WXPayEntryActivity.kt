/*
 * Receives WeChat SDK results through its intents, reports a payment's outcome as a local
 * broadcast to the app's own screens, then closes itself. Intents that carry no SDK result close
 * it at once.
 */
package cn.com.syrabex.tripbus.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.com.syrabex.tripbus.Constants
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调：成功/失败以应用内广播通知支付页面
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that getIntent returns the latest result intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        if (!WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK sends the success action; any other code, including a cancelled payment,
            // sends the failure action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(if (resp.errCode == BaseResp.ErrCode.ERR_OK) "com.hennansoft.tripbus.wechat.paysucess_coupon" else "com.hennansoft.tripbus.wechat.payfail"))
        }
        finish()
    }
}
