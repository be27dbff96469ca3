/*
 * Displays images through Glide for two image libraries, acting as the banner's image loader and
 * as the image picker's loader at once. The picker methods treat the path as a local file and
 * decode to the requested size. The banner method passes its path object to Glide unchanged. Every
 * request uses the same error image as its placeholder and caches on disk with the ALL strategy.
 */
package cn.com.syrabex.tripbus.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.ImageView

import cn.com.syrabex.tripbus.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.youth.banner.loader.ImageLoader

import java.io.File

class GlideImageLoader : ImageLoader(), com.lzy.imagepicker.loader.ImageLoader {
    override fun displayImage(
        activity: Activity,
        path: String,
        imageView: ImageView,
        width: Int,
        height: Int
    ) {
        // Setting override(width, height) makes Glide decode the image to the size the picker
        // requests rather than the size of the view.
        val options = RequestOptions()
            .error(R.mipmap.icon_error_image)
            .placeholder(R.mipmap.icon_error_image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(width, height)
        // Uri.fromFile turns the string into a file URI, so the path must be a local file path and
        // a web address will not load here.
        Glide.with(activity)
            .load(Uri.fromFile(File(path)))
            .apply(options)
            .into(imageView)
    }

    override fun clearMemoryCache() {}

    /**
     * The banner passes the path as Any, so Glide picks how to load it by its runtime type, such
     * as a URL string, Uri, File or resource id.
     */
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        val options = RequestOptions()
            .error(R.mipmap.icon_error_image)
            .placeholder(R.mipmap.icon_error_image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context)                //配置上下文
            .load(path)      //设置图片路径
            .apply(options)
            .into(imageView)
    }


    override fun displayImagePreview(
        activity: Activity,
        path: String,
        imageView: ImageView,
        width: Int,
        height: Int
    ) {
        val options = RequestOptions()
            .error(R.mipmap.icon_error_image)
            .placeholder(R.mipmap.icon_error_image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(width, height)
        Glide.with(activity)
            .load(Uri.fromFile(File(path)))
            .apply(options)
            .into(imageView)
    }
}
