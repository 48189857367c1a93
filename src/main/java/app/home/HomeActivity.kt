/*
 * Builds the home menu at runtime, one row per section. Each row opens its fragment into
 * homeContainer as a back-stack entry named by the section title. A back-stack listener keeps the
 * menu visible only at the root and sets toolbarTitle from the name of the top entry.
 */
package app.home

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.alerts.ErrorAlertFragment
import channels.ChannelsFragment
import app.channelcreation.CreateChannelFragment
import app.communities.CommunitiesFragment
import app.observers.AppsFragment
import app.observers.ObserverDispatcher
import app.prefs.SharedPrefsStorage
import app.timeline.TimelineFragment
import app.users.UsersFragment
import com.coyoapp.messenger.android.feature.search.SearchFragment
import com.coyoapp.wwinside.engage.android.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import settings.SettingsFragment
import terms.TermsViewModel

/** The home screen: a menu of the app's sections, each opened below the toolbar; back returns to the menu. */
class HomeActivity : AppCompatActivity(R.layout.activity_home) {
  /**
   * Set by showCurrent and observed through an ObserverDispatcher on this activity.
   */
  val toolbarTitle = MutableLiveData<String?>()
  private val prefs: SharedPrefsStorage by inject()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    toolbarTitle.observe(this, ObserverDispatcher(this))
    // Shows a long toast each time the terms view model reports that the terms must be agreed to.
    getViewModel<TermsViewModel>().hasToAgreeTerms.observe(this) { if (it) Toast.makeText(this, R.string.terms_agree, Toast.LENGTH_LONG).show() }
    // Rows appear in call order, because each call appends to homeMenu.
    section(R.string.home_communities) { CommunitiesFragment() }
    // The apps fragment is built with the current user's id at the moment of the tap.
    section(R.string.home_apps) { AppsFragment.of(prefs.currentUserId()) }
    section(R.string.home_timeline) { TimelineFragment() }
    section(R.string.home_search) { SearchFragment() }
    section(R.string.home_contacts) { UsersFragment() }
    section(R.string.home_channels) { ChannelsFragment() }
    section(R.string.channel_create) { CreateChannelFragment() }
    section(R.string.home_settings) { SettingsFragment() }
    // The floating button opens contacts under the same title as the contacts menu row.
    findViewById<View>(R.id.floatActionButton).setOnClickListener { open(getString(R.string.home_contacts), UsersFragment()) }
    // The listener runs on every open and every back. The direct call after it covers the state at
    // creation, including a back stack restored after recreation.
    supportFragmentManager.addOnBackStackChangedListener(::showCurrent)
    showCurrent()
    // Runs only on first creation. After recreation the fragment manager restores the headless
    // ErrorAlertFragment itself, and adding it again would create a second one.
    if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(ErrorAlertFragment(), null).commit()
  }

  /**
   * The title becomes the back-stack entry's name, which showCurrent shows in the toolbar. Opening
   * from the menu gives a count of 1, which hides the menu and shows that title; back returns the
   * count to 0 and the home_menu title.
   */
  fun open(title: String, fragment: Fragment) {
    supportFragmentManager.beginTransaction().replace(R.id.homeContainer, fragment).addToBackStack(title).commit()
  }

  private fun menuItem(label: Int, open: () -> Unit) {
    findViewById<LinearLayout>(R.id.homeMenu).addView(TextView(this).apply {
      setText(label)
      setPadding(48, 32, 48, 32)
      setOnClickListener { open() }
    })
  }

  /**
   * The factory runs on every tap, so each opening gets a new fragment.
   */
  private fun section(label: Int, fragment: () -> Fragment) = menuItem(label) { open(getString(label), fragment()) }

  private fun showCurrent() {
    val count = supportFragmentManager.backStackEntryCount
    findViewById<View>(R.id.menuNavigationScrollView).isVisible = count == 0
    toolbarTitle.value = if (count == 0) getString(R.string.home_menu) else supportFragmentManager.getBackStackEntryAt(count - 1).name
  }
}

/**
 * Throws if the fragment is detached or hosted by another activity.
 */
fun Fragment.home() = requireActivity() as HomeActivity
