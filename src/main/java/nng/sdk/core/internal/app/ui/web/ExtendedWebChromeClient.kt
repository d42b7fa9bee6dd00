/*
 * Sends a page's file-chooser requests to a listener and shows fullscreen custom views on top of
 * an activity's window. Both the listener and the activity are mutable properties set after
 * construction. When no listener is set, the chooser request returns false.
 */
package nng.sdk.core.internal.app.ui.web

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.*
import nng.sdk.core.internal.app.ui.web.handler.FileUploader

class ExtendedWebChromeClient : WebChromeClient() {
    var webViewFragment: FileUploader.FileChooserListener? = null
    var parentActivity: Activity? = null
    private var customView: View? = null

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?) =
        webViewFragment?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false

    /**
     * The view is kept so onHideCustomView can detach it; with no parentActivity it is stored but
     * never attached.
     */
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        customView = view
        (parentActivity?.window?.decorView as? ViewGroup)?.addView(view)
    }

    override fun onHideCustomView() {
        (customView?.parent as? ViewGroup)?.removeView(customView)
        customView = null
    }
}
