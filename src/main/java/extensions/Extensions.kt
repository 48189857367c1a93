/*
 * Helpers for View, WebView and Context.
 */
package extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView

fun View.hide() {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    visibility = View.GONE
}

@SuppressLint("SetJavaScriptEnabled")
fun WebView.initialize() = with(settings) {
    javaScriptEnabled = true
    domStorageEnabled = true
}

fun Context.shareText(text: String) = startActivity(
    Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
)
