/*
 * Holds shared helpers: a base view model that turns string resources into translated LiveData,
 * and an Activity extension that opens a URL in another app.
 */
package base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import translations.TranslationsRepository

open class BaseViewModel(private val translationsRepository: TranslationsRepository) : ViewModel() {
    fun createLiveData(@StringRes res: Int) = translationsRepository.text(res)
}

/**
 * startActivity throws ActivityNotFoundException when no installed app handles the URI.
 */
fun Activity.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
