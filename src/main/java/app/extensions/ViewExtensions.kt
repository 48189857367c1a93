/*
 * Shows the view when condition holds; otherwise sets it to GONE, so it takes no layout space.
 */
package app.extensions

import android.view.View

fun View.showIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}
