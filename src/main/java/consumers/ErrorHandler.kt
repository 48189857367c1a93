package consumers

import app.channel.handlers.ChannelViewModel
import app.entity.Message
import io.reactivex.functions.Consumer
import reporting.ErrorReporter

/** Consumer of the unread lookup: with a view model it shows the unread message, with a reporter it reports the error. */
class ErrorHandler private constructor(private val target: Any) : Consumer<Any> {
    constructor(viewModel: ChannelViewModel) : this(viewModel as Any)
    constructor(reporter: ErrorReporter) : this(reporter as Any)

    override fun accept(value: Any) {
        if (target is ChannelViewModel) target.showUnread(value as Message)
        else (target as ErrorReporter).report(value as Throwable)
    }
}
