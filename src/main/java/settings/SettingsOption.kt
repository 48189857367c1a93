/*
 * The settings entries, each with the string resource of its title.
 */
package settings

import androidx.annotation.StringRes
import com.coyoapp.wwinside.engage.android.R

enum class SettingsOption(@StringRes val title: Int) {
    PASSWORD(R.string.settings_password),
    CHANGE_PASSWORD(R.string.settings_change_password),
    LANGUAGE(R.string.settings_language)
}
