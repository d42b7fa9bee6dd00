/*
 * Links a WebView file-chooser request to an activity result. upload stores the page's callback
 * and starts the chooser intent under REQUEST_CODE, and the host must forward its onActivityResult
 * here. A result delivers at most one picked URI, then clears the callback so a later result can't
 * reach it.
 */
package nng.sdk.core.internal.app.ui.web.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.*

class FileUploader(private val activity: Activity?) {
    interface FileChooserListener {
        fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean
    }

    private var callback: ValueCallback<Array<Uri>>? = null

    fun upload(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        this.callback = callback
        activity?.startActivityForResult(params!!.createIntent(), REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        // A result other than RESULT_OK, or one without a data URI, gives the callback null.
        callback?.onReceiveValue(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
        callback = null
    }

    companion object {
        const val REQUEST_CODE = 0x4e4e
    }
}
