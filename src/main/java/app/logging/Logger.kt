/*
 * Sends every app log message to Timber at warning level.
 */
package app.logging

import timber.log.Timber

object Logger {
  fun log(message: String) = Timber.w(message)
}
