/*
 * A FrameLayout that plays the part of a fragment: subclasses supply the owning activity, build
 * their content from an inflater and take lifecycle calls (create, resume, pause, stop, destroy)
 * from their host, since a View gets none of these itself. onViewCreated and onDataReceived do
 * nothing unless overridden.
 */
package nng.sdk.core.internal.app.ui.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

abstract class BaseFragment : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    abstract val parentActivity: Activity
    abstract fun onCreate(savedInstanceState: Bundle?)
    abstract fun onCreateView(inflater: LayoutInflater): View
    open fun onViewCreated(view: View?, savedInstanceState: Bundle?) {}
    open fun onDataReceived(data: Any?) {}
    abstract fun getAnchorViewUsingByKeyboardDetector(): View
    abstract fun onResume2()
    abstract fun onResumeLegacy()
    abstract fun onPause2()
    abstract fun onStop()
    abstract fun onDestroy()
}
