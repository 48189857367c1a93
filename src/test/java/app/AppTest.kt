package app

import android.os.Looper
import app.db.AppDatabase
import app.prefs.SharedPrefsStorage
import kotlinx.coroutines.*
import org.junit.*
import org.junit.runner.RunWith
import org.koin.core.component.*
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The app as it starts (its Application's Koin graph) and database, pointed at the stand-in server on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : KoinComponent {
    val state = StandInServer()
    val server = state.start()
    val db: AppDatabase get() = get()

    @Before fun startServer() { get<SharedPrefsStorage>().serverUrl = server.url("/").toString() }

    @After fun stop() {
        stopKoin()
        server.shutdown()
    }

    /** Runs [f] on the app's database off the main thread, where the app's own calls run. */
    fun <T> io(f: suspend AppDatabase.() -> T) = runBlocking(Dispatchers.IO) { db.f() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
