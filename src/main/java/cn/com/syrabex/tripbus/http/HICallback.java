/*
 * Turns raw string responses from Retrofit calls into exactly one onSuccess or onError call.
 * Transport failures become code 2, with a message chosen by exception type. A JSON body whose
 * "code" is 0 hands its "data" field to onSuccess, and any other code passes the server's code and
 * "message" to onError. Unparsable JSON gives code 3 and an empty body gives code 4. Subclasses
 * implement only the two abstract methods.
 */
package cn.com.syrabex.tripbus.http;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.ui.main.MainActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求回调，统一解析响应结果并分发成功或错误
 */
public abstract class HICallback implements Callback<String> {
    /**
     * Static map shared by all callbacks; each onResponse removes one entry from it.
     */
    public static Map<String, Long> requestIdsMap = new HashMap<>();

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        int errorCode = 2;
        String errorMessage;
        // SocketTimeoutException and ConnectException are both IOExceptions, so they must be
        // tested before the general IOException branch.
        if (t instanceof SocketTimeoutException) {
            errorMessage = "网络连接超时！";
        } else if (t instanceof ConnectException) {
            errorMessage = "连接不上服务器，请检查网络链接！";
        } else if (t instanceof IOException) {
            errorMessage = "网络出现问题，请稍后重试！";
        } else {
            errorMessage = "出现错误，请稍候重试！";
        }

        onError(call, errorCode, errorMessage);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // 请求完成，从集合中删除
        requestIdsMap.remove(new CustomizationApi().requestKey);

        int errorCode;
        String errorMessage;
        if (!TextUtils.isEmpty(response.body())) {
            try {
                JSONObject jsonObject = new JSONObject(response.body());
                // optInt returns 0 when "code" is missing or not a number, so a JSON body without
                // a code field counts as success.
                int responseCode = jsonObject.optInt("code");
                errorCode = responseCode;
                if (responseCode == 0) {
                    // A JSONException thrown by onSuccess lands in the catch below and is reported
                    // through onError with code 3.
                    onSuccess(call, jsonObject.optString("data"));
                    return;
                } else {
                    errorMessage = jsonObject.optString("message");
                }
                // onError runs before the redirect, so the subclass sees the error first; NEW_TASK
                // is required because an application context starts the activity.
                onError(call, errorCode, errorMessage);
                // 错误码110时跳转到主界面
                if (responseCode == 110) {
                    App.getContext().startActivity(new Intent(App.getContext(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("version_name", true));
                }
                return;
            } catch (JSONException e1) {
                e1.printStackTrace();
                errorCode = 3;
                errorMessage = "解析数据出现错误！";
            }
        } else {
            errorCode = 4;
            errorMessage = "服务器返回数据错误！";
        }
        onError(call, errorCode, errorMessage);
    }

    public abstract void onSuccess(Call<String> call, String string) throws JSONException;

    public abstract void onError(Call<String> call, int code, String errorMsg);
}
