package app.likes

import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse

/** Something that stores like counts by id. */
interface LikeCountTarget {
    fun updateLikeCount(id: String, likes: LikeCountResponse): Int
}
