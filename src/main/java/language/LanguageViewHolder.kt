/*
 * Lists the server's languages in a RecyclerView and applies the tapped one. onCreateView fetches
 * the languages on an IO thread and sets the adapter on the main thread once they arrive. Each
 * row's holder sets a ClickDispatcher built from itself and its language. The fragment is every
 * holder's listener: it loads the chosen language's texts and leaves the screen. The fetch is
 * disposed together with the view.
 */
package language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import com.coyoapp.messenger.android.io.model.receive.LanguagesResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber
import translations.TranslationRepository

fun interface LanguageClickListener { fun onLanguageClicked(language: LanguagesResponse) }

class LanguageViewHolder(view: TextView, val listener: LanguageClickListener) : RecyclerView.ViewHolder(view) {
    fun bind(language: LanguagesResponse) {
        (itemView as TextView).text = language.name
        // A new ClickDispatcher is set on every bind, so a recycled row reports the language it
        // now shows.
        itemView.setOnClickListener(ClickDispatcher(this, language))
    }
}

/** The server's languages; the tapped one becomes the language of the app's texts. */
class LanguageFragment : Fragment(), LanguageClickListener {
    private val api: CoyoApiInterface by inject()
    private val translations: TranslationRepository by inject()
    /**
     * Kept so that onDestroyView can dispose a fetch that is still running.
     */
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            // Until the fetch answers, the list has no adapter and shows nothing; a failed fetch
            // is only logged.
            request = api.getLanguages().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
                adapter = object : RecyclerView.Adapter<LanguageViewHolder>() {
                    override fun getItemCount() = list.size
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                        LanguageViewHolder(TextView(parent.context).apply { setPadding(48, 32, 48, 32) }, this@LanguageFragment)
                    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) = holder.bind(list[position])
                }
            }, Timber::e)
        }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }

    override fun onLanguageClicked(language: LanguagesResponse) {
        // load stores the language and starts fetching its texts, then the pop returns to the
        // previous back stack entry.
        translations.load(language.language)
        parentFragmentManager.popBackStack()
    }
}
