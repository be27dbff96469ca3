/*
 * Shows a web page in a WebView under a toolbar whose title comes from the launching intent.
 * initData reads the title, web_type and web_url extras, builds mUrl and then calls initWebView,
 * which configures the settings, attaches the clients and loads mUrl. MyWebViewClient shows the
 * progress bar while a page loads and hides it when the page finishes. The pause, resume and
 * destroy callbacks pass the activity lifecycle on to the WebView, which is looked up again by
 * R.id.webView at every use rather than kept in a field.
 */
package cn.com.syrabex.tripbus.ui.traffic

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity

class WebActivity : BaseActivity() {
    /**
     * WebView地址
     */
    private lateinit var mUrl: String

    /** ====================================View================================== */

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)

        // StringUtil.doEmpty is given the extra_title extra together with 详情页 as the alternative
        // title.
        val title = StringUtil.doEmpty(intent.getStringExtra("extra_title"), "详情页")
        val mhead: AppCompatTextView = findViewById(R.id.toolbar_title)
        setToolBarTitle(mhead, title)

        // 0：通过服务端页面展示 htmlPath；其他：直接加载 web_url
        mUrl = if (intent.getIntExtra("web_type", 0) == 0) {
            "https://webapp.example/GGCX/weixin/showHtml.ap?htmlPath=${intent.getStringExtra("web_url")}"
        } else {
            // For type 0 the web_url extra is put after htmlPath= exactly as given, with no URL
            // encoding; any other type loads web_url as the whole address.
            intent.getStringExtra("web_url")
        }
        Log.i("地址：+++", mUrl)
        // initWebView ends by loading mUrl, so it must run after mUrl is assigned; calling it
        // earlier would throw because the lateinit field would still be unset.
        initWebView()
    }

    /**
     * @desc : ======================================  方法  ======================================
     */
    private fun initWebView() {
        // The settings are applied in three separate blocks, and a later assignment overrides an
        // earlier one. For example, layoutAlgorithm is set to NORMAL here but ends up as
        // NARROW_COLUMNS from the third block.
        val webSettings: WebSettings? = findViewById<WebView>(R.id.webView)?.settings
        webSettings?.apply {
            setDisplayZoomControls(false)
            builtInZoomControls = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setTextZoom(100)
            setAppCacheEnabled(true)
        }
        findViewById<WebView>(R.id.webView).requestFocus()

        webSettings?.apply {
            allowFileAccess = true
            // LOAD_NO_CACHE makes every load go to the network instead of reading cached
            // responses.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptCanOpenWindowsAutomatically = true
            saveFormData = true

        }

        // Software rendering turns off hardware acceleration for this view only.
        findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webSettings?.apply {
            loadsImagesAutomatically = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
            loadWithOverviewMode = true
            savePassword = true
            saveFormData = true
            //启用JS脚本
            javaScriptEnabled = true
            //启用地理定位
            setGeolocationEnabled(true)
            setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/")
            //开启DomStorage缓存
            setDomStorageEnabled(true)
        }

        findViewById<WebView>(R.id.webView).requestFocus()
        //设置WebView滚动条的风格
        findViewById<WebView>(R.id.webView).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // From API 21 (Lollipop) onward, MIXED_CONTENT_NEVER_ALLOW blocks http resources from
        // loading inside an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android 5.0以上默认不支持Mixed Content
            //安全页面中不加载不安全的内容
            webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings?.loadsImagesAutomatically = true

        // 设置WebChromeClient
        findViewById<WebView>(R.id.webView).webChromeClient = MyWebChromeClient()

        // Both clients are attached before loadUrl, so the very first load already triggers the
        // progress-bar callbacks.
        findViewById<WebView>(R.id.webView)?.webViewClient = MyWebViewClient()

        findViewById<WebView>(R.id.webView)?.loadUrl(mUrl)
    }

    /**
     * @desc : ======================================  WebView配置类  ======================================
     */
    private inner class MyWebChromeClient : WebChromeClient() {

    }

    /**
     * Drives the progress bar from page load events and decides how SSL and resource errors are
     * handled.
     */
    private inner class MyWebViewClient : WebViewClient() {


        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }

        /**
         * Returning the default result lets the WebView open the link itself instead of handing it
         * to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)//使WebView可以加载其他网页
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // On any SSL error the request is cancelled, so that page does not load, and no
            // message is shown to the user here.
            handler?.cancel()
        }

        override fun onReceivedError(
            view: WebView?, request: WebResourceRequest?, error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
        }
    }

    /**
     * @desc : ======================================  生命周期  ======================================
     */

    override fun onDestroy() {
        // The WebView is removed from the root layout before it is cleared and destroyed, and
        // super.onDestroy runs only after that cleanup.
        val webView = findViewById<WebView>(R.id.webView)
        if (webView != null) {
            if (findViewById<LinearLayout>(R.id.act_root) != null) {
                val parent: ViewGroup = findViewById(R.id.act_root)
                parent.removeView(webView)
            }
            webView.apply {
                clearCache(true)
                stopLoading()
                settings.javaScriptEnabled = false
                clearHistory()
                removeAllViews()
                destroy()
            }
        }
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.webView)?.onPause()
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one, so onResume must call resumeTimers to undo it.
        findViewById<WebView>(R.id.webView)?.pauseTimers()
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView)?.onResume()
        findViewById<WebView>(R.id.webView)?.resumeTimers()
    }

    override fun getLayoutId(): Int = R.layout.activity_web
}
