/*
 * Application entry point that starts Koin once, at process start. It registers the app context
 * and every module the screens inject from, and it must run before any component resolves a
 * dependency.
 */
package app

import android.app.Application
import app.channel.channelScreensModule
import app.channel.handlers.channelModule
import app.db.databaseModule
import app.home.homeModule
import app.wiki.WikiAppModule
import auth.authModule
import com.coyoapp.messenger.android.io.api.networkModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@App)
            modules(databaseModule, networkModule, authModule, channelModule, channelScreensModule, homeModule, WikiAppModule.module)
        }
    }
}
