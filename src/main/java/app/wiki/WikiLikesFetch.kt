/*
 * Fetches likes for every given wiki article in one API call, passing the wiki-article target
 * type, the current user id and the list of article ids.
 */
package app.wiki

import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import com.coyoapp.messenger.android.io.model.receive.WikiArticleResponse

class WikiLikesFetch(
    private val repository: WikiAppRepository,
    private val articles: List<WikiArticleResponse>
) {
    suspend fun run(): Any? = with(repository) {
        api.getLikes(
            TargetTypeEnum.WIKI_ARTICLE.value,
            session.currentUserId(),
            articles.map { it.id }
        )
    }
}
