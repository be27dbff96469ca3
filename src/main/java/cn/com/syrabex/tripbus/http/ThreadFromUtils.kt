/*
 * Supplies one reusable RxJava transformer: the upstream work runs on the io scheduler, and
 * results are delivered on the Android main thread.
 */
package cn.com.syrabex.tripbus.http

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// 线程切换：io 线程请求，主线程回调
object ThreadFromUtils {
    @JvmStatic
    fun <T> defaultSchedulers(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
