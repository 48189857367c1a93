/*
 * Refreshes the like counts of one wiki target once a minute, forever. Failures go to the view
 * model's error handler and the loop carries on, so only cancellation of its coroutine stops it.
 */
package app.wiki

import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import kotlinx.coroutines.delay

class LikeCountLoop(
    private val viewModel: WikiArticleViewModel,
    private val targetType: TargetTypeEnum,
    private val wikiId: String,
    private val userId: String
) {
    suspend fun run() {
        while (true) {
            try {
                viewModel.likeApi.refreshCounts(targetType, wikiId, hashMapOf("senderId" to userId))
            } catch (e: Exception) {
                viewModel.errorHandler.handle(e)
            }
            // 60000 ms is one minute; delay sits outside the try, so a cancellation raised here
            // ends the loop rather than being handled.
            delay(60000L)
        }
    }
}
