/*
 * Builds a paged list of active contacts, 20 per page, with an empty name filter, and maps each
 * entry to a SelectableContact. It observes that list for as long as the view model lives.
 */
package contacts

import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.RxViewModel
import app.contactpicker.SelectableContact
import app.dao.ContactNameFilter
import app.observers.ObserverDispatcher
import sync.ContactSync

class ContactsViewModel(@JvmField val contactSync: ContactSync) : RxViewModel() {
    fun refresh() = runOnce(ChannelActionFunction(this))

    val contacts = MutableLiveData<PagedList<SelectableContact>>()
    private val paged = LivePagedListBuilder(contactSync.repository.pagedActiveContacts(ContactNameFilter(""), "")
        .map { SelectableContact(it.id, it.displayName) }, 20).build()
    private val observer = ObserverDispatcher(this)

    init {
        // observeForever has no lifecycle owner, so the observer stays attached until onCleared
        // removes it.
        paged.observeForever(observer)
    }

    override fun onCleared() {
        super.onCleared()
        paged.removeObserver(observer)
    }
}
