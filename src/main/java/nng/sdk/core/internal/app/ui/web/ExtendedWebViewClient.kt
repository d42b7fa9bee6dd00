/*
 * Spreads WebView navigation events: page starts and load errors go to every entry in handlers, in
 * list order, while page-finished goes only to the single PageFinishedListener. HTTP error
 * responses and network errors share one onPageLoadFailed path. The first carries the HTTP status
 * code and the second the WebView error code, each with the request's main-frame flag.
 */
package nng.sdk.core.internal.app.ui.web

import android.graphics.Bitmap
import android.webkit.*
import nng.sdk.core.internal.app.ui.web.handler.WebClientHandler

class ExtendedWebViewClient(listener: WebClientHandler.WebClientEventListener) : WebViewClient() {
    var handlers: MutableList<WebClientHandler> = ArrayList()
    var webViewFragment: PageFinishedListener? = null

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        handlers.forEach { it.onPageStarted(view, url) }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        webViewFragment?.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        handlers.forEach { it.onPageLoadFailed(view, error.errorCode, request.isForMainFrame) }
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        handlers.forEach { it.onPageLoadFailed(view, errorResponse.statusCode, request.isForMainFrame) }
    }
}
