package handlers

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import com.coyoapp.messenger.android.feature.settings.password.PasswordFragment

fun interface LinkMessageClickedHandler { fun onLinkClicked(url: String?) }

/** Wipes all of the app's data (session, settings, database); the system then stops the app. */
class ResetAppClickListener(private val fragment: PasswordFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        (fragment.requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
    }
}

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
