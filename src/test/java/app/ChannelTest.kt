/*
 * Exercises the channel screen for channel "ch1" as user "u1": scrolling and unread handling, the
 * composer and drafts, each kind of message row, the info screens and channel creation. Each
 * open() builds a fresh ChannelActivity fed by both the server state and the local database, which
 * some tests seed through io(). Timing is driven by hand: later() moves the main looper's clock,
 * and the shadowed MediaPlayer reports a 60000 ms track that takes 500 ms to prepare, so the
 * asserted playback texts follow from those numbers.
 */
package app

import android.view.ViewGroup
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.channel.handlers.*
import app.channelcreation.CreateChannelFragment
import app.channelinfo.ChannelInfoFragment
import app.entity.*
import app.groupdetails.GroupDetailsFragment
import app.media.MediaFragment
import app.prefs.SharedPrefsStorage
import app.transfer.FileTransfer
import app.chat.message.FileMessageView
import com.coyoapp.messenger.android.feature.channel.*
import com.coyoapp.messenger.android.feature.channel.media.ChannelAttachmentsActivity
import com.coyoapp.wwinside.engage.android.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.koin.core.component.get
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit.MILLISECONDS

class ChannelTest : AppTest() {

  @Before fun me() = get<SharedPrefsStorage>().run { state.assumedUser = "u1"; userId = "u1"; ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 500) } }
  @After fun rx() = RxJavaPlugins.reset()
  /**
   * Advances the main looper's clock by ms and runs whatever falls due.
   */
  fun later(ms: Long) = ShadowLooper.idleMainLooper(ms, MILLISECONDS)
  /**
   * The id doubles as the text; sender u2 makes the message someone else's.
   */
  fun msg(id: String, t: Long, type: String? = null, url: String? = null) = Message(id, "ch1", "u2", id, created = t, type = type, url = url)
  fun open() = buildActivity(ChannelActivity::class.java, ChannelActivity.intent(getApplication(), "ch1")).setup().get()
  val ChannelActivity.ui get() = (supportFragmentManager.fragments[0] as ChannelFragment).binding
  val ChannelActivity.list get() = ui.messageList
  fun ChannelActivity.row(i: Int) = list.findViewHolderForAdapterPosition(i)
  fun <F : Fragment> ChannelActivity.screen(f: F) = f.also { show(it); idle() }

  /** Follow the newest message; once refreshed, open at the first unread message, counted and marked read. */
  @Test fun unread() {
    state.messages.clear()
    // Forty messages from u1 itself, n1..n40, created at 3001..3040.
    state.messages += (1..40).map { msg("n$it", 3000L + it).copy(sender = "u1") }
    // A 4000 ms move animation makes the scroll to the newest message observable over time.
    val a = synchronized(state) { open().also { it.list.itemAnimator!!.moveDuration = 4000 } }
    until { a.row(0) != null }
    // Row 39, the newest, is not yet bound 900 ms in but is by 1000 ms.
    later(900)
    assertNull(a.row(39))
    later(100)
    assertNotNull(a.row(39))
    assertTrue(server.takeRequest().path!!.endsWith("=u1"))
    // Two messages from u2 around one from u1.
    state.messages += listOf(msg("o1", 3041), msg("n41", 3042).copy(sender = "u1"), msg("o2", 3043))
    val b = open()
    // Reopening marks o2, the newest, as read; row 40 is o1, the first unread, and carries the
    // 64-pixel header decoration.
    until { state.channelReads["ch1/u1"] == ChannelReadRequest("o2", 3043) && b.row(40)?.run { b.list.layoutManager!!.getTopDecorationHeight(itemView) } == 64 }
    // Two unread, o1 and o2, since n41 is u1's own.
    assertEquals(2, (b.list.getItemDecorationAt(0) as UnreadHeaderDecoration).unreadCount)
    state.messages += msg("o3", 3044)
    val c = open()
    // A third open moves the read marker to o3 and binds its row, index 43.
    until { state.channelReads["ch1/u1"]?.messageId == "o3" && c.row(43) != null }
  }

  /** Type a message; drafts. */
  @Test fun composer() {
    // Draft saving is timed on the computation scheduler, so this TestScheduler decides exactly
    // when it fires.
    val clock = TestScheduler().also { c -> RxJavaPlugins.setComputationSchedulerHandler { c } }
    state.messages.clear()
    io { draftDao().insert(Draft("ch1", "Draft")) }
    val b = open().ui
    until { b.messageInput.text.toString() == "Draft" }
    b.messageInput.setText("New")
    fun saved() = runBlocking { db.draftDao().findDraft("ch1")!!.message }
    // At 99 ms the old draft remains; the save lands at 100 ms.
    clock.advanceTimeBy(99, MILLISECONDS)
    assertEquals("Draft", saved())
    // The last 1 ms step runs inside io() so the save it triggers runs off the main thread.
    io { clock.advanceTimeBy(1, MILLISECONDS) }
    assertEquals("New", saved())
    fun send(text: String): Long {
      b.messageInput.setText(text)
      b.sendButton.performClick()
      until { state.messages.lastOrNull()?.text == text }
      // Returns the created time stored locally for the message just sent.
      return db.messageDao().getMessage("ch1", state.messages.last().id).blockingGet().created
    }
    send("Hi")
    // A local message far in the future: the next send is stamped one past it, 9_000_000_000_001,
    // so it still sorts last.
    io { messageDao().insert(msg("m9", 9_000_000_000_000)) }
    assertEquals(9_000_000_000_001, send("Yo"))
  }

  /** Message rows; the composer's link preview. */
  @Test fun rows() {
    val urls = listOf("web/files/v1", "web/files/f1", "web/files/i1", "https://example.org/a", "https://youtu.be/x")
    state.messages += listOf(msg("l1", 3003).copy(text = "See " + urls[3]), msg("y1", 3004).copy(text = urls[4]))
    val a = open()
    until { a.row(6) != null }
    val h = a.row(0) as VoiceMessageViewHolder
    val v = h.messageView
    fun shows() = v.run { "${playButton.isEnabled} ${playButton.isShown} ${pauseButton.isShown} ${messageData.text} ${audioProgress.progress}" }
    // The play button stays off until the 500 ms preparation ends; then it shows 1:00 left and no
    // progress.
    assertFalse(v.playButton.isEnabled)
    later(500)
    assertEquals("true true false 1:00 0", shows())
    v.playButton.performClick()
    later(15000)
    assertEquals("true false true 1:00 0", shows())
    v.pauseButton.performClick()
    idle()
    val p = v.mediaPlayer.currentPosition
    // After pausing at position p the label shows whole seconds left: if p were 15000, (60000 -
    // 15000) / 1000 = 45 gives "0:45".
    assertEquals("true true false 0:${(60000 - p) / 1000} $p", shows())
    // Running this task directly resets the progress bar to 0 while the label keeps the remaining
    // time.
    VoicePlaybackTask(h, 2).run()
    assertEquals("true true false 0:${(60000 - p) / 1000} 0", shows())
    val f = a.row(1)!!.itemView as FileMessageView
    get<FileTransfer>().run {
      // Row 1's file f1 downloads to 100; a missing file ends FAILED, and marking f1 FAILED dims
      // its row to half alpha.
      until { status("f1").value == FileTransfer.Status.DONE }
      assertEquals(100, f.transferProgress.progress)
      download("x", "web/files/none")
      until { status("x").value == FileTransfer.Status.FAILED }
      update("f1", FileTransfer.Status.FAILED)
    }
    idle()
    assertEquals(0.5f, f.alpha)
    until { (a.row(2)!!.itemView as ImageView).drawable != null }
    // Rows 1, 2, 5 and 6 open urls[1] to urls[4]; a row that is a ViewGroup is clicked through its
    // first child.
    assertEquals(urls.drop(1).map { server.url(it).toString() }, listOf(1, 2, 5, 6).map {
      a.row(it)!!.itemView.let { v -> (v as? ViewGroup)?.getChildAt(0) ?: v }.performClick()
      shadowOf(a).nextStartedActivity?.dataString
    })
    val b = a.ui
    b.messageInput.setText("Look " + urls[3])
    // Typing a link shows the preview; once it has been clicked, more typing doesn't bring it
    // back.
    assertTrue(b.linkPreview.isShown)
    b.linkPreview.performClick()
    b.messageInput.append(" ok")
    assertFalse(b.linkPreview.isShown)
  }

  /** Unread divider, channel info, attachments, media, members, leaving. */
  @Test fun infoScreens() {
    home("Channels", "Bo Other")
    // A file message plus a read marker for u1 leave exactly one unread message.
    io { messageDao().insert(msg("f2", 2, "file", "u")) }
    io { channelReadDao().insert(ChannelRead("ch1", "u1", 500)) }
    val a = open()
    until { (a.list.getItemDecorationAt(0) as UnreadHeaderDecoration).unreadCount == 1 }
    val info = a.screen(ChannelInfoFragment()).requireView() as ViewGroup
    // Info rows are found by position: child 3 copies the link, child 1 opens the attachments
    // screen.
    info.getChildAt(3).performClick()
    assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
    info.getChildAt(1).performClick()
    val at = buildActivity(ChannelAttachmentsActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
    until { at.attachmentsAdapter().itemCount == 2 }
    assertEquals("Bo Other", at.findViewById<TextView>(R.id.toolbarTitle).text.toString())
    val m = a.screen(MediaFragment())
    until { m.binding().recyclerView.adapter?.itemCount == 2 }
    m.binding().recyclerView.getChildAt(0).performClick()
    assertEquals(server.url("web/files/i1").toString(), shadowOf(a).nextStartedActivity.dataString)
    val g = a.screen(GroupDetailsFragment())
    val list = g.requireView().findViewById<RecyclerView>(R.id.recyclerView)
    until { list.getChildAt(0)?.findViewById<TextView>(R.id.avatar_view_initials_text)?.text == "BO" }
    g.requireView().findViewById<TextView>(R.id.leaveButton).performClick()
    assertTrue(g.progressDialog().isShowing)
    // Leaving shows progress until the server drops u1, then closes the channel.
    until { a.isFinishing && !g.progressDialog().isShowing }
    assertEquals(setOf("u2"), state.channelMembers["ch1"])
  }

  /** Create a channel from picked contacts. */
  @Test fun create() {
    val home = home()
    val f = CreateChannelFragment().also { home.open("", it); idle() }
    val v = f.selectionView()
    val picks = f.viewModel().inputState
    val hint = v.nothingSelectedHintView
    // An unknown id "zz" makes creation fail: progress hides, the selection clears, the hint
    // returns and nothing opens.
    picks.toggle("zz")
    v.selectionBar.performClick()
    assertTrue(f.progressDialog().isShowing)
    until { hint.isShown && picks.value!!.isEmpty() && !f.progressDialog().isShowing }
    assertNull(shadowOf(home).nextStartedActivity)
    picks.toggle("u2")
    until { v.selectedContactsList().isShown && !hint.isShown }
    v.selectionBar.performClick()
    until { !f.progressDialog().isShowing }
    val id = shadowOf(home).nextStartedActivity.getStringExtra(ChannelActivity.EXTRA_CHANNEL_ID)
    // The new channel holds the picked contact and the current user.
    assertEquals(setOf("u2", "u1"), state.channelMembers[id])
  }
}
