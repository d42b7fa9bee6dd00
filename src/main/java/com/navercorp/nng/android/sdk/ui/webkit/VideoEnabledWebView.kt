/*
 * A plain WebView subclass, built from a context and optional layout attributes, adding no
 * behaviour.
 */
package com.navercorp.nng.android.sdk.ui.webkit

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class VideoEnabledWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
