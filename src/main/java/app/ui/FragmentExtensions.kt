/*
 * Shows a short toast using the fragment's context; it throws if the fragment is detached.
 */
package app.ui

import android.widget.Toast
import androidx.fragment.app.Fragment

object FragmentExtensions {
  fun showToast(fragment: Fragment, text: String) = Toast.makeText(fragment.requireContext(), text, Toast.LENGTH_SHORT).show()
}
