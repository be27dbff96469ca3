/*
 * Wraps Glide loads into an ImageView, with an optional error drawable, fixed decode size and
 * placeholder. Each request is tied to the given context's lifecycle through Glide.with.
 */
package cn.com.syrabex.common.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtil {

    @JvmStatic
    fun loadImageView(context: Context, url: String?, imageView: ImageView, @DrawableRes errorRes: Int) {
        // A null url ends in the error drawable.
        Glide.with(context).load(url).apply(RequestOptions().error(errorRes)).into(imageView)
    }

    @JvmStatic
    fun loadImageView(context: Context, url: String?, width: Int, height: Int, imageView: ImageView) {
        // override makes Glide decode at width by height pixels instead of the view's measured
        // size.
        Glide.with(context).load(url).apply(RequestOptions().override(width, height)).into(imageView)
    }

    @JvmStatic
    fun loadImageViewLodingSize(context: Context, url: String?, width: Int, height: Int, imageView: ImageView,
                                @DrawableRes loadingRes: Int, @DrawableRes errorRes: Int) {
        Glide.with(context).load(url)
                .apply(RequestOptions().override(width, height).placeholder(loadingRes).error(errorRes))
                .into(imageView)
    }
}
