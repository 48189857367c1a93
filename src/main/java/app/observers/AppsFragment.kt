/*
 * Lists the apps of one sender and opens wiki or news apps in the wiki screen. The fragment is
 * created through of(), which stores the sender id in its arguments. The view model gets that id
 * as a parameter, refreshes the stored apps from the API on the IO dispatcher, then emits the
 * stored rows for that sender. Adapter rows call back into the fragment on tap.
 */
package app.observers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.recyclerview.widget.RecyclerView
import app.dao.AppResponseDao
import app.errors.ErrorHandler
import app.lists.RowAdapter
import com.coyoapp.messenger.android.feature.apps.wikis.WikiAppActivity
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.receive.AppResponse
import com.coyoapp.wwinside.engage.android.R
import kotlinx.coroutines.Dispatchers
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AppsFragment : Fragment(R.layout.fragment_list) {
  /**
   * requireArguments() throws unless the fragment was built through of() or got arguments some
   * other way.
   */
  private val viewModel: AppsViewModel by viewModel { parametersOf(requireArguments().getString(SENDER)) }
  val adapterLazy = lazy { AppsAdapter(this) }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterLazy.value
    viewModel.apps.observe(viewLifecycleOwner, ObserverDispatcher(this))
  }

  fun onAppClicked(app: AppResponse) {
    // Only the keys "wiki" and "news" open a screen; a tap on any other app does nothing.
    if (app.key == WIKI || app.key == "news") {
      // The app's own sender comes first and the argument is the fallback; the !! throws if
      // neither is set.
      startActivity(WikiAppActivity.intent(requireContext(), app.id, app.sender ?: requireArguments().getString(SENDER)!!))
    }
  }

  companion object {
    private const val SENDER = "senderId"
    private const val WIKI = "wiki"

    fun of(senderId: String) = AppsFragment().apply { arguments = bundleOf(SENDER to senderId) }
  }
}

class AppsAdapter(private val fragment: AppsFragment) : RecyclerView.Adapter<RowAdapter.Holder>() {
  /**
   * Filled from outside the adapter, and every entry must be an AppResponse or binding throws.
   */
  val apps = mutableListOf<Any?>()

  override fun getItemCount() = apps.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowAdapter.Holder(
    LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
  )

  override fun onBindViewHolder(holder: RowAdapter.Holder, position: Int) {
    val app = apps[position] as AppResponse
    holder.text.text = app.displayName
    holder.text.setOnClickListener { fragment.onAppClicked(app) }
  }
}

class AppsViewModel(api: CoyoApiInterface, dao: AppResponseDao, errorHandler: ErrorHandler, senderId: String) : ViewModel() {
  /**
   * If the fetch fails, the error goes to the handler and the stored rows are still emitted, so
   * the list shows the last saved apps.
   */
  val apps = liveData(Dispatchers.IO) {
    try {
      // A null body, as on any non-2xx response, skips the upsert.
      api.getApps(senderId).body()?.let(dao::upsertAll)
    } catch (e: Exception) {
      errorHandler.handle(e)
    }
    emit(dao.fetchBySender(senderId))
  }
}
