/*
 * Builds a Retrofit service for the subclass's type argument T on top of one OkHttp client. The
 * interceptors run in the order they are added: the URL one may swap scheme, host and port from an
 * "urlName" header, the header one then adds a JSON content type, and the logging one records full
 * bodies, so the log shows the rewritten request. Gson converts bodies and the RxJava2 adapter
 * lets service methods return reactive types. The service exists only when a subclass names T, as
 * in class X extends BaseApi<Svc>.
 */
package cn.com.syrabex.tripbus.http;

import cn.com.syrabex.common.api.SSLSocketClient;
import cn.com.syrabex.common.utils.log.HILog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseApi<T> {
    private static final int CONNECT_TIME_OUT = 15000;
    private static final int READ_TIME_OUT = 30000;
    /**
     * Stays null when no concrete type argument is found, because the constructor then skips
     * creation.
     */
    private T mApiService;

    /**
     * 构造函数
     *
     * @param baseUrl 基础URL
     */
    public BaseApi(final String baseUrl) {
        // 定义Log拦截器，经HILog输出，发布版(HILog.init(false))不记录
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(HILog::i);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // 定义Header拦截器
        final Interceptor headerInterceptor = chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .build();
            return chain.proceed(request);
        };

        // 定制URL拦截器，通过Header传参URL方式确定新的URL地址
        final Interceptor urlInterceptor = chain -> {
            Request request = chain.request();
            HttpUrl oldHttpUrl = request.url();
            Request.Builder builder = request.newBuilder();

            // Only the first value of this header is used, and the header is removed so it never
            // reaches the server.
            List<String> urlName = request.headers("urlName");
            if (urlName != null && urlName.size() > 0) {
                builder.removeHeader("urlName");
            } else {
                // Requests without the header go out against baseUrl unchanged.
                return chain.proceed(request);
            }

            HttpUrl httpUrl = oldHttpUrl.newBuilder().scheme(HttpUrl.parse(urlName.get(0)).scheme())
                    .host(HttpUrl.parse(urlName.get(0)).host())
                    .port(HttpUrl.parse(urlName.get(0)).port())
                    .build();
            // 返回新的构造请求
            return chain.proceed(builder.url(httpUrl).build());
        };

        // 组装OkHttpClient客户端
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(urlInterceptor)
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor).build();

        // 根据okhttp初始化Retrofit实例
        final Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();

        // 获取类型参数的API服务对象
        final Type type = getClass().getGenericSuperclass();
        // getGenericSuperclass yields a ParameterizedType only for a subclass declared with a type
        // argument; a direct new BaseApi<>(url) gives a plain Class, so mApiService stays null.
        if (type instanceof ParameterizedType) {
            mApiService = retrofit.create((Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0]);
        }
    }

    /**
     * Returns the one service built in the constructor, or null as described above.
     */
    public T getApiService() {
        return mApiService;
    }
}
