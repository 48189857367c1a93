package contacts

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.ClickDispatcher
import model.Contact
import model.UserProfile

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
