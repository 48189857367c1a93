/*
 * Marks where the unread part of the channel list starts, with a gap and a counted label.
 * unreadCount is pushed in from the view model, and each change invalidates the decorations.
 * getItemOffsets and onDraw then re-run, and both find the row with the same isFirstUnread rule
 * over the adapter's current messages.
 */
package com.coyoapp.messenger.android.feature.channel

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.coyoapp.wwinside.engage.android.R

/** Draws "N unread messages" above the first unread message of [list]: the [unreadCount]th last that others than [me] sent. */
class UnreadHeaderDecoration(private val list: RecyclerView, private val me: String) : RecyclerView.ItemDecoration() {
    var unreadCount = 0
        set(value) {
            field = value
            // Without this, the gap and label would stay on the old row until the next layout
            // pass.
            list.invalidateItemDecorations()
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; textSize = 36f }

    private fun isFirstUnread(view: View): Boolean {
        val messages = (list.adapter as MessageAdapter).messages
        var left = unreadCount
        // Walks back from the newest message, counting only messages from others. For example,
        // senders [X, me, Y, Z] with unreadCount 2 stop at index 2: Z makes 1 and Y makes 0. A
        // count of 0, or fewer messages from others than the count, marks no row.
        return unreadCount > 0 && list.getChildAdapterPosition(view) == messages.indices.reversed().firstOrNull { messages[it].sender != me && --left == 0 }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The 64 px of top space on that row leave room for the label, which onDraw places 20 px
        // above the row's top.
        if (isFirstUnread(view)) outRect.top = 64
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val text = list.resources.getQuantityString(R.plurals.channel_unread, unreadCount, unreadCount)
        parent.children.filter(::isFirstUnread).forEach { c.drawText(text, 32f, it.top - 20f, paint) }
    }
}
