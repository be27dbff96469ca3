// Replaces the servers' response envelopes: Hi/Custom {code:int,message,data} and Pass {code:"00",msg,data}.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import okhttp3.mockwebserver.MockResponse;

public final class Json {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {}

    static MockResponse json(int httpCode, String text) {
        return new MockResponse().setResponseCode(httpCode)
                .setHeader("Content-Type", "application/json;charset=UTF-8").setBody(text);
    }

    /** 200 {"code":0,"message":"success","data":data}; a String data goes as a JSON string, null data is left out. */
    public static MockResponse hiOk(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "success");
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return json(200, GSON.toJson(o));
    }

    public static MockResponse hiErr(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return json(200, GSON.toJson(o));
    }

    public static MockResponse passOk(Object data) {
        return passCode("00", "success", data);
    }

    public static MockResponse passCode(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return json(200, GSON.toJson(o));
    }

    /** The bean itself as plain Gson JSON, no envelope. */
    public static MockResponse raw(Object bean) {
        return json(200, GSON.toJson(bean));
    }

    public static MockResponse status(int httpCode) {
        return new MockResponse().setResponseCode(httpCode);
    }
}
