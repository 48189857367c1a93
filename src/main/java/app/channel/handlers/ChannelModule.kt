/*
 * Koin module of shared channel services and channel view models. Singletons cover error
 * reporting, file transfer into the app cache directory, the message repository, read markers, and
 * channel and contact sync. ChannelViewModel and MessageInputViewModel take the channel id, and
 * OverviewViewModel an item id, as injection parameters; the rest need none.
 */
package app.channel.handlers

import channels.ChannelsViewModel
import com.coyoapp.messenger.android.feature.onboard.weblogin.WebLoginViewModel
import app.transfer.FileTransfer
import org.koin.android.ext.koin.androidContext
import contacts.ContactsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import overview.OverviewViewModel
import reporting.ErrorReporter
import repository.MessageRepository
import sync.ChannelSync
import sync.ContactSync
import terms.TermsViewModel
import users.UserListViewModel

val channelModule = module {
    single { ErrorReporter() }
    // androidContext() works here only because App registers the application context before the
    // modules load.
    single { FileTransfer(get(), androidContext().cacheDir) }
    single { MessageRepository(get(), get(), get()) }
    single { ChannelReadSender(get()) }
    single { ChannelSync(get(), get(), get(), get(), get()) }
    single { ContactSync(get(), get(), get()) }
    viewModel { (channelId: String) -> ChannelViewModel(channelId, get(), get(), get(), get()) }
    viewModel { (channelId: String) -> MessageInputViewModel(channelId, get(), get(), get()) }
    viewModel { (itemId: String) -> OverviewViewModel(itemId, get(), get()) }
    viewModel { ChannelsViewModel(get(), get(), get()) }
    viewModel { ContactsViewModel(get()) }
    viewModel { UserListViewModel(get(), get()) }
    viewModel { TermsViewModel(get()) }
    viewModel { WebLoginViewModel(get(), get()) }
}
