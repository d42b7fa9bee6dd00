/*
 * Hosts an in-app WebView inside a pull-to-refresh layout, configures it, and passes its page
 * events on to an optional listener. onCreateView inflates the layout into this view, sets up the
 * WebView and cookies, and builds the chain of URL handlers on the web view client. It then loads
 * any URL already queued in firstLoadingUrl. Later URLs come in through onDataReceived: for a
 * lounge board detail URL, the lounge home page loads first, and once it finishes, the detail URL
 * and an authorization value are handed to the page's JavaScript. Attaching to a window resumes
 * the WebView, and detaching pauses and destroys it.
 */
package com.navercorp.nng.android.sdk.ui

import nng.sdk.core.internal.app.AppState
import nng.sdk.core.internal.app.api.model.lounge.UrlType
import nng.sdk.core.internal.app.api.viewmodel.ApiServiceViewModel
import nng.sdk.core.internal.app.ui.base.BaseFragment
import nng.sdk.core.internal.app.ui.web.ExtendedWebChromeClient
import nng.sdk.core.internal.app.ui.web.ExtendedWebViewClient
import nng.sdk.core.internal.app.ui.web.PageFinishedListener
import nng.sdk.core.internal.app.ui.web.handler.CookieHandler
import nng.sdk.core.internal.app.ui.web.handler.DetailLoginHandler
import nng.sdk.core.internal.app.ui.web.handler.FileUploader
import nng.sdk.core.internal.app.ui.web.handler.LoungeUrlHandler
import nng.sdk.core.internal.app.ui.web.handler.PageErrorHandler
import nng.sdk.core.internal.app.ui.web.handler.PageStartedHandler
import nng.sdk.core.internal.app.ui.web.handler.ResourceLoadHandler
import nng.sdk.core.internal.app.ui.web.handler.WebClientHandler
import nng.sdk.core.internal.common.Cache
import nng.sdk.core.internal.common.util.log.impl.Logger

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import org.json.JSONObject

import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.navercorp.navergamesdk.nidadapter.NaverLoginAdapter
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.webkit.VideoEnabledWebView

class WebViewFragment : BaseFragment, FileUploader.FileChooserListener, WebClientHandler.WebClientEventListener, PageFinishedListener {
    lateinit var root: View
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var webView: VideoEnabledWebView
    lateinit var webChromeClient: ExtendedWebChromeClient
    lateinit var webViewClient: ExtendedWebViewClient
    lateinit var webViewFileUploader: FileUploader
    /**
     * Receives the started, finished and failed page events forwarded by this view; it is cleared
     * when the view is detached.
     */
    var pageFinishedListener: PageFinishedListener? = null
    /**
     * A URL stored here before onCreateView runs is loaded at the end of onCreateView. After a
     * deferred detail load finishes, it holds the detail URL.
     */
    var firstLoadingUrl: String? = null
    /**
     * Non-null only between a deferred lounge detail request and the next finished page, which
     * consumes it once and clears it.
     */
    var oauthLandingUrl: String? = null
    var initialized: Boolean = false
    var loadingTime: Long = 0
    private val logger = Logger.create("WegView")
    var apiServiceViewModel: ApiServiceViewModel
    /**
     * Name of the global JavaScript object that exposes SwipeRefreshBridge. It is read only in
     * onCreateView, so changes must be made before that call.
     */
    var JAVASCRIPT_INTERFACE_ANDROID: String = "NngSdk"
    /**
     * Read both in onCreateView for cookie setup and in onPageFinished for flushing, so it should
     * not change after the view is created.
     */
    var useCookieManager: Boolean = true

    constructor(context: Context) : super(context) {
        this.apiServiceViewModel = ApiServiceViewModel()
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.apiServiceViewModel = ApiServiceViewModel()
    }

    /**
     * Lets page JavaScript turn pull-to-refresh on or off through the enableSwipeRefresh method.
     */
    class SwipeRefreshBridge(context: Context?, val swipeRefreshLayout: SwipeRefreshLayout) {
        @JavascriptInterface
        fun enableSwipeRefresh(enable: Boolean) {
            swipeRefreshLayout.setEnabled(enable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.log("onCreate")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater): View {
        // Inflates with attachToRoot true, so this view itself is the parent and root is the
        // inflated hierarchy inside it.
        this.root = inflater.inflate(R.layout.nng_frag_webview, this, true)

        this.swipeLayout = root.findViewById(R.id.nng_refresh_layout)
        this.webView = root.findViewById(R.id.nng_webview)
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        webView.settings.javaScriptEnabled = true

        webView.settings.domStorageEnabled = true

        // Example: a user agent containing "Build/X; wv)" becomes "Build/X;wv nng-1.3.4)", with
        // the leading space dropped. A string without " wv" is left unchanged.
        webView.settings.setUserAgentString(webView.settings.userAgentString.replace(" wv", "wv nng-1.3.4", false))
        webView.setVerticalScrollbarOverlay(true)
        webView.setHorizontalScrollbarOverlay(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.requestFocus()

        webView.addJavascriptInterface(SwipeRefreshBridge(context, swipeLayout), JAVASCRIPT_INTERFACE_ANDROID)

        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Serves cached resources even when they are stale, and only goes to the network when
        // nothing is cached.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.settings.useWideViewPort = true
        webView.settings.setEnableSmoothTransition(true)

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webView.setBackgroundColor(ResourcesCompat.getColor(resources,R.color.NNG_g_d8, null))
        apiServiceViewModel = ApiServiceViewModel()

        // Any failure during cookie setup leaves the default cookie behaviour in place, and view
        // creation carries on.
        if (useCookieManager) {
            try {
                val cm = CookieManager.getInstance()
                cm.setAcceptCookie(true)
                webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                cm.setAcceptThirdPartyCookies(webView, true)
            } catch (e: Exception) {
                // cookie setup failures are ignored
            }
        }

        // Each handler is inserted at index 0, so the list ends up in reverse order of the calls:
        // LoungeUrlHandler first, then PageErrorHandler, CookieHandler, DetailLoginHandler,
        // ResourceLoadHandler and PageStartedHandler, all ahead of any handlers the client already
        // held.
        webViewClient = ExtendedWebViewClient(this)
        webViewClient.handlers.add(0, PageStartedHandler(this))
        webViewClient.handlers.add(0, ResourceLoadHandler(this))
        webViewClient.handlers.add(0, DetailLoginHandler(this))
        webViewClient.handlers.add(0, CookieHandler(this))
        webViewClient.handlers.add(0, PageErrorHandler(this))
        webViewClient.handlers.add(0, LoungeUrlHandler(this))
        webViewFileUploader = FileUploader(AppState.currentActivity)
        webViewClient.webViewFragment = this
        webChromeClient = ExtendedWebChromeClient()
        webChromeClient.apply {
            webViewFragment = this@WebViewFragment
            parentActivity = AppState.currentActivity
        }
        // qualified so that this fragment's clients are set, not the WebView's own ones
        webView.apply {
            setWebViewClient(this@WebViewFragment.webViewClient)
            setWebChromeClient(this@WebViewFragment.webChromeClient)
        }
        swipeLayout.setOnRefreshListener {
            webView.reload()
        }
        // All lateinit views and clients are assigned by this point, so loading the queued URL is
        // now possible.
        initialized = true
        onDataReceived(firstLoadingUrl)
        return root
    }

    override fun getAnchorViewUsingByKeyboardDetector() = swipeLayout

    /**
     * Handles the deferred lounge detail URL. The authorization is "Bearer <token>" when logged
     * in, otherwise the string "null" (not a JavaScript null). Both values are escaped with
     * JSONObject.quote so they form valid JavaScript string literals.
     */
    override fun onPageFinished(webView: WebView, url: String?) {
        logger.log("onPageFinished ${url}, time : ${System.currentTimeMillis() - loadingTime}")
        if (!oauthLandingUrl.isNullOrEmpty()) {
            val authorization = if(NaverLoginAdapter.isLogin(parentActivity))
                "Bearer ${NaverLoginAdapter.token(parentActivity)}"
            else "null"
            webView.evaluateJavascript("window.nng.onLoadDetail(${JSONObject.quote(authorization)},${JSONObject.quote(oauthLandingUrl)});", null)
            firstLoadingUrl = oauthLandingUrl
            oauthLandingUrl = null
        }

        pageFinishedListener?.onPageFinished(webView, url)

        if (useCookieManager) {
            // Writes the cookies from this load to persistent storage.
            CookieManager.getInstance().flush()
        }
    }

    override fun onPageLoadFailed(view: WebView, statusCode: Int, isForMainFrame: Boolean) {
        logger.log("onPageLoadFailed ${view.originalUrl} statusCode = $statusCode" )
        pageFinishedListener?.onPageLoadFailed(webView, statusCode, isForMainFrame)
    }

    /**
     * Records the start time that onPageFinished logs as elapsed milliseconds. It also stops the
     * refresh spinner started by a swipe reload.
     */
    override fun onPageStarted(view: WebView, url: String?) {
        logger.log("onPageStarted $url")
        loadingTime = System.currentTimeMillis()
        swipeLayout.isRefreshing = false
        pageFinishedListener?.onPageStarted(view, url)
    }

    /**
     * Throws if AppState has no current activity.
     */
    override val parentActivity: Activity
        get() = AppState.currentActivity!!

    /**
     * Needs onCreateView to have run, because webChromeClient is lateinit.
     */
    fun setParentActivityForFullscreen(activity: Activity) {
        webChromeClient.parentActivity = activity
    }

    /**
     * Calls webView.loadUrl for String data, so it needs onCreateView to have run first. Example:
     * a URL containing both "/sdk_lounge/" and "/board/detail/" is saved as oauthLandingUrl, and
     * the configured lounge page URL is loaded in its place. Non-String data skips loading and
     * goes only to the base class.
     */
    override fun onDataReceived(data: Any?) {
        if (data is String) {
            firstLoadingUrl = data
            if (firstLoadingUrl?.contains("/sdk_lounge/") == true &&
                firstLoadingUrl?.contains("/board/detail/") == true) {
                oauthLandingUrl = firstLoadingUrl

                firstLoadingUrl = Cache.app.config()
                    .page(UrlType.LOUNGE)
                    .info()
                    .url
            }

            firstLoadingUrl?.let { webView.loadUrl(it) }
        }
        super.onDataReceived(data)
    }

    /**
     * Returning true tells the WebView that the file chooser has been taken over and that
     * filePathCallback will be answered by the uploader.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        webViewFileUploader.upload(filePathCallback, fileChooserParams)
        return true
    }

    override fun onDestroy() {
        logger.log("onDestroy")
    }

    override fun onPause2() {
        logger.log("onPause")
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onResume2() {
        logger.log("onResume")
    }

    override fun onResumeLegacy() {
        logger.log("onResume")
    }

    override fun onStop() {
        logger.log("onStop")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // resumeTimers acts on every WebView in the process, not only this one.
        webView.resumeTimers()
        webView.onResume()
    }

    /**
     * The WebView is destroyed here, so a detached instance should not be attached and used again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.pageFinishedListener = null
        this.webView.onPause()
        this.webView.pauseTimers()
        this.webView.destroy()
    }
}
