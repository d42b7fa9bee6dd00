/*
 * Callbacks for a page's start, finish and failure, the failure with code and main-frame flag.
 */
package nng.sdk.core.internal.app.ui.web

import android.webkit.WebView

interface PageFinishedListener {
    fun onPageStarted(view: WebView, url: String?)
    fun onPageFinished(webView: WebView, url: String?)
    fun onPageLoadFailed(view: WebView, statusCode: Int, isForMainFrame: Boolean)
}
