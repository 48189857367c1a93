/*
 * Koin definitions for channel screens: one shared AvatarLoader and the view models.
 * ChannelMembersHandler needs its channel id passed as an injection parameter.
 */
package app.channel

import app.avatar.AvatarLoader
import app.channel.handlers.ChannelMembersHandler
import app.channelcreation.CreateChannelViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val channelScreensModule = module {
    single { AvatarLoader(get(), get()) }
    viewModel { (channelId: String) -> ChannelMembersHandler(get(), get(), get(), get(), get(), get(), channelId) }
    viewModel { CreateChannelViewModel(get(), get(), get(), get(), get(), get()) }
}
