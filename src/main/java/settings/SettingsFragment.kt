/*
 * Lists the settings options in a RecyclerView, one padded text row per SettingsOption in
 * declaration order. The chosen option's screen is opened through home(), titled with the option's
 * string.
 */
package settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.home
import app.ui.clicks.SettingsOptionViewHolder
import auth.ChangePasswordFragment
import com.coyoapp.messenger.android.feature.settings.password.PasswordFragment
import language.LanguageFragment

class SettingsFragment : Fragment(), SettingsOptionViewHolder.Listener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<SettingsOptionViewHolder>() {
                // Row count and order follow the enum, so a new constant gets a row without
                // adapter changes.
                override fun getItemCount() = SettingsOption.values().size
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    SettingsOptionViewHolder(TextView(parent.context).apply { setPadding(48, 32, 48, 32) }, this@SettingsFragment)
                override fun onBindViewHolder(holder: SettingsOptionViewHolder, position: Int) = holder.bind(SettingsOption.values()[position])
            }
        }

    override fun onOptionSelected(option: SettingsOption) = home().open(
        getString(option.title),
        when (option) { SettingsOption.PASSWORD -> PasswordFragment(); SettingsOption.LANGUAGE -> LanguageFragment(); else -> ChangePasswordFragment() }
    )
}
