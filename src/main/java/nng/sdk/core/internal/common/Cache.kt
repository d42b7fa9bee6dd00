/*
 * A process-wide map of page URLs keyed by UrlType; page throws NoSuchElementException for a type
 * never stored.
 */
package nng.sdk.core.internal.common

import nng.sdk.core.internal.app.api.model.lounge.UrlType

object Cache {
    val app = App()

    class App {
        fun config() = Config
    }

    object Config {
        val pages = HashMap<UrlType, Page>()
        fun page(type: UrlType) = pages.getValue(type)
    }

    class Page(val url: String) {
        fun info() = this
    }
}
