/*
 * Plain value holder for a page's data. Only id must be given; every other field defaults to null,
 * except imageUrls, which defaults to a fresh ImageUrls().
 */
package app.data

import com.coyoapp.messenger.android.io.model.receive.ImageUrls
import com.coyoapp.messenger.android.io.persistence.data.Category

data class PageResponse(
    val id: String,
    val displayName: String? = null,
    val description: String? = null,
    val imageUrls: ImageUrls = ImageUrls(),
    val displayNameInitials: String? = null,
    val color: String? = null,
    val showSubtitle: Boolean? = null,
    val categories: List<Category>? = null
)
