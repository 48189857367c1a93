/*
 * Drives one user through the page feed and a page screen. Requests wait on a latch so the loading
 * state can be seen. Following is then checked against both the stored page and the server's
 * subscriptions. The test ends with a locked subscription, a page app, a removed page and a
 * search.
 */
package app

import android.view.ViewGroup
import android.widget.TextView
import com.coyoapp.messenger.android.feature.apps.wikis.WikiAppActivity
import com.coyoapp.messenger.android.io.model.receive.SubscriptionsResponse
import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PagesTest : AppTest() {
    /** Page feed, page screen (loading, text, (un)subscribe, locked, apps), unknown page, a found page's state. */
    @Test fun pages() {
        me(); val a = home("Search")
        val gate = CountDownLatch(1)
        until { a.find("Engineering ✓").size + a.find("Company News ✓").size == 2 }
        // From here on, every request blocks on the gate until countDown, so the page screen first
        // shows only what the app already holds.
        server.dispatcher = object : Dispatcher() { override fun dispatch(r: RecordedRequest) = state.dispatch(r.also { gate.await() }) }
        tap(a, "Sports"); until { a.find("Teams").size > 0 }
        val v = a.supportFragmentManager.fragments.last().view as ViewGroup
        val b = v.getChildAt(2) as TextView
        // Compares, in order: whether the loading view is shown, the title text, the button text,
        // the stored version of page p3, and u1's subscription count on the server.
        fun s(vararg c: Any?) = until { listOf(v.getChildAt(0).isShown, (v.getChildAt(1) as TextView).text.toString(), b.text,
            io { pageDao().findPage("p3")!!.version }, state.subscriptions["u1"]!!.size) == c.toList() }
        val t = "Sports\nTeams and events"
        s(true, t, "Follow", null, 2)
        gate.countDown(); s(false, t, "Follow", null, 2)
        // Following adds a third subscription and stores p3 with version 1; unfollowing below
        // drops back to 2 subscriptions and version 0.
        b.performClick(); s(false, t, "Unfollow", 1L, 3)
        b.performClick(); s(false, t, "Follow", 0L, 2)
        a.onBackPressed(); tap(a, "Engineering")
        until { a.find("Unfollow").any { !it.isEnabled } }
        tap(a, "Apps"); tap(a, "Handbook")
        assertEquals(WikiAppActivity.intent(a, "w1", "p2").toUri(0), shadowOf(a).nextStartedActivity.toUri(0))
        state.pages.remove("p1"); a.onBackPressed(); a.onBackPressed(); tap(a, "Company News")
        until { a.find("Client Error").size == 1 }
        state.subscriptions["u1"]!! += SubscriptionsResponse("p3", false); a.onBackPressed()
        ((a.supportFragmentManager.fragments.last().view as ViewGroup).getChildAt(0) as TextView).text = "Spo"
        tap(a, "Sports ✓"); until { a.find("Unfollow").size == 1 }
    }
}
