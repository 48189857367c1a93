package app.errors

import androidx.lifecycle.MutableLiveData
import timber.log.Timber

/** Reports a failure that the caller has already recovered from. */
class ErrorHandler {
    /** The message of each handled failure, shown to the user by the home screen's ErrorAlertFragment. */
    val messages = MutableLiveData<String?>()

    fun handle(t: Throwable) {
        Timber.e(t)
        messages.postValue(t.message ?: t.toString())
    }

    fun handleError(t: Throwable) = handle(t)
}
