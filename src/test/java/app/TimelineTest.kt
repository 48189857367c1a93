/*
 * Tests the timeline against the server state, first through the interactor's loads and
 * subscription toggling, then through a TimelineFragment on a home screen. The fragment tests
 * cover taps, the actions sheet, reports over the websocket, refresh and posting. screen()
 * rewrites the state so that u1 authors or receives the items and has seen all three, and the row
 * helpers read child 0 as the header and child 1 as the text.
 */
package app

import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.errors.ErrorHandler
import app.home.HomeActivity
import app.pages.TimelineInteractor
import app.timeline.TimelineFragment
import com.coyoapp.messenger.android.views.TimelineHeaderView
import com.coyoapp.messenger.android.io.persistence.data.*
import com.coyoapp.wwinside.engage.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.koin.core.component.get
import org.robolectric.Shadows.shadowOf

class TimelineTest : AppTest() {
    val ti get() = get<TimelineInteractor>()
    /**
     * Stored items are keyed by user and item id, as in u1:t1; gives null when no such row exists.
     */
    fun item(id: String) = runBlocking { db.likeableTimelineDao().findDetails("u1:$id") }?.item
    @Before fun user() = me()

    /** Load a timeline. */
    @Test fun timeline() = runBlocking {
        assertEquals(3, ti.getTimeline("u1", timelineType = "personal")!!.body()!!.content.size)
        assertEquals("1 1 null", item("t1")!!.run { "${likes!!.count} $comments ${data!!.article}" })
        assertEquals("1 1 false", item("t3")!!.run { "${likes!!.count} $comments ${data!!.article!!.subscriptionInfo!!.subscribed}" })
        // With the server down, the call yields null instead of throwing, and the error reaches
        // ErrorHandler after idle().
        server.shutdown()
        assertNull(ti.getTimeline("u1"))
        idle()
        assertNotNull(get<ErrorHandler>().messages.value)
    }

    /** Toggle a subscription. */
    @Test fun toggle() = runBlocking {
        // Pairs the stored item's flag with whether the server lists a u1 subscription targeting
        // t1, so both sides are checked together.
        fun on() = item("t1")!!.isSubscribed to state.subscriptions["u1"]!!.any { it.targetId == "t1" }
        ti.getTimelineItem("t1", "u1")
        ti.toggleSubscription(item("t1")!!)
        assertEquals(true to true, on())
        ti.toggleSubscription(item("t1")!!)
        assertEquals(false to false, on())
    }

    fun screen(): TimelineFragment {
        val s = state.items
        s["t1"] = s["t1"]!!.copy(targets = listOf("u1"))
        s["t2"] = s["t2"]!!.copy(authorId = "u1")
        s["t3"] = s["t3"]!!.copy(authorId = "u1", targets = listOf("u1"))
        state.articles["a1"] = state.articles["a1"]!!.copy(author = Author("u1"))
        state.seen["u1"] = mutableSetOf("t1", "t2", "t3")
        val a = home()
        val f = TimelineFragment()
        a.open("", f)
        until { rows(f).size == 3 }
        return f
    }
    fun rows(f: TimelineFragment) = f.view?.findViewById<RecyclerView>(R.id.recyclerView)!!.run { (0 until childCount).map { getChildAt(it) as ViewGroup } }
    fun text(r: ViewGroup) = (r.getChildAt(1) as TextView).text
    fun row(f: TimelineFragment, t: String): ViewGroup { until { rows(f).any { text(it) == t } }; return rows(f).first { text(it) == t } }
    /**
     * Clicks, then waits for a started activity whose data ends with end; the view's context must
     * be the HomeActivity.
     */
    fun opens(v: View, end: String) { v.performClick(); until { shadowOf(v.context as HomeActivity).nextStartedActivity?.dataString?.endsWith(end) == true } }

    /** Tap a post and a shared post (both loaded and read), images, gallery, article (none without an app). */
    @Test fun taps() {
        val f = screen()
        // The third row is t1; its text is set to News on the server, and row(f, "News") below
        // waits for that text to appear.
        state.items["t1"] = state.items["t1"]!!.run { copy(item = item.copy(data = item.data!!.copy(text = "News"))) }
        opens(rows(f)[2].getChildAt(1), "/timeline-items/t1")
        opens(row(f, "Hello Una").getChildAt(1), "/timeline-items/t2")
        // Opening t1 marks it read, while opening the shared post t2 marks a share read instead.
        assertEquals(setOf("t1") to setOf("t2"), state.read["u1"] to state.readShares["u1"])
        opens(row(f, "Hello Una").getChildAt(2), "/i/2")
        opens(row(f, "News").getChildAt(2), "/i/1")
        opens(row(f, "Getting started").getChildAt(1), "/apps/w1/articles/a1")
        state.items["t3"] = state.items["t3"]!!.run { copy(item = item.copy(data = TimelineData(article = item.data!!.article!!.copy(app = null)))) }
        // Removing t3 from seen and refreshing makes the app fetch its changed article, whose app
        // is now null.
        state.seen["u1"]!! -= "t3"; f.onRefresh()
        until { item("t3")!!.data!!.article!!.app == null && item("t3") in f.adapter!!.currentList!! }
        row(f, "Getting started").getChildAt(1).performClick(); idle()
        assertNull(shadowOf(f.requireActivity()).nextStartedActivity)
    }

    /** The header's actions sheet. */
    @Test fun actions() {
        val f = screen()
        until { rows(f).any { (it.getChildAt(0) as TimelineHeaderView).item.permissions?.delete == true } }
        // Labels are read once up front, and each row is looked up again by its label, since
        // deleting one shifts the others. Only the middle row's sheet has two entries, and
        // choosing the second deletes t2 on the server, which leaves 2 rows.
        assertEquals(listOf(1, 2, 1), rows(f).map { "${text(it)}" }.map {
            row(f, it).getChildAt(0).performClick()
            idle()
            val s = f.parentFragmentManager.findFragmentByTag("timeline_item_actions") as DialogFragment
            (s.dialog as AlertDialog).listView.run { if (count > 1) performItemClick(null, 1, 0); count }.also { s.dismiss(); idle() }
        })
        until { "t2" !in state.items && rows(f).size == 2 }
    }

    /** Items reported back to back both disappear. */
    @Test fun reported() {
        val f = screen()
        // Reports go out only to open sockets, so the test waits for the app's connection first.
        until { state.sockets.isNotEmpty() }
        state.report("t1")
        state.report("t2")
        until { rows(f).map(::text) == listOf("Getting started") }
    }

    /** Pull to refresh loads a new item; a written post shows, stored and subscribed. */
    @Test fun newAndPosted() {
        val f = screen()
        // t9 copies t2 with a new id and the text Bye.
        state.items["t9"] = state.items["t2"]!!.run { copy(item = item.copy("t9", data = TimelineData("Bye"))) }
        f.onRefresh()
        until { rows(f).any { text(it) == "Bye" } }
        (f.view as ViewGroup).run { (getChildAt(0) as EditText).setText("Hi"); getChildAt(1).performClick() }
        // The new post is expected as t100, stored with isSubscribed true and listed with the
        // label Hi.
        until { item("t100")?.isSubscribed == true && f.adapter!!.currentList!!.any { f.label(it!!) == "Hi" } }
    }
}
