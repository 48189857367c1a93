package app.alerts

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.errors.ErrorHandler
import app.observers.ObserverDispatcher
import org.koin.android.ext.android.inject

/** Headless fragment of the home screen that shows each reported error in a dialog. */
class ErrorAlertFragment : Fragment() {
  private val errorHandler: ErrorHandler by inject()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    errorHandler.messages.observe(this, ObserverDispatcher(this))
  }
}
