/*
 * Keys of the page URLs held in Cache; only LOUNGE is defined.
 */
package nng.sdk.core.internal.app.api.model.lounge

enum class UrlType {
    LOUNGE
}
