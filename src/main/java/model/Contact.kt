/*
 * Two plain value types: a contact with creation and update times, active flag and image urls, and
 * a user profile with avatar and cover urls. Both carry an external flag and an optional status.
 */
package model

import com.coyoapp.messenger.android.io.model.receive.ImageUrls

data class Contact(
    val id: String,
    val name: String,
    val createdAt: Long,
    val updatedAt: Long,
    val firstName: String?,
    val lastName: String?,
    val jobTitle: String?,
    val active: Boolean,
    val imageUrls: ImageUrls?,
    val status: String?,
    val external: Boolean
)

data class UserProfile(
    val id: String,
    val name: String?,
    val firstName: String?,
    val lastName: String?,
    val jobTitle: String?,
    val avatarUrl: String?,
    val coverUrl: String?,
    val status: String?,
    val external: Boolean
)
