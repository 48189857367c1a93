/*
 * Unwraps wrapped contexts to their Activity and asks KeyboardUtils whether its soft keyboard is
 * visible.
 */
package keyboard

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import app.util.KeyboardUtils

fun isKeyboardOpen(context: Context?): Boolean {
    var c = context
    while (c is ContextWrapper && c !is Activity) c = c.baseContext
    return KeyboardUtils.isKeyboardVisible(c as? Activity)
}
