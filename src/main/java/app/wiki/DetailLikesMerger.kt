/*
 * Unwraps a response of like counts keyed by article id, writes each count onto the matching
 * article in the list, and returns the unwrapped map.
 */
package app.wiki

import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.WikiArticleResponse

import retrofit2.Response

import app.network.ResponseUnwrapper

class DetailLikesMerger(var source: Response<Map<String, LikeCountResponse?>?>,
                        var articles: List<WikiArticleResponse>) {
    fun merge(): Map<*, *>? {
        val likes = ResponseUnwrapper.unwrap<Map<String, LikeCountResponse?>?>(source)
        // Ids with no matching article are skipped, and a null entry sets that article's count to
        // null.
        likes?.forEach { (id, like) ->
            articles.find { it.id == id }?.likeCountResponse = like
        }
        return likes
    }
}
