/*
 * Drives sign-in, device registration, password, reset and settings screens through Robolectric
 * activities against the loopback server, checking both the UI text and the requests the server
 * logged. paths() drains that request log, so each call returns only what arrived since the
 * previous call; loginScreen() drains it once so a test starts from an empty log. until() keeps
 * idling the main looper while background work finishes, and singletons are fetched from Koin on
 * each use.
 */
package app

import android.app.*
import android.content.DialogInterface.*
import android.os.Build
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.channel.handlers.ChannelActionFunction
import app.home.HomeActivity
import app.prefs.SharedPrefsStorage
import auth.*
import com.coyoapp.messenger.android.feature.onboard.weblogin.WebLoginViewModel
import com.coyoapp.messenger.android.feature.settings.password.PasswordFragment
import com.coyoapp.messenger.android.io.api.OnboardApiInterface
import com.coyoapp.messenger.android.io.model.send.*
import com.coyoapp.wwinside.engage.android.R
import com.coyoapp.wwinside.engage.android.R.string as S
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import language.LanguageFragment
import model.User
import org.junit.*
import org.junit.Assert.*
import org.koin.core.component.get
import org.koin.core.context.stopKoin
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import repository.*
import translations.TranslationRepository
import java.util.concurrent.TimeUnit.*

class AuthTest : AppTest() {
  // A getter, not a stored value, so it resolves from whichever Koin graph is current, including
  // the one rebuilt after the restart in login().
  private val prefs get() = get<SharedPrefsStorage>()
  private val err = S.auth_login_invalid_credentials_error

  // Undoes the IO scheduler handler that translations() installs, so it can't carry over into
  // later tests.
  @After fun rx() = RxJavaPlugins.reset()

  private fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
  // Idling after the click runs the handlers the click posted before the caller's next check.
  private fun Activity.click(id: Int) { v(id).performClick(); idle() }
  // takeRequest with a zero timeout returns null once the queue is empty, which ends the sequence;
  // each entry reads like "GET /web/csrf".
  private fun paths() = generateSequence { server.takeRequest(0, SECONDS) }.map { "${it.method} ${it.path}" }.toList()
  private fun auth() = Robolectric.setupActivity(AuthActivity::class.java)
  // Waits until exactly one view shows "SAML", then discards the requests made while the screen
  // opened.
  private fun loginScreen() = auth().apply { showLogin(); until { find("SAML").size == 1 }; paths() }
  private fun AuthActivity.signIn(pw: String) { type(R.id.username, "user@example.com"); type(R.id.password, pw); click(R.id.loginButton) }

  /** Server URL. */
  @Test fun serverUrl() {
    val a = auth()
    prefs.serverUrl = ""
    // Blanking the pref first lets the test prove that a rejected address is never saved.
    a.type(R.id.serverUrl, "http://127.0.0.1:1"); a.click(R.id.serverUrlNext)
    until { a.t(R.id.serverUrlError) == a.getString(S.auth_server_url_error) }
    assertEquals("", prefs.serverUrl)
    val url = "${server.url("/")}"
    a.type(R.id.serverUrl, url); a.click(R.id.serverUrlNext)
    until { a.supportFragmentManager.fragments.any { it is LoginFragment } }
    assertEquals(url, prefs.serverUrl)
    // The accepted address is used at once: its first request fetches the CSRF token.
    assertEquals("GET /web/csrf", paths()[0])
  }

  /** Log in, register the device, terms; signed in after a restart. */
  @Test fun login() {
    val a = loginScreen()
    // A blank username fails locally: the error shows and no request goes out.
    a.type(R.id.username, " "); a.type(R.id.password, "x"); a.click(R.id.loginButton)
    assertEquals(a.getString(err), a.t(R.id.loginError))
    assertTrue(paths().isEmpty())
    // A wrong password does reach the server, as a CSRF fetch followed by the login post.
    a.signIn("wrong")
    until { a.t(R.id.loginError) == a.getString(err) }
    assertEquals(listOf("GET /web/csrf", "POST /web/auth/login"), paths())
    // Captured so the test can show that a successful login replaces the client id.
    val id = prefs.rxPreferences.getString("client_id").get()
    // With a push token set, login registers the device as "brand model" with that token, as
    // checked below.
    prefs.pushToken = "tok"
    a.signIn("secret1234")
    until { a.isFinishing }
    // Success fetches a fresh CSRF token, loads the user u1, then registers the device for u1.
    assertEquals(listOf("GET /web/csrf", "POST /web/auth/login", "GET /web/csrf", "GET /web/users/me", "POST /web/users/u1/devices"), paths())
    assertEquals(listOf(RegisterDeviceRequest("${Build.BRAND} ${Build.MODEL}", "tok")), state.devices["u1"])
    assertNotEquals(id, prefs.rxPreferences.getString("client_id").get())
    assertEquals("u1", prefs.userId)
    assertTrue(get<OnboardRepository>().loggedIn)
    assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    home(); idle()
    assertEquals(a.getString(S.terms_agree), ShadowToast.getTextOfLatestToast())
    // Stopping Koin and rerunning App.onCreate acts as a cold start; the rebuilt graph still holds
    // the CSRF token and session, so the password change returns 204.
    stopKoin(); (RuntimeEnvironment.getApplication() as App).onCreate()
    val change = get<OnboardApiInterface>().changePassword(get<TokenStore>().csrf, ChangePasswordRequest("secret1234", "newpass123"))
    assertEquals(204, change.blockingGet().code())
  }

  /** Pick an auth provider. */
  @Test fun provider() {
    val a = loginScreen().apply { tap(this, "SAML") }
    assertEquals(server.url("/web/auth/saml").toString(), shadowOf(a).nextStartedActivity.dataString)
  }

  /** No device registration without a push token or a user. */
  @Test fun device() {
    val f = ChannelActionFunction(get<WebLoginViewModel>())
    // Two cases, a user with an empty token and then a token with an empty user id; blockingGet
    // runs each chain to its end, and neither sends a request.
    for (t in listOf("", "tok")) { prefs.userId = if (t == "") "u1" else ""; prefs.pushToken = t; (f.apply(User("u1", null)) as Single<*>).blockingGet() }
    assertEquals(0, server.requestCount)
  }

  /** Change password. */
  @Test fun changePassword() {
    state.assumedUser = "u1"
    // Seeding the user and CSRF token skips logging in.
    get<TokenStore>().csrf = state.csrfToken
    val h = home().apply { open("x", ChangePasswordFragment()) }; idle()
    fun change(old: String, new: String, confirm: String = new) {
      h.type(R.id.oldPassword, old); h.type(R.id.newPassword, new); h.type(R.id.confirmPassword, confirm)
      h.click(R.id.changePasswordButton)
    }
    fun shows(s: Int) = until { h.t(R.id.changePasswordError) == h.getString(s) }
    // Reusing the current password as the new one is refused before any request.
    change("secret1234", "secret1234"); shows(S.auth_change_password_generic_error)
    change("abc", "abc", "abd"); shows(S.auth_change_password_do_not_match_error)
    change("passwrd", "passwrd"); shows(S.auth_change_password_min_length_requirement_error)
    assertEquals(0, server.requestCount)
    // Only a change that passes the local checks reaches the server; a wrong old password comes
    // back as the generic error.
    change("wrong", "newpass123"); shows(S.auth_change_password_generic_error)
    assertEquals(1, server.requestCount)
    change("secret1234", "newpass123")
    // Success pops the fragment, and the server now stores the new password.
    until { h.supportFragmentManager.backStackEntryCount == 0 }
    assertEquals("newpass123", state.accounts["user@example.com"]!!.password)
  }

  /** Reset the app. */
  @Test fun resetApp() {
    val h = home().apply { open("x", PasswordFragment()) }; idle()
    val am = shadowOf(h.getSystemService(ActivityManager::class.java))
    // Cancel first: the dialog closes and the data stays; the second round confirms and clears it.
    for (b in listOf(BUTTON_NEGATIVE, BUTTON_POSITIVE)) {
      assertFalse(am.isApplicationUserDataCleared)
      h.click(R.id.resetButton)
      val d = ShadowDialog.getLatestDialog() as AlertDialog
      d.getButton(b).performClick(); idle()
      assertFalse(d.isShowing)
    }
    assertTrue(am.isApplicationUserDataCleared)
  }

  /** Settings option and language. */
  @Test fun settings() {
    val h = home("Settings", "Security")
    val fm = h.supportFragmentManager
    assertTrue(fm.findFragmentById(R.id.homeContainer) is PasswordFragment)
    assertEquals("Security", h.toolbarTitle.value)
    fm.popBackStack()
    tap(h, "Language")
    assertTrue(fm.findFragmentById(R.id.homeContainer) is LanguageFragment)
    tap(h, "Deutsch")
    until { get<TranslationRepository>().translations == state.translations["de"] }
  }

  /** Translations. */
  @Test fun translations() {
    // Trampoline runs each load on the calling thread, so it has finished by the time idle()
    // returns.
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    val r = get<TranslationRepository>()
    state.translations["x"] = mutableMapOf("a" to "1", "b" to "2")
    state.translations["y"] = mutableMapOf("c" to "4", "b" to "3")
    // Loads merge into one map: y's "b" replaces x's, and loading "none", which has no entry on
    // the server, leaves the map as it was, giving a=1, b=3, c=4.
    for (l in listOf("x", "y", "none")) { r.load(l); idle() }
    assertEquals(listOf("a" to "1", "b" to "3", "c" to "4"), r.translations.toList())
  }
}
