/*
 * Declares a class with no constructor parameters, members or state.
 */
package nng.sdk.core.internal.app.api.viewmodel

class ApiServiceViewModel
