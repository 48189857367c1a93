/*
 * Contact picking. PickedIds keeps the picked ids in pick order, and ContactPickerViewModel turns
 * them into a paged query of those contacts in that order. ContactPickerFragment shows every
 * contact and the picked ones in two ContactsAdapters that share one PickedIds, so a tap in either
 * list toggles the same pick. Subclasses provide the view model and act on the confirmed ids when
 * the selection bar is clicked. The fragment's root view must be a SelectionView with the expected
 * child ids.
 */
package app.contactpicker

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import app.contacts.ContactsViewModel
import app.dao.ContactDao
import app.observers.ObserverDispatcher
import com.coyoapp.wwinside.engage.android.R
import org.koin.androidx.viewmodel.ext.android.viewModel as koinViewModel

data class SelectableContact(val id: String, val name: String?)

/** The ids of the picked contacts, in pick order. */
class PickedIds : MutableLiveData<List<String>>(emptyList()) {
    /**
     * Example: toggling a in [a, b] gives [b], and toggling c gives [b, c]. The value starts as an
     * empty list and each toggle sets a new list, so observers are notified.
     */
    fun toggle(id: String) {
        value = value!!.let { if (id in it) it - id else it + id }
    }

    fun reset() {
        value = emptyList()
    }
}

/** The picks ([inputState]) and the picked contacts as a paged list in pick order. */
open class ContactPickerViewModel(dao: ContactDao) : ViewModel() {
    val inputState = PickedIds()
    /**
     * Each change of the picks builds a new query and paged list. The query has one placeholder
     * per id for IN, then takes the ids joined as ",b,a," for instr. instr gives each row's
     * position in that string, so rows come in pick order: b at 1, a at 3.
     */
    val selectedContacts = inputState.switchMap { ids ->
        val query = SimpleSQLiteQuery(
            "SELECT * FROM contact WHERE id IN (${ids.joinToString { "?" }}) ORDER BY instr(?, ',' || id || ',')",
            (ids + ids.joinToString(",", ",", ",")).toTypedArray()
        )
        LivePagedListBuilder(dao.pagedQuery(query).map { SelectableContact(it.id, it.displayName) }, 20).build()
    }
}

class Selection(private val adapter: RecyclerView.Adapter<*>) {
    /**
     * Rebinds every row so check marks follow the picks.
     */
    fun refresh() = adapter.notifyItemRangeChanged(0, adapter.itemCount)
}

/** Contact rows, checked when picked; a tap picks or unpicks the contact. */
class ContactsAdapter(private val picked: PickedIds) : PagedListAdapter<SelectableContact, ContactsAdapter.Holder>(SAME) {
    val selection = Selection(this)

    class Holder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    /**
     * Inflates the platform multiple-choice row, whose root is a CheckedTextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) as CheckedTextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Placeholder positions of the paged list are null and stay unbound.
        val contact = getItem(position) ?: return
        holder.view.text = contact.name
        // The checked state is read from the current picks at bind time, so rows must be rebound
        // when the picks change.
        holder.view.isChecked = contact.id in picked.value!!
        holder.view.setOnClickListener { picked.toggle(contact.id) }
    }

    /**
     * Rows match by id and are redrawn when any field differs.
     */
    private object SAME : DiffUtil.ItemCallback<SelectableContact>() {
        override fun areItemsTheSame(oldItem: SelectableContact, newItem: SelectableContact) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: SelectableContact, newItem: SelectableContact) = oldItem == newItem
    }
}

/** The picker's screen: the picked contacts (or a hint while there are none), the [selectionBar] and the [contactList]. */
class SelectionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Looked up on every access, so the layout needs these ids.
     */
    val nothingSelectedHintView: View get() = findViewById(R.id.nothingSelectedHint)
    val selectionBar: SelectionBar get() = findViewById(R.id.selectionBar)
    val contactList: RecyclerView get() = findViewById(R.id.contactList)

    fun selectedContactsList(): RecyclerView = findViewById(R.id.selectedContactsList)
}

/** Confirms the picks; enabled once there is one. */
class SelectionBar(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    /**
     * Must be set before refresh, or the lateinit access throws.
     */
    lateinit var picked: PickedIds

    fun refresh() {
        isEnabled = picked.value!!.isNotEmpty()
    }
}

class ScrollToPositionAction(private val fragment: ContactPickerFragment, private val position: Int) : Runnable {
    override fun run() = fragment.selectionView().selectedContactsList().smoothScrollToPosition(position)
}

/** Lists the contacts to pick from above the picked ones (ObserverDispatcher kind 20); the bar confirms them. */
abstract class ContactPickerFragment : Fragment(R.layout.fragment_contact_picker) {
    private val contacts: ContactsViewModel by koinViewModel()
    /**
     * Set in onViewCreated; any call that uses it earlier throws.
     */
    private lateinit var contactsAdapter: ContactsAdapter
    private lateinit var selectedAdapter: ContactsAdapter

    abstract fun viewModel(): ContactPickerViewModel

    abstract fun onPicked(ids: List<String>)

    /**
     * The layout's root view must be a SelectionView.
     */
    fun binding() = requireView() as SelectionView

    fun selectedContactsAdapter() = selectedAdapter

    fun selectionView() = binding()

    /**
     * Rebinds every row of the full list to update its checks, and puts the picked count into the
     * bar text.
     */
    fun updateSelection(selected: PagedList<SelectableContact>) {
        contactsAdapter.selection.refresh()
        binding().selectionBar.text = getString(R.string.contact_picker_done, selected.size)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding()
        val picked = viewModel().inputState
        // Both adapters share one PickedIds, so a pick in either list shows in both.
        contactsAdapter = ContactsAdapter(picked)
        selectedAdapter = ContactsAdapter(picked)
        binding.contactList.adapter = contactsAdapter
        binding.selectedContactsList().adapter = selectedAdapter
        binding.selectionBar.picked = picked
        // Hands over the ids in pick order.
        binding.selectionBar.setOnClickListener { onPicked(picked.value!!) }
        contacts.contacts.observe(viewLifecycleOwner, contactsAdapter::submitList)
        viewModel().selectedContacts.observe(viewLifecycleOwner, ObserverDispatcher(this))
        contacts.refresh()
    }
}
