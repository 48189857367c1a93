/*
 * Hand-written view bindings for the server URL, login and change-password screens. Each bind
 * looks up its views by id in the given root once, so it runs after the layout is inflated. An id
 * missing from that root fails at bind time, because the constructors take non-null views.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.coyoapp.wwinside.engage.android.R

class FragmentServerUrlBinding(val serverUrl: EditText, val serverUrlError: TextView, val serverUrlNext: Button) {
    companion object {
        fun bind(v: View) = FragmentServerUrlBinding(v.findViewById(R.id.serverUrl), v.findViewById(R.id.serverUrlError), v.findViewById(R.id.serverUrlNext))
    }
}

class FragmentLoginBinding(
    val username: EditText,
    val password: EditText,
    val loginError: TextView,
    val loginButton: Button,
    val authProviders: LinearLayout
) {
    companion object {
        fun bind(v: View) = FragmentLoginBinding(
            v.findViewById(R.id.username), v.findViewById(R.id.password), v.findViewById(R.id.loginError),
            v.findViewById(R.id.loginButton), v.findViewById(R.id.authProviders)
        )
    }
}

class FragmentChangePasswordBinding(
    val oldPassword: EditText,
    val newPassword: EditText,
    val confirmPassword: EditText,
    val changePasswordError: TextView,
    val changePasswordButton: Button
) {
    companion object {
        /**
         * confirmPassword is only looked up here; comparing it with newPassword is up to the
         * caller.
         */
        fun bind(v: View) = FragmentChangePasswordBinding(
            v.findViewById(R.id.oldPassword), v.findViewById(R.id.newPassword), v.findViewById(R.id.confirmPassword),
            v.findViewById(R.id.changePasswordError), v.findViewById(R.id.changePasswordButton)
        )
    }
}
