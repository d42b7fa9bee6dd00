/*
 * Defines per-event handlers that ExtendedWebViewClient calls for every page start and load
 * failure. Each handler inherits no-op defaults and overrides only the events it forwards to its
 * WebClientEventListener. PageStartedHandler forwards starts and PageErrorHandler forwards
 * failures. The remaining subclasses override nothing, so a client holding only those forwards
 * neither event.
 */
package nng.sdk.core.internal.app.ui.web.handler

import android.webkit.WebView

abstract class WebClientHandler(val listener: WebClientEventListener) {
    interface WebClientEventListener {
        fun onPageStarted(view: WebView, url: String?)
        fun onPageLoadFailed(view: WebView, statusCode: Int, isForMainFrame: Boolean)
    }

    open fun onPageStarted(view: WebView, url: String?) {}
    open fun onPageLoadFailed(view: WebView, statusCode: Int, isForMainFrame: Boolean) {}
}

class PageStartedHandler(listener: WebClientEventListener) : WebClientHandler(listener) {
    override fun onPageStarted(view: WebView, url: String?) = listener.onPageStarted(view, url)
}

class PageErrorHandler(listener: WebClientEventListener) : WebClientHandler(listener) {
    override fun onPageLoadFailed(view: WebView, statusCode: Int, isForMainFrame: Boolean) =
        listener.onPageLoadFailed(view, statusCode, isForMainFrame)
}

class CookieHandler(listener: WebClientEventListener) : WebClientHandler(listener)
class DetailLoginHandler(listener: WebClientEventListener) : WebClientHandler(listener)
class LoungeUrlHandler(listener: WebClientEventListener) : WebClientHandler(listener)
class ResourceLoadHandler(listener: WebClientEventListener) : WebClientHandler(listener)
