/*
 * Binds users into plain TextView rows of a RecyclerView. The adapter picks a bind per row, and
 * each bind sets the shown name as text and installs a ClickDispatcher built from the holder and
 * the bound value. The holder keeps the listener it was created with.
 */
package contacts

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.ClickDispatcher
import model.Contact
import model.UserProfile
import users.UserListItem

data class ContactRow(val contact: Contact)

fun interface ContactClickListener { fun onContactClicked(contact: Contact) }

class ContactViewHolder(view: TextView, val listener: ContactClickListener) : RecyclerView.ViewHolder(view) {
    fun bind(row: ContactRow) {
        (itemView as TextView).text = row.contact.name
        itemView.setOnClickListener(ClickDispatcher(this, row))
    }

    fun bind(profile: UserProfile) {
        (itemView as TextView).text = profile.name
        itemView.setOnClickListener(ClickDispatcher(this, profile))
    }
}

/** The [users] as rows: the signed-in user's own as a profile, the others as contacts. */
class UserRowAdapter(private val me: String, private val listener: ContactClickListener) : RecyclerView.Adapter<ContactViewHolder>() {
    /**
     * Each assignment redraws the whole list through notifyDataSetChanged, with no diffing.
     */
    var users = emptyList<UserListItem>()
        set(value) { field = value; notifyDataSetChanged() }

    override fun getItemCount() = users.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ContactViewHolder(TextView(parent.context), listener)
    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) = users[position].user.let {
        // Matched by id against me. The own row gets a profile with only id and display name, the
        // rest null or false. Other rows get a Contact named by the display name, or by an empty
        // string when that is null.
        if (it.id == me) holder.bind(UserProfile(it.id, it.displayName, null, null, null, null, null, null, false))
        else holder.bind(ContactRow(Contact(it.id, it.displayName.orEmpty(), 0, 0, null, null, null, true, null, null, false)))
    }
}
