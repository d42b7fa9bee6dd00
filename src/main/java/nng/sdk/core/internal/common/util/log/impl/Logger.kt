/*
 * Writes messages to the Android debug log under the tag fixed at construction.
 */
package nng.sdk.core.internal.common.util.log.impl

import android.util.Log

class Logger(private val tag: String) {
    fun log(message: String) {
        Log.d(tag, message)
    }

    companion object {
        fun create(tag: String) = Logger(tag)
    }
}
