/*
 * A received wiki article with its widgets. likeCountResponse and commentCount are var, so a
 * holder of the object can set them after it is built.
 */
package com.coyoapp.messenger.android.io.model.receive

import com.coyoapp.messenger.android.io.persistence.data.Author
import com.coyoapp.messenger.android.io.persistence.data.WikiArticleWidget

data class WikiArticleResponse(
    val id: String,
    val appId: String,
    val senderId: String? = null,
    val parentId: String? = null,
    val title: String? = null,
    val wikiArticles: Long? = null,
    val author: Author? = null,
    val modified: Long? = null,
    val permissions: PermissionsResponse? = null,
    var likeCountResponse: LikeCountResponse? = null,
    var commentCount: Int = 0,
    val widgets: List<WikiArticleWidget>? = null,
)
