/*
 * Sends like, unlike and count requests for a target, then passes each response to store. store
 * unwraps the body, writes it through the target type's entry in targets on the IO dispatcher, and
 * returns it. When unwrap yields null, nothing is written and null is returned.
 */
package com.coyoapp.messenger.android.io.api

import app.likes.LikeCountTarget
import app.network.unwrap
import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse
import com.coyoapp.messenger.android.io.model.receive.TargetTypeEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Likes and like counts of one target; each answer is stored through the DAO registered for
 * its target type, whose observers show it.
 */
class LikeApi(private val api: CoyoApiInterface, private val targets: Map<TargetTypeEnum, LikeCountTarget>) {
    suspend fun like(type: TargetTypeEnum, targetId: String, userId: String) =
        store(type, targetId, api.like(type.value, targetId, userId))

    suspend fun unlike(type: TargetTypeEnum, targetId: String, userId: String) =
        store(type, targetId, api.unlike(type.value, targetId, userId))

    suspend fun refreshCounts(type: TargetTypeEnum, targetId: String, params: Map<String, String>) =
        store(type, targetId, api.getLikeCount(type.value, targetId, params))

    /**
     * A type with no entry in targets, such as COMMENT with the network module's map, is not
     * written, but its body is still returned.
     */
    private suspend fun store(type: TargetTypeEnum, targetId: String, response: Response<LikeCountResponse>): LikeCountResponse? =
        response.unwrap()?.also { withContext(Dispatchers.IO) { targets[type]?.updateLikeCount(targetId, it) } }
}
