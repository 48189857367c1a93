/*
 * Shows the contact list with a user count and opens a contact's details screen. UserSyncUseCase
 * builds a paged list of active contacts mapped to users and observes it forever from creation.
 * UsersFragment shows the list's size as a count, binds its rows from UserListViewModel, then asks
 * ContactsViewModel to refresh. ContactDetailsFragment reads its contact id from arguments set by
 * of() and maps the observed contact to its display name and full name.
 */
package app.users

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.dao.ContactDao
import app.dao.ContactNameFilter
import app.databinding.ContactDetailsBinding
import app.databinding.UsersBinding
import app.home.home
import app.model.User
import app.observers.ObserverDispatcher
import app.prefs.SharedPrefsStorage
import com.coyoapp.wwinside.engage.android.R
import contacts.*
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import users.UserListViewModel

class UserSyncUseCase(dao: ContactDao) {
  val users = MutableLiveData<PagedList<User>>()

  init {
    // Uses an empty name filter, an empty second argument and a page size of 20, and each contact
    // becomes a User built from its id and display name.
    LivePagedListBuilder(dao.pagedActiveContacts(ContactNameFilter(""), "").map { User(it.id, it.displayName) }, 20)
      .build().observeForever(ObserverDispatcher(this))
  }
}

class UsersFragment : Fragment(R.layout.users) {
  private val useCase: UserSyncUseCase by inject()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val binding = UsersBinding.bind(view)
    // The current user's id goes to the row adapter; a tap passes the user's name and a details
    // fragment to home().open.
    val rows = UserRowAdapter(get<SharedPrefsStorage>().currentUserId()) { home().open(it.name, ContactDetailsFragment.of(it.id)) }.also { binding.recyclerView.adapter = it }
    getViewModel<UserListViewModel>().items.observe(viewLifecycleOwner) { rows.users = it }
    // The count is the loaded list's size, formatted into the users_count string.
    useCase.users.map { getString(R.string.users_count, it.size) }.observe(viewLifecycleOwner, ObserverDispatcher(binding))
    getViewModel<ContactsViewModel>().refresh()
  }
}

class ContactDetailsFragment : Fragment(R.layout.contact_details) {
  private val dao: ContactDao by inject()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val binding = ContactDetailsBinding.bind(view)
    // The !! throws unless the fragment was built through of().
    val contact = dao.observeContactById(requireArguments().getString(ID)!!)
    contact.map { it.displayName }.observe(viewLifecycleOwner, ObserverDispatcher(binding))
    // A missing first or last name is dropped; for example, only "Ann" gives "Ann" with no extra
    // space.
    contact.map { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }.observe(viewLifecycleOwner, ObserverDispatcher(binding.contactInfo))
  }

  companion object {
    private const val ID = "contactId"

    fun of(id: String) = ContactDetailsFragment().apply { arguments = bundleOf(ID to id) }
  }
}
