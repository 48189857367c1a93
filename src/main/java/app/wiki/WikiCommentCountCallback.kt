/*
 * Applies a comment-count response to a batch of wiki articles. Each map entry is keyed by article
 * id: it sets that article's comment count if the article is in the list, and stores the entry's
 * comments through the repository DAO.
 */
package app.wiki

import app.network.ResponseUnwrapper
import com.coyoapp.messenger.android.io.model.receive.CommentResponse
import com.coyoapp.messenger.android.io.model.receive.ContentResponse
import com.coyoapp.messenger.android.io.model.receive.WikiArticleResponse
import retrofit2.Response

class WikiCommentCountCallback(
    private val articles: List<WikiArticleResponse>,
    private val repository: WikiAppRepository
) {

    /**
     * Returns the cast map itself, or null when the unwrapped body is null, in which case nothing
     * is updated.
     */
    fun run(result: Response<*>) =
        ResponseUnwrapper.unwrap(result).let { body ->
            (body as Map<String, ContentResponse<CommentResponse>>?)?.apply {
                forEach { (id, content) ->
                    articles.firstOrNull { it.id == id }?.let {
                        it.commentCount = content.totalElements
                    }
                    // The comments are stored even when no article in the list matches the entry's
                    // id.
                    repository.dao.upsertAll(
                        content.content.map { comment -> comment.toComment() }
                    )
                }
            }
        }
}
