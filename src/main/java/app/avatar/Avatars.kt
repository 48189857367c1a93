/*
 * Shows user avatars in a list. AvatarLoader derives an avatar address from the stored server URL
 * and the user's id, takes initials from the display name, and hands both to the tracker.
 * AvatarAdapter inflates one member row per user. Each AvatarViewHolder writes the name and pushes
 * the user into its own LiveData, which its dispatcher observes for the given lifecycle owner.
 */
package app.avatar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.model.User
import app.observers.ObserverDispatcher
import app.prefs.SharedPrefsStorage
import com.coyoapp.wwinside.engage.android.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import tracking.Tracker

/** Draws a user's avatar: the server's picture of the user, else the initials of the name. */
class AvatarLoader(private val tracker: Tracker, private val prefs: SharedPrefsStorage) {
    /**
     * The URL is null when the stored server URL does not parse. Resolve follows
     * relative-reference rules, so a server path without a trailing slash loses its last segment.
     * Initials are the first letters of at most the first two space-separated words, and empty
     * words from double spaces are dropped. Both views must be non-null here.
     */
    fun load(user: User, image: ImageView?, initials: TextView?) = tracker.loadAvatar(
        prefs.serverUrl.toHttpUrlOrNull()?.resolve("web/users/${user.id}/avatar")?.toString(),
        user.displayName?.split(' ')?.mapNotNull { it.firstOrNull() }?.take(2)?.joinToString(""),
        null, image!!, initials!!
    )
}

class AvatarViewHolder(view: View, owner: LifecycleOwner, val avatarLoader: AvatarLoader) : RecyclerView.ViewHolder(view) {
    private val user = MutableLiveData<User>()

    init {
        user.observe(owner, ObserverDispatcher(this))
    }

    fun bind(user: User) {
        itemView.findViewById<TextView>(R.id.memberName).text = user.displayName
        this.user.value = user
    }
}

class AvatarAdapter(private val owner: LifecycleOwner, private val avatarLoader: AvatarLoader) : RecyclerView.Adapter<AvatarViewHolder>() {
    /**
     * Replacing the list rebinds every row.
     */
    var users: List<User> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AvatarViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false), owner, avatarLoader)

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) = holder.bind(users[position])
}
