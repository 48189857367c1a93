/*
 * Holds server texts in LiveData and maps each string resource to its text by resource entry name.
 * The first text request loads the stored language, or else the device language. load fetches that
 * language's texts on an IO thread and posts them.
 */
package translations

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.channel.handlers.ChannelActionFunction
import app.channel.handlers.typed
import com.coyoapp.messenger.android.io.api.CoyoApiInterface
import io.reactivex.schedulers.Schedulers
import java.util.Locale

typealias TranslationsRepository = TranslationRepository

/** The server's texts by resource name; a text it lacks comes from the app's resources. */
class TranslationRepository(private val context: Context, private val api: CoyoApiInterface) {
    private val texts = MutableLiveData<Map<String, String>>(emptyMap())
    /**
     * Set when a load starts and cleared only when a load fails, so text starts a load only while
     * none has started or after a failure.
     */
    private var loading = false
    private val stored = context.getSharedPreferences("app", Context.MODE_PRIVATE)

    val translations: Map<String, String> get() = texts.value ?: emptyMap()

    fun text(@StringRes res: Int): LiveData<String> {
        if (!loading) load(stored.getString("language", null) ?: Locale.getDefault().language)
        val key = context.resources.getResourceEntryName(res)
        // Each returned LiveData updates whenever new texts arrive, and falls back to the resource
        // string when the key is missing.
        return texts.map { it[key] ?: context.getString(res) }
    }

    /** Merges the server's texts of [language], which is stored, over the current ones (ChannelActionFunction kind 9). */
    fun load(language: String) {
        stored.edit().putString("language", language).apply()
        loading = true
        api.getTranslations(language).subscribeOn(Schedulers.io())
            .flatMap(typed<Any, io.reactivex.Observable<Map<String, String>>>(ChannelActionFunction(this)))
            .subscribe({ texts.postValue(it) }, { loading = false })
    }
}
