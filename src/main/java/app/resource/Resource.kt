/*
 * Wraps data with its load state: loading, success, or an error carrying a message.
 */
package app.resource

sealed class Resource<T>(val data: T?, val message: String? = null) {
    class Loading<T>(data: T?) : Resource<T>(data)
    class Success<T>(data: T?) : Resource<T>(data)
    class Error<T>(message: String?, data: T?) : Resource<T>(data, message)
}
