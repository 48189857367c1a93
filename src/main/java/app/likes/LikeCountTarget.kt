/*
 * Contract for storing a like count under an id; the method returns an Int.
 */
package app.likes

import com.coyoapp.messenger.android.io.model.receive.LikeCountResponse

interface LikeCountTarget {
    fun updateLikeCount(id: String, likes: LikeCountResponse): Int
}
