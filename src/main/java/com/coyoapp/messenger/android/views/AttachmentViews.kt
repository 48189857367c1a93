/*
 * Small views for attachments and timeline headers. Each bind or set method stores the data it
 * shows and installs, as click listener, a ClickDispatcher built from the view and that data.
 * AttachmentDocs also has a static handler that opens a document's URL.
 */
package com.coyoapp.messenger.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ui.clicks.ClickDispatcher
import app.ui.clicks.TimelineItemActionsSheet
import com.coyoapp.messenger.android.io.persistence.data.Attachment
import links.LinkOpener
import model.TimelineItem
import tracking.load

open class AttachmentDocs(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init { orientation = VERTICAL }

    fun setAttachments(attachments: List<Attachment>) {
        // Old rows are cleared first, so setting the list again replaces them instead of adding
        // more.
        removeAllViews()
        attachments.forEach { addView(TextView(context).apply { text = it.name; setOnClickListener(ClickDispatcher(this@AttachmentDocs, it)) }) }
    }

    companion object {
        @JvmStatic
        fun onAttachmentClicked(docs: AttachmentDocs, attachment: Attachment, view: View) = LinkOpener(docs.context).open(attachment.url)
    }
}

class AttachmentWithPreview(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun interface OpenImageHandler { fun openImage(url: String, name: String?) }

    /**
     * Set only by setAttachment; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOpenImageHandler: OpenImageHandler

    fun setAttachment(attachment: Attachment, handler: OpenImageHandler) {
        mOpenImageHandler = handler
        contentDescription = attachment.name
        setOnClickListener(ClickDispatcher(attachment, this))
        load(attachment.url)
    }
}

class TimelineHeaderView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * item and callback are set only by bind; reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: TimelineItem
    lateinit var callback: TimelineItemActionsSheet.Callback

    fun bind(item: TimelineItem, callback: TimelineItemActionsSheet.Callback) {
        this.item = item
        this.callback = callback
        setOnClickListener(ClickDispatcher(context, this))
    }
}
