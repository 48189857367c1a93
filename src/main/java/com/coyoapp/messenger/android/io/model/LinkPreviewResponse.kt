/*
 * Holds a link preview's URL; it is also sent inside WebPreviewsRequest.
 */
package com.coyoapp.messenger.android.io.model

data class LinkPreviewResponse(val url: String?)
