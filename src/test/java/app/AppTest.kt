package app

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.db.AppDatabase
import app.prefs.SharedPrefsStorage
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import standin.StandInServer
import java.net.InetAddress

/** The app as it starts (its Application's Koin graph) on an in-memory database, pointed at the stand-in server on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest : KoinComponent {
    val state = StandInServer()
    val server = MockWebServer().apply { dispatcher = state }
    val db: AppDatabase get() = get()

    @Before fun startServer() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        loadKoinModules(module {
            single { Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).allowMainThreadQueries().build() }
        })
        get<SharedPrefsStorage>().serverUrl = server.url("/").toString()
    }

    @After fun stop() {
        stopKoin()
        server.shutdown()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
