/*
 * Sends one like or unlike, chosen by isLike, for an item on behalf of a user; any exception goes
 * to the view model's error handler instead of reaching the caller.
 */
package app.wiki

import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum

class LikeDislikeJob(
    private val isLike: Boolean,
    private val viewModel: WikiArticleViewModel,
    private val targetType: TargetTypeEnum,
    private val itemId: String,
    private val userId: String
) {
    suspend fun run() {
        try {
            if (isLike) {
                viewModel.likeApi.like(targetType, itemId, userId)
            } else {
                viewModel.likeApi.unlike(targetType, itemId, userId)
            }
        } catch (e: Exception) {
            viewModel.errorHandler.handle(e)
        }
    }
}
