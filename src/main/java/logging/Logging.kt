/*
 * Logs a message at debug level through Timber.
 */
package logging

import timber.log.Timber

fun logDebug(message: String) = Timber.d(message)
