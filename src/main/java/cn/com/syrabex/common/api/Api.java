/*
 * Builds a Retrofit client for one base URL and creates an implementation of the service interface
 * named as a subclass's type argument. Each request first passes a header interceptor, which adds
 * a JSON Content-Type and stores an MD5 key of the URL. It then passes a body-level logging
 * interceptor routed to HILog. Bodies are converted as scalars, and callbacks run on the main
 * thread.
 */
package cn.com.syrabex.common.api;

import android.os.Handler;
import android.os.Looper;

import cn.com.syrabex.common.utils.MD5Util;
import cn.com.syrabex.common.utils.log.HILog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Api基类
 */
public class Api<T> {
    /**
     * Values are in milliseconds: 15 s to connect, and 30 s for reads and writes.
     */
    private static final int CONNECT_TIME_OUT = 15000;
    private static final int READ_TIME_OUT = 30000;
    private T mApiService;
    /**
     * Holds the literal "requestKey" until the first request runs; after that, each request
     * overwrites it.
     */
    public String requestKey = "requestKey";

    public Api(String baseUrl) {
        // log interceptor: 经HILog输出，发布版(HILog.init(false))不记录
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(HILog::i);
        // BODY level logs headers and full bodies of requests and responses.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Registered before logInterceptor, so the logged request already carries the added
        // header.
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                originalRequest = originalRequest.newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .build();
                // Built from the full URL including its query, so ?page=1 and ?page=2 give
                // different keys.
                requestKey = MD5Util.getUpperMD5Str(originalRequest.url().toString());
                return chain.proceed(originalRequest);
            }
        };

        // OkHttpClient
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(headerInterceptor)
                .addInterceptor(logInterceptor)
                .build();

        // ScalarsConverterFactory handles only String, primitives and their boxed types, so
        // service methods must use those for bodies and results.
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) // as Retrofit's Android platform: answers on the main thread
                .build();

        // Only a subclass such as class X extends Api<Service> yields a ParameterizedType; a plain
        // new Api<Service>(url) has Object as its superclass and leaves mApiService null.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            // 获取泛型T的类型 ApiService
            Class<T> apiService = (Class<T>) ((ParameterizedType) superclass).getActualTypeArguments()[0];
            mApiService = retrofit.create(apiService);
        }
    }

    /**
     * Returns null when the constructor could not resolve T.
     */
    public T getApiService() {
        return mApiService;
    }
}
