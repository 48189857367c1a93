package chat

import com.coyoapp.messenger.android.io.model.LinkPreviewResponse

/** Drops a link preview from the message being written. */
fun interface LinkPreviewRemovedCallback { fun onLinkPreviewRemoved(preview: LinkPreviewResponse) }
