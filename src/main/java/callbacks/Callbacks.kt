/*
 * Holds Rx steps that finish sign-in requests. One checks a password-change response and fails the
 * chain on rejection. The other ends a login by saving the e-mail and setting `done`, or by
 * logging the error and showing a message that depends on whether the server answered.
 */
package callbacks

import auth.ChangePasswordErrorCallback
import auth.LoginErrorCallback
import auth.LoginViewModel
import com.coyoapp.wwinside.engage.android.R
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import retrofit2.HttpException
import retrofit2.Response

/** A rejected password change shows the generic error and fails the chain. */
class ChangePasswordResultMapper(private val callback: ChangePasswordErrorCallback) :
    Function<Response<Unit>, SingleSource<Response<Unit>>> {
    override fun apply(response: Response<Unit>): SingleSource<Response<Unit>> {
        if (response.isSuccessful) return Single.just(response)
        callback.invoke(true, R.string.auth_change_password_generic_error)
        // Wrapping the response in HttpException lets downstream error handlers see its status
        // code.
        return Single.error(HttpException(response))
    }
}

/** Ends a login attempt: with the e-mail on success (remembered), with the error callback on failure. */
class LoginResultConsumer private constructor(
    private val vm: LoginViewModel,
    private val email: String?,
    private val callback: LoginErrorCallback?
) : Consumer<Any?> {
    /**
     * This constructor creates the success-mode consumer, and the one below creates the
     * failure-mode consumer.
     */
    constructor(vm: LoginViewModel, email: String) : this(vm, email, null)
    constructor(vm: LoginViewModel, callback: LoginErrorCallback) : this(vm, null, callback)

    override fun accept(value: Any?) {
        vm.loading.value = false
        // A null callback means success mode, which only the email constructor creates, so
        // `email!!` holds.
        if (callback == null) {
            vm.settings.rxPreferences.getString("email").set(email!!)
            vm.done.value = true
        } else {
            vm.errorEvents.add(value as Throwable)
            // An HttpException means the server answered with an error and is shown as invalid
            // credentials. Any other error, such as a timeout, is shown as a connection error.
            callback.invoke(
                true,
                if (value is HttpException) R.string.auth_login_invalid_credentials_error else R.string.auth_login_connection_error
            )
        }
    }
}
