/*
 * Observes ChannelViewModel live data in one of two modes chosen by type. Type 0 reacts to a new
 * message list by scheduling an UnreadScrollTask on the message list view. Any other type reads
 * the channel's read state for the current user, resolves it through UnreadCountLoader and a kind
 * 2 ChannelActionFunction to a stored message, and hands the first result to ErrorHandler on the
 * main scheduler.
 */
package app.channel.handlers;

import androidx.lifecycle.Observer;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import app.chat.message.TimeFormatUtils;
import consumers.ErrorHandler;
import kotlin.jvm.internal.Intrinsics;
import paging.MessageList;
import repository.MessageRepository;
import unread.UnreadCountLoader;

import com.coyoapp.messenger.android.feature.channel.ScrollBehavior;

public final class ChannelObserver implements Observer {
	public final ChannelViewModel viewModel;
	public final int type;

	public ChannelObserver(ChannelViewModel viewModel, int type) {
		this.type = type;
		this.viewModel = viewModel;
	}

	@Override
	public final void onChanged(Object value) {
		switch (type) {
			case 0:
				MessageList messages = (MessageList) value;
				Intrinsics.checkNotNullParameter(viewModel, "this$0");
				// Only a non-empty list in scroll-to-last mode schedules the scroll; a null or
				// empty list does nothing.
				if (messages != null && messages.size() > 0 && viewModel.scrollMode == ScrollBehavior.SCROLL_TO_LAST_MESSAGE) {
					// The delay is a quarter of the list's animation duration, e.g. 300 ms gives
					// 75 ms.
					long delay = TimeFormatUtils.getAnimationDuration(viewModel.fragment.getBinding().getMessageList()) / 4;
					TimeFormatUtils.postDelayed(viewModel.fragment.getBinding().getMessageList(), delay, new UnreadScrollTask(messages, viewModel));
				}
				break;
			default:
				Intrinsics.checkNotNullParameter(viewModel, "this$0");
				MessageRepository messageRepository = viewModel.messageRepository;
				String channelId = viewModel.channelId;
				String me = viewModel.userPrefsStorage.getUserId();
				messageRepository.getClass();
				Intrinsics.checkNotNullParameter(channelId, "channelId");
				Intrinsics.checkNotNullParameter(me, "me");
				Intrinsics.checkNotNullParameter(channelId, "channelId");
				Intrinsics.checkNotNullParameter(me, "contactId");
				// Reads the read state once rather than following its later changes.
				Observable unreadObservable = messageRepository.channelReadDao.observeChannelRead(channelId, me).take(1)
						.flatMap(new UnreadCountLoader(messageRepository, channelId, me), false, Integer.MAX_VALUE);
				Intrinsics.checkNotNullExpressionValue(unreadObservable, "loadUnreadCount(channelI\u2026    }\n          }\n      }");
				// Each id from the loader becomes a message lookup; only the first result is kept
				// and delivered on the main scheduler.
				Observable unreadCountObservable = unreadObservable.flatMap(new ChannelActionFunction(viewModel), false, Integer.MAX_VALUE)
						.take(1)
						.observeOn(viewModel.mainScheduler);
				ErrorHandler unreadCountHandler = new ErrorHandler(viewModel);
				// One lookup per view, disposed with it.
				viewModel.fragment.unreadLookup = unreadCountObservable.subscribe(unreadCountHandler, new ErrorHandler(viewModel.errorReporter), Functions.EMPTY_ACTION, Functions.emptyConsumer());
		}
	}
}
