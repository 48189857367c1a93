package com.coyoapp.messenger.android.feature.channel

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.coyoapp.wwinside.engage.android.R

/** Draws "N unread messages" above the first of the last [unreadCount] messages of [list]. */
class UnreadHeaderDecoration(private val list: RecyclerView) : RecyclerView.ItemDecoration() {
    var unreadCount = 0
        set(value) {
            field = value
            list.invalidateItemDecorations()
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; textSize = 36f }

    private fun isFirstUnread(view: View) =
        unreadCount > 0 && list.getChildAdapterPosition(view) == (list.adapter?.itemCount ?: 0) - unreadCount

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isFirstUnread(view)) outRect.top = 64
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val text = list.resources.getQuantityString(R.plurals.channel_unread, unreadCount, unreadCount)
        parent.children.filter(::isFirstUnread).forEach { c.drawText(text, 32f, it.top - 20f, paint) }
    }
}
