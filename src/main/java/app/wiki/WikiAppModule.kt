package app.wiki

import app.detail.DetailComponent
import com.coyoapp.messenger.android.feature.apps.wikis.WikiAppActivity
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object WikiAppModule {

    val module: Module = module {
        scope<WikiAppActivity> { }

        // Definitions living as long as the wiki details screen
        scope<WikiDetailsFragment> {
            // factory hands out a new view model on each injection instead of sharing one across
            // the scope.
            factory { WikiDetailsViewModel(get()) }
            // The first lookup in a scope must pass the id via parametersOf; later lookups get
            // that cached value for the scope's life.
            scoped(named("wikiAppClickedWikiId")) { (wikiId: String) -> wikiId }
            scoped(named("wikiAppId")) { (wikiAppId: String) -> wikiAppId }
            scoped(named("senderId")) { (senderId: String) -> senderId }
            scoped { DetailComponent() }
        }

        factory { WikiAppRepository(get(), get(), get()) }
    }

}
