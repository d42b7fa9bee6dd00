/*
 * One process-wide, mutable activity reference, null until some caller sets it.
 */
package nng.sdk.core.internal.app

import android.app.Activity

object AppState {
    var currentActivity: Activity? = null
}
