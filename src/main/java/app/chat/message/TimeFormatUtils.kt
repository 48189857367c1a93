/*
 * Static helpers, callable from Java, for message list timing, delayed and after-layout runnables,
 * duration text, visibility and slide animations.
 */
package app.chat.message

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.doOnNextLayout
import androidx.recyclerview.widget.RecyclerView

object TimeFormatUtils {
    /**
     * Returns the move duration of the list's item animator, or 0 when there is none.
     */
    @JvmStatic
    fun getAnimationDuration(list: RecyclerView): Long = list.itemAnimator?.moveDuration ?: 0L

    @JvmStatic
    fun postDelayed(view: View, delayMs: Long, action: Runnable) {
        view.postDelayed(action, delayMs)
    }

    /** [ms] as minutes:seconds, e.g. 45000 -> "0:45". */
    @JvmStatic
    fun formatDuration(ms: Int): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

    /**
     * Both null and false give GONE.
     */
    @JvmStatic
    fun visibilityOf(visible: Boolean?) = if (visible == true) View.VISIBLE else View.GONE

    /**
     * Runs once, after the next layout only.
     */
    @JvmStatic
    fun afterLayout(view: View, action: Runnable) = view.doOnNextLayout { action.run() }

    /** Moves [view] to [translationY] within [durationMs], slowing down by [deceleration]. */
    @JvmStatic
    fun animateView(view: View, durationMs: Long, translationY: Int, deceleration: Int) {
        view.animate().translationY(translationY.toFloat()).setDuration(durationMs)
            .setInterpolator(DecelerateInterpolator(deceleration.toFloat())).start()
    }
}
