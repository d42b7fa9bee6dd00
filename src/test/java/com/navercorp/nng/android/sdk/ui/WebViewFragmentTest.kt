/*
 * Robolectric tests that build WebViewFragment on a real activity and read its WebView through the
 * shadow: settings and first load, detail links handed to the lounge page by script, page events
 * and errors, pull-to-refresh, file picking, fullscreen video and teardown. Every test starts with
 * open, whose listener records each event as a string in events.
 */
package com.navercorp.nng.android.sdk.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.*
import android.webkit.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.navercorp.navergamesdk.nidadapter.NaverLoginAdapter
import nng.sdk.core.internal.app.AppState
import nng.sdk.core.internal.app.api.model.lounge.UrlType
import nng.sdk.core.internal.app.ui.web.PageFinishedListener
import nng.sdk.core.internal.common.Cache
import org.json.JSONObject.quote
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {
    /**
     * JUnit creates a new instance per test, so no activity, fragment or events carry over.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val fragment = WebViewFragment(activity)
    private val events = ArrayList<String>()

    /**
     * firstLoadingUrl is set before onCreateView builds the view, and setContentView attaches the
     * fragment to a window, which the teardown test undoes. Returns the shadow that records loads,
     * scripts and lifecycle calls.
     */
    private fun open(url: String? = null) = fragment.run {
        AppState.currentActivity = activity
        firstLoadingUrl = url
        onCreateView(LayoutInflater.from(activity))
        activity.setContentView(this)
        pageFinishedListener = object : PageFinishedListener {
            override fun onPageStarted(view: WebView, url: String?) { events += "started $url" }
            override fun onPageFinished(webView: WebView, url: String?) { events += "finished $url" }
            override fun onPageLoadFailed(view: WebView, statusCode: Int, isForMainFrame: Boolean) { events += "failed $statusCode $isForMainFrame" }
        }
        shadowOf(webView)
    }

    /**
     * Only isForMainFrame varies, as the client passes just that request value to failure
     * callbacks.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.EMPTY
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun opensTheGivenUrl() {
        val web = open("https://a/")
        assertTrue(fragment.webView.settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, fragment.webView.settings.mixedContentMode)
        // toInt wraps the Long literal 0xFFD8D8D8 into the negative Int form Android uses for
        // fully opaque colours.
        assertEquals(0xFFD8D8D8.toInt(), web.backgroundColor)
        // A non-string payload loads nothing new, so the first URL stays the last load; a string
        // loads directly.
        fragment.onDataReceived(42)
        assertEquals("https://a/", web.lastLoadedUrl)
        fragment.onDataReceived("https://b/")
        assertEquals("https://b/", web.lastLoadedUrl)
    }

    /**
     * A detail link is not loaded itself: the lounge page loads, and once it finishes the token
     * and link go to its script, the link kept as firstLoadingUrl.
     */
    @Test
    fun boardDetailLinkOpensTheLoungeThenHandsItTheDetail() {
        val lounge = "https://a/"
        val detail = "https://a/sdk_lounge/g/board/detail/7"
        Cache.app.config().pages[UrlType.LOUNGE] = Cache.Page(lounge)
        val web = open()
        val client = web.webViewClient
        NaverLoginAdapter.accessToken = "abc"
        fragment.onDataReceived(detail)
        assertEquals(lounge, web.lastLoadedUrl)
        client.onPageFinished(fragment.webView, lounge)
        // quote makes the link a JSON string literal, so the expected script matches character for
        // character.
        val signedIn = "window.nng.onLoadDetail(\"Bearer abc\",${quote(detail)});"
        assertEquals(signedIn, web.lastEvaluatedJavascript)
        assertEquals(detail, fragment.firstLoadingUrl)
        // With the token cleared, finishing the detail page itself runs no script, leaving the
        // last one unchanged.
        NaverLoginAdapter.accessToken = null
        client.onPageFinished(fragment.webView, detail)
        assertEquals(signedIn, web.lastEvaluatedJavascript)
        // After a fresh detail request the lounge finishing again runs the script without a token,
        // which arrives as the quoted text null.
        fragment.onDataReceived(detail)
        client.onPageFinished(fragment.webView, lounge)
        assertEquals("window.nng.onLoadDetail(\"null\",${quote(detail)});", web.lastEvaluatedJavascript)
    }

    @Test
    fun pageEventsAndLoadErrorsReachTheListener() {
        val client = open().webViewClient
        fragment.swipeLayout.isRefreshing = true
        client.onPageStarted(fragment.webView, "u", null)
        assertFalse(fragment.swipeLayout.isRefreshing)
        client.onPageFinished(fragment.webView, "u")
        // A 404 on the main frame and error -2 on a subframe both arrive with code and frame flag,
        // in call order.
        client.onReceivedHttpError(fragment.webView, request(true), WebResourceResponse(null, null, 404, "Not Found", null, null))
        client.onReceivedError(fragment.webView, request(false), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = ""
        })
        assertEquals(listOf("started u", "finished u", "failed 404 true", "failed -2 false"), events)
    }

    @Test
    fun pullingReloadsAndThePageCanTurnItOff() {
        val web = open("https://a/")
        // a pull calls this listener when its animation ends, and tests draw none
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(fragment.swipeLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, web.reloadInvocations)
        // The fragment exposes a SwipeRefreshBridge to page script as NngSdk, through which the
        // page enables or disables pulling.
        val bridge = web.getJavascriptInterface("NngSdk") as WebViewFragment.SwipeRefreshBridge
        bridge.enableSwipeRefresh(false)
        assertFalse(fragment.swipeLayout.isEnabled)
        bridge.enableSwipeRefresh(true)
        assertTrue(fragment.swipeLayout.isEnabled)
    }

    @Test
    fun pickedFileReachesThePage() {
        var picked: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        assertTrue(open().webChromeClient.onShowFileChooser(fragment.webView, { picked = it }, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        // Feeding back the recorded request code with RESULT_OK makes the uploader hand exactly
        // the picked URI to the page's callback.
        fragment.webViewFileUploader.onActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(Uri.EMPTY))
        assertArrayEquals(arrayOf(Uri.EMPTY), picked)
    }

    @Test
    fun fullscreenVideoShowsOverTheGivenActivity() {
        val chrome = open().webChromeClient
        // A second activity shows the video goes to the fullscreen activity, not the building one.
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        fragment.setParentActivityForFullscreen(other)
        val video = View(activity)
        chrome.onShowCustomView(video) {}
        assertSame(other.window.decorView, video.parent)
        chrome.onHideCustomView()
        assertNull(video.parent)
    }

    @Test
    fun leavingTheWindowDestroysTheWebView() {
        val web = open()
        // Building the view already resumes the WebView; removing the fragment from its parent
        // must clear the listener and pause and destroy the WebView.
        assertTrue(web.wasOnResumeCalled())
        (fragment.parent as ViewGroup).removeView(fragment)
        assertNull(fragment.pageFinishedListener)
        assertTrue(web.wasOnPauseCalled() && web.wasDestroyCalled())
    }
}
