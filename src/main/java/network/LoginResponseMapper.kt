/*
 * Passes a successful Retrofit response (status 200 to 299) on and turns any other into an
 * HttpException error, for flatMap chains.
 */
package network

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.HttpException
import retrofit2.Response

object LoginResponseMapper : Function<Response<*>, SingleSource<Response<*>>> {
    override fun apply(response: Response<*>): SingleSource<Response<*>> =
        if (response.isSuccessful) Single.just(response) else Single.error(HttpException(response))
}
