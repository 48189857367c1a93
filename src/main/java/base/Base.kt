package base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import translations.TranslationsRepository

open class BaseViewModel(private val translationsRepository: TranslationsRepository) : ViewModel() {
    /** The translated text of [res]. */
    fun createLiveData(@StringRes res: Int) = translationsRepository.text(res)
}

/** Opens [url] in the device's browser. */
fun Activity.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
