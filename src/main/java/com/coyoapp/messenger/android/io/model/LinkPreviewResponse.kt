package com.coyoapp.messenger.android.io.model

data class LinkPreviewResponse(val url: String?, val title: String? = null, val imageUrl: String? = null)
