package app.util

import android.app.Activity
import android.content.res.Resources
import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import java.text.DateFormat
import java.util.Date
import util.ViewUtils

val Int.dp get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/** The date of this epoch-millisecond time, in the device's medium format. */
fun Long.formatDate(resources: Resources): String =
    DateFormat.getDateInstance(DateFormat.MEDIUM, resources.configuration.locales[0]).format(Date(this))

fun View.hideKeyboard() = ViewUtils.hideKeyboard(this)

/** Ignores a second tap within 500 ms. */
fun View.setSafeClickListener(listener: View.OnClickListener) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) listener.onClick(it)
        last = now
    }
}

object KeyboardUtils {
    /** True when the soft keyboard covers more than a quarter of the window. */
    fun isKeyboardVisible(activity: Activity?): Boolean {
        val root = activity?.window?.decorView ?: return false
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        return root.height - visible.bottom > root.height / 4
    }
}
