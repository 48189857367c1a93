/*
 * Wires and runs the sign-in flow. A Koin module provides the stores and the three view models,
 * each given the main-thread scheduler for results. AuthActivity swaps a server-URL fragment for a
 * login fragment and then leaves for the home screen. Each fragment disables its button while its
 * view model's `loading` is true and reacts to `done`. The callback classes carry results and
 * error texts back to the views that created them.
 */
package auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.home.HomeActivity
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.model.receive.AuthProvider
import com.coyoapp.wwinside.engage.android.R
import databinding.FragmentChangePasswordBinding
import databinding.FragmentLoginBinding
import databinding.FragmentServerUrlBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import links.LinkOpener
import links.UrlUtils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.dsl.module
import repository.OnboardRepository
import repository.TokenStore

/**
 * The `single` definitions are shared app-wide, while each fragment gets its own view model. Each
 * view model receives AndroidSchedulers.mainThread(), so its LiveData is set on the main thread.
 */
val authModule = module {
    single { TokenStore(get()) }
    single { OnboardRepository(get(), get(), get(), get()) }
    single { contacts.ContactsInteractor(get()) }
    viewModel { ServerUrlViewModel(get(), AndroidSchedulers.mainThread()) }
    viewModel { LoginViewModel(get(), get(), get(), AndroidSchedulers.mainThread()) }
    viewModel { ChangePasswordViewModel(get(), AndroidSchedulers.mainThread()) }
}

/** The launcher: server URL, then login, then the home screen; a signed-in user goes straight home. */
class AuthActivity : AppCompatActivity() {
    private val repository: OnboardRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A signed-in user goes to home and this activity finishes. Otherwise the first fragment
        // is added only on first creation, because after recreation the fragment manager restores
        // it.
        if (repository.loggedIn) showHome()
        else if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(android.R.id.content, ServerUrlFragment()).commit()
    }

    fun showLogin() {
        // The back-stack entry lets Back return from login to the server URL form.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, LoginFragment()).addToBackStack(null).commit()
    }

    fun showHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes the sign-in screens, so Back from home does not return to them.
        finish()
    }
}

class ServerUrlFragment : Fragment(R.layout.fragment_server_url) {
    val viewModel: ServerUrlViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentServerUrlBinding.bind(view)
        binding.serverUrlNext.setOnClickListener(ClickDispatcher(this, binding))
        // The button stays disabled while a request is running, so it cannot start a second one.
        viewModel.loading.observe(viewLifecycleOwner) { binding.serverUrlNext.isEnabled = !it }
    }
}

class ServerUrlResultCallback(private val fragment: ServerUrlFragment, private val binding: FragmentServerUrlBinding) {
    operator fun invoke(ok: Boolean) {
        // Success moves to login, which requires the host to be an AuthActivity. Failure shows the
        // error under the URL field.
        if (ok) (fragment.requireActivity() as AuthActivity).showLogin() else binding.serverUrlError.setText(R.string.auth_server_url_error)
    }
}

fun interface AuthProviderListener { fun onAuthProviderClicked(provider: AuthProvider) }

class AuthProviderViewHolder(val view: TextView, val listener: AuthProviderListener) {
    fun bind(provider: AuthProvider) {
        view.text = provider.name
        view.setOnClickListener(ClickDispatcher(this, provider))
    }
}

class LoginFragment : Fragment(R.layout.fragment_login), AuthProviderListener {
    val viewModel: LoginViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentLoginBinding.bind(view)
        binding.loginButton.setOnClickListener(ClickDispatcher(this, binding))
        viewModel.loading.observe(viewLifecycleOwner) { binding.loginButton.isEnabled = !it }
        // Only true triggers navigation. The initial false that `done` starts with is ignored.
        viewModel.done.observe(viewLifecycleOwner) { if (it) (requireActivity() as AuthActivity).showHome() }
        viewModel.authProviders.observe(viewLifecycleOwner) { providers ->
            binding.authProviders.removeAllViews()
            // Each emission clears the container and adds one new TextView for every provider, so
            // the rows always match the latest list.
            providers.forEach { AuthProviderViewHolder(TextView(requireContext()).also(binding.authProviders::addView), this).bind(it) }
        }
        // Runs every time the view is created, so the providers are fetched again after the view
        // is recreated.
        viewModel.loadAuthProviders()
    }

    /** Single sign-on runs in the browser, on the provider's address at the chosen server. */
    override fun onAuthProviderClicked(provider: AuthProvider) =
        LinkOpener(requireContext()).open(UrlUtils.resolveUrl(provider.url, viewModel.settings.baseUrl()))
}

/** Shows (or with false hides) an error below a form; safe from any thread. */
private fun TextView.showError(show: Boolean, @StringRes message: Int) = post { if (show) setText(message) else text = null }

class LoginErrorCallback(private val binding: FragmentLoginBinding) {
    /**
     * Delegates to showError, which posts to the view, so the call may come from a background
     * thread.
     */
    operator fun invoke(show: Boolean, @StringRes message: Int) = binding.loginError.showError(show, message)
}

class ChangePasswordFragment : Fragment(R.layout.fragment_change_password) {
    /**
     * This is a Lazy, and the view model is only resolved on the first read of `value` in
     * onViewCreated.
     */
    val viewModelLazy = viewModel<ChangePasswordViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentChangePasswordBinding.bind(view)
        binding.changePasswordButton.setOnClickListener(ClickDispatcher(this, binding))
        viewModelLazy.value.loading.observe(viewLifecycleOwner) { binding.changePasswordButton.isEnabled = !it }
        // A finished change pops this fragment and returns to the previous screen.
        viewModelLazy.value.done.observe(viewLifecycleOwner) { if (it) parentFragmentManager.popBackStack() }
    }
}

class ChangePasswordErrorCallback(private val binding: FragmentChangePasswordBinding, private val fragment: ChangePasswordFragment) {
    operator fun invoke(show: Boolean, @StringRes message: Int) {
        // Skips the error once the fragment has been detached.
        if (fragment.isAdded) binding.changePasswordError.showError(show, message)
    }
}
