/*
 * Reports a throwable by logging it at error level through Timber.
 */
package reporting

import timber.log.Timber

class ErrorReporter {
    fun report(error: Throwable) = Timber.e(error)
}
