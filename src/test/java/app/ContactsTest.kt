/*
 * Shared helpers for the UI tests, followed by sync and contact-list tests. until() is the wait
 * used throughout: up to 500 rounds of idling the main looper for 20 ms of simulated time,
 * checking, then sleeping 9 ms for real, with a final assertion so a timeout fails the test. tap()
 * waits for a view showing the text, clicks the first match, then idles once more.
 */
package app

import android.app.Activity
import android.os.Looper
import android.view.*
import android.widget.TextView
import app.entity.*
import app.home.*
import app.prefs.*
import com.coyoapp.messenger.android.feature.channel.ChannelActivity
import com.coyoapp.messenger.android.io.model.receive.*
import com.coyoapp.wwinside.engage.android.R
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration.ofMillis

fun Activity.v(id: Int) = findViewById<View>(id)
fun Activity.t(id: Int) = (v(id) as? TextView)?.text?.toString()
/**
 * Flag 1 is View.FIND_VIEWS_WITH_TEXT.
 */
fun Activity.find(t: String) = ArrayList<View>().also { window.decorView.findViewsWithText(it, t, 1) }
fun until(c: () -> Boolean) { repeat(500) { shadowOf(Looper.getMainLooper()).idleFor(ofMillis(20)); if (c()) return; Thread.sleep(9) }; assertTrue(c()) }
fun tap(a: Activity, t: String) { until { a.find(t).size > 0 }; a.find(t)[0].performClick(); until { true } }
/**
 * Starts HomeActivity and taps each label in turn.
 */
fun home(vararg t: String) = buildActivity(HomeActivity::class.java).setup().get().also { a -> t.forEach { tap(a, it) } }
fun AppTest.me() { get<SharedPrefsStorage>().userId = "u1"; state.assumedUser = "u1" }

class ContactsTest : AppTest() {
    /**
     * Counts rows with raw SQL; q supplies the table and any where clause.
     */
    private fun n(q: String) = io { query("select count(*) from $q", null).use { it.moveToFirst(); it.getInt(0) } }
    /**
     * The 51 items must arrive in exactly two requests.
     */
    private fun pages() { Thread.sleep(200); assertEquals(2, server.requestCount) }

    /** Channel sync (kind 5). */
    @Test fun channelSync() {
        me()
        // Fifty channels with u1 as a member, plus ch1, make 51 chats.
        repeat(50) { state.channels["c$it"] = ChannelResponse("c$it", "x"); state.channelMembers["c$it"] = mutableSetOf("u1") }
        val a = home("Channels")
        until { n("chat where parent = 'u1'") == 51 }
        pages(); tap(a, "Bo Other")
        assertEquals(ChannelActivity.intent(a, "ch1").toUri(0), shadowOf(a).nextStartedActivity.toUri(0))
    }

    /** Contact sync (kind 6). */
    @Test fun contactSync() {
        me()
        // Forty-nine copies of u2 plus the two existing users make 51 contacts.
        repeat(49) { state.users["x$it"] = state.users["u2"]!!.copy(id = "x$it") }
        home("Contacts")
        until { n("contact") == 51 }
        pages()
    }

    /** User list (kinds 10, 22, 23). */
    @Test fun users() {
        // Three local users, "Off" inactive: the list shows the active ones together with the
        // server's, sorted regardless of case, under "4 people".
        io { contactDao().insertAll(listOf("Zed", "amy", "Off").map { UserData(it, null, null, it, it != "Off") }) }
        val a = home("Contacts")
        until { a.t(R.id.toolbarTitle) == "4 people" && (a.v(R.id.recyclerView) as ViewGroup).run { (0 until childCount).map { (getChildAt(it) as TextView).text } } == listOf("amy", "Bo Other", "Una User", "Zed") }
    }

    /** Contacts (kinds 19, 6, 7, 18, 4; 26: ChannelTest.infoScreens). */
    @Test fun contacts() {
        me()
        val a = home("New channel")
        until { a.find("Bo Other").size > 0 }
        a.onBackPressed(); tap(a, "Contacts"); tap(a, "Bo Other")
        until { a.t(R.id.toolbarTitle) == "Bo Other" && a.t(R.id.contactInfo) == "Bo Other" }
        a.onBackPressed(); tap(a, "Una User"); until { a.t(R.id.toolbarTitle) == "Una User" }
    }
}
