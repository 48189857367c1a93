/*
 * Turns a Retrofit response into its body, or null for any non-2xx status.
 */
package app.network

import retrofit2.Response

object ResponseUnwrapper {
    @JvmStatic
    fun <T> unwrap(response: Response<T>): T? = if (response.isSuccessful) response.body() else null
}

fun <T> Response<T>.unwrap(): T? = ResponseUnwrapper.unwrap(this)
