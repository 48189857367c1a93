/*
 * Retrofit calls for sign-in and the signed-in account; the paths are relative, and the client's
 * interceptor puts the stored server URL in front of them.
 */
package com.coyoapp.messenger.android.io.api

import com.coyoapp.messenger.android.io.model.receive.AuthProvider
import com.coyoapp.messenger.android.io.model.receive.CsrfTokenResponse
import com.coyoapp.messenger.android.io.model.send.ChangePasswordRequest
import io.reactivex.Single
import model.Contact
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/** Sign-in calls of the web session (its cookie is kept by the client's cookie jar). */
interface OnboardApiInterface {
    @GET("web/csrf")
    fun getCsrfToken(): Single<CsrfTokenResponse>

    /**
     * Fields are sent form-encoded; the raw Response is returned so the caller sees the status as
     * well as the map body.
     */
    @FormUrlEncoded
    @POST("web/auth/login")
    fun webLogin(@Field("username") username: String, @Field("password") password: String): Single<Response<Map<String, Boolean>>>

    /**
     * A null csrfToken makes Retrofit leave out the X-CSRF-TOKEN header; the token comes from
     * getCsrfToken.
     */
    @PUT("web/users/me/password")
    fun changePassword(@Header("X-CSRF-TOKEN") csrfToken: String?, @Body request: ChangePasswordRequest): Single<Response<Unit>>

    @GET("web/users/me")
    fun getMe(): Single<Contact>

    @GET("web/auth/providers")
    fun getAuthProviders(): Single<List<AuthProvider>>
}
