package reporting

import timber.log.Timber

/** Reports errors that end a background stream. */
class ErrorReporter {
    fun report(error: Throwable) = Timber.e(error)
}
