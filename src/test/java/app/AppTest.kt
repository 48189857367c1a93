package app

import app.db.AppDatabase
import app.prefs.SharedPrefsStorage
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import standin.StandInServer
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The app as it starts (its Application's Koin graph) and database, pointed at the stand-in server on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : KoinComponent {
    val state = StandInServer()
    val server = MockWebServer().apply { dispatcher = state }
    val db: AppDatabase get() = get()

    @Before fun startServer() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        get<SharedPrefsStorage>().serverUrl = server.url("/").toString()
    }

    @After fun stop() {
        stopKoin()
        server.shutdown()
    }

    /** Runs [f] on the app's database off the main thread, where the app's own calls run. */
    fun <T> io(f: suspend AppDatabase.() -> T) = runBlocking(Dispatchers.IO) { db.f() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
