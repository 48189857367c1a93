/*
 * Extension form of ResponseUnwrapper.unwrap for Retrofit responses.
 */
package responses

import app.network.ResponseUnwrapper
import retrofit2.Response

fun <T> Response<T>.unwrap(): T? = ResponseUnwrapper.unwrap(this)
