/*
 * Tests the home screen's communities, search, files, error dialog and toolbar. The activity is
 * created lazily on first use, so each test's setup, such as me() or extra server data, is in
 * place before it starts.
 */
package app

import android.view.*
import android.view.View.*
import android.widget.TextView
import androidx.recyclerview.widget.*
import androidx.swiperefreshlayout.widget.*
import app.data.PageResponse
import app.errors.*
import com.coyoapp.messenger.android.feature.search.*
import com.coyoapp.messenger.android.io.persistence.data.*
import com.coyoapp.wwinside.engage.android.R.id.*
import com.google.android.material.appbar.*
import okhttp3.mockwebserver.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch

class HomeTest : AppTest() {
    private val a by lazy { home() }

    /** Community details (kinds 16, 17), list spinner (15). */
    @Test fun community() {
        me()
        val gate = CountDownLatch(1)
        // Every request now blocks on the latch on the server's thread, so the refresh spinner can
        // be seen mid-load.
        server.dispatcher = object : Dispatcher() { override fun dispatch(r: RecordedRequest) = state.dispatch(r.also { gate.await() }) }
        tap(a, "Communities")
        val spin = a.v(swipeRefreshLayout) as SwipeRefreshLayout
        // The spinner shows while requests are held and stops once they are released.
        until { spin.isRefreshing }; gate.countDown(); until { !spin.isRefreshing }
        tap(a, "Chess")
        // Snapshot of the description, the member-count text, the category count and the
        // visibility of the tag icon and the leave label.
        val s = { listOf(communityDescription, communityMembersCount).map { a.t(it) } + (a.v(communityCategories) as ViewGroup).childCount +
            listOf(tagIcon, leaveCommunityTextView).map { a.v(it).visibility } }
        val m = "Public · 1 member"
        until { s() == listOf("", m, 0, GONE, GONE) && a.t(communityName) == "Chess" }
        // Rewriting the stored k2 with a description, two categories and ADMIN status updates the
        // open screen.
        io { communityDao().run { insert(findByIdAndType("k2", CommunityLocalType.ALL)!!.copy(description = "Go", categories = listOf("a", "b").map(::Category), membershipStatus = MembershipStatus.ADMIN)) } }
        until { s() == listOf("Go", m, 2, VISIBLE, VISIBLE) }
        // PENDING hides the leave label but keeps the tag icon.
        io { communityDao().updateMembership("k2", MembershipStatus.PENDING) }
        until { s() == listOf("Go", m, 2, VISIBLE, GONE) }
        a.onBackPressed(); tap(a, "Runners"); tap(a, "Leave")
        until { a.t(communityMembersCount) == m }
    }

    /** Search screen (kinds 12-15): the feed and results page on, category chips, pages or communities. */
    @Test fun search() {
        me(); repeat(33) { state.pages["x$it"] = PageResponse("x$it", "x$it") }
        tap(a, "Search")
        val l = a.supportFragmentManager.fragments.last().view as ViewGroup
        val res = l.getChildAt(3) as RecyclerView
        // The first page holds at least 30; scrolling to 29 loads the rest, 36 in all.
        until { res.adapter!!.itemCount >= 30 }; res.scrollToPosition(29); until { res.adapter!!.itemCount == 36 }
        fun rows(vararg r: String) = until { (res.adapter as SearchAdapter).currentList?.map { (it as SearchResult?)?.title } == r.toList() }
        fun find(t: String, vararg r: String) { (l.getChildAt(0) as TextView).text = t; rows(*r) }
        find("ne", "Company News ✓", "Engineering ✓")
        tap(a, "tech"); rows("Engineering ✓")
        tap(a, "NA"); rows()
        tap(a, "ALL"); rows("Company News ✓", "Engineering ✓")
        // x2 matches itself and x20..x29, eleven titles.
        find("x2", "x2", *Array(10) { "x2$it" })
        // NA and tech together match nothing.
        tap(a, "NA"); tap(a, "tech"); rows()
        tap(a, "Communities"); find("che", "Chess")
        tap(a, "Chess"); until { a.t(home_fragment_toolbar_title) == "Chess" }
    }

    /** A community's files (kind 18) and apps (0). */
    @Test fun files() {
        me(); tap(a, "Communities"); tap(a, "Runners"); tap(a, "Route map")
        // File links point at the server's host and port over https.
        assertEquals("https://${server.hostName}:${server.port}/files/k1/f1", shadowOf(a).nextStartedActivity.dataString)
        tap(a, "Apps"); tap(a, "Races")
        // After the action button and going back, Races is listed exactly once.
        a.v(floatActionButton).performClick(); until { true }; a.onBackPressed(); until { a.find("Races").size == 1 }
    }

    /** Error dialog (kind 1). */
    @Test fun alerts() {
        // A handled exception shows a dialog with its message.
        home(); get<ErrorHandler>().handle(Exception("boom")); until { true }
        assertEquals("boom", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    /** Home toolbar (kind 24); websocket events (25): TimelineTest.reported. */
    @Test fun homeToolbar() {
        // Preset values that the test then expects navigation to overwrite: lift target 0 and
        // avatar visible.
        val bar = (a.v(home_activity_app_bar_layout) as AppBarLayout).apply { liftOnScrollTargetViewId = 0 }
        a.v(home_fragment_toolbar_avatar).visibility = VISIBLE
        tap(a, "Communities")
        assertEquals(listOf("Communities", GONE, menuNavigationScrollView), listOf(a.t(home_fragment_toolbar_title), a.v(home_fragment_toolbar_avatar).visibility, bar.liftOnScrollTargetViewId))
    }
}
