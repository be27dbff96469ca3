/*
 * Starts WeChat Pay with order fields and a signature the server already produced, and opens the
 * WeChat page for signing a password-free payment contract. A payment is built through
 * WXPayBuilder, whose chained setters fill the fields that toWXPayNotSign copies unchanged into a
 * PayReq. Fields never set are sent as null. noPassSign is static and needs no builder.
 */
package cn.com.syrabex.tripbus.util;

import android.content.Context;
import android.net.Uri;

import cn.com.syrabex.tripbus.Constants;

import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：调起APP支付（服务端已签名）与免密支付签约
 */
public class WXPayUtil {
    private final WXPayBuilder builder;

    /**
     * Only WXPayBuilder.build creates instances.
     */
    private WXPayUtil(WXPayBuilder builder) {
        this.builder = builder;
    }

    /**
     * 打开微信免密（委托代扣）签约页，参数由服务端签名
     */
    public static void noPassSign(Context context, Map<String, String> params) {
        Uri.Builder url = Uri.parse(Constants.WX_SIGNING_URL).buildUpon();
        // Null params give the bare signing URL. Otherwise each entry becomes an encoded query
        // parameter, in the map's iteration order.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID);
        api.registerApp(Constants.WX_APP_ID);
        OpenWebview.Req req = new OpenWebview.Req();
        // The request carries only the URL, which WeChat opens in its own web view.
        req.url = url.build().toString();
        api.sendReq(req);
    }

    /**
     * 以服务端返回的签名调起微信支付，不在本地签名
     */
    public void toWXPayNotSign(Context context) {
        // The API object is made without an app id; the builder's id is registered next and is
        // also placed in the request.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(builder.appId);
        PayReq req = new PayReq();
        req.appId = builder.appId;
        req.partnerId = builder.partnerId;
        req.prepayId = builder.prepayId;
        req.packageValue = builder.packageValue;
        req.nonceStr = builder.nonceStr;
        req.timeStamp = builder.timeStamp;
        // The signature is passed through as given; nothing here computes or checks it.
        req.sign = builder.sign;
        api.sendReq(req);
    }

    /**
     * Collects the payment fields. Each setter returns the builder so calls chain, and build may
     * be called with any subset of fields set.
     */
    public static class WXPayBuilder {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WXPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public WXPayUtil build() {
            return new WXPayUtil(this);
        }
    }
}
