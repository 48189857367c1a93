/*
 * Runs one UI update on a voice message's views, chosen by action: 0 shows the paused state at the
 * current position, 1 the playing state, 2 resets the progress bar, and any other value the
 * stopped state at full length.
 */
package app.channel.handlers;

import android.view.View;

import app.chat.message.TimeFormatUtils;
import kotlin.jvm.internal.Intrinsics;

import com.coyoapp.messenger.android.feature.channel.VoiceMessageViewHolder;

public final class VoicePlaybackTask implements Runnable {
	public final VoiceMessageViewHolder holder;
	public final int action;

	/**
	 * The holder is stored the same way for every action value.
	 */
	public VoicePlaybackTask(VoiceMessageViewHolder holder, int action) {
		this.action = action;
		if (action != 1)
			if (action != 2) {
				this.holder = holder;
			} else {
				this.holder = holder;
			}
		else
			this.holder = holder;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				Intrinsics.checkNotNullParameter(holder, "this$0");
				holder.messageView.getAudioProgress().setProgress(holder.messageView.getMediaPlayer().getCurrentPosition());
				// Shows the time left in milliseconds, e.g. duration 60000 and position 15000 give
				// formatDuration(45000).
				holder.messageView.getMessageData().setText(TimeFormatUtils.formatDuration(holder.messageView.getMediaPlayer().getDuration() - holder.messageView.getMediaPlayer().getCurrentPosition()));
				holder.messageView.getPauseButton().setVisibility(View.GONE);
				holder.messageView.getPlayButton().setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.messageView.getPlayButton().setVisibility(View.GONE);
				holder.messageView.getPauseButton().setVisibility(View.VISIBLE);
				break;
			case 2:
				this.holder.messageView.getAudioProgress().setProgress(0);
				break;
			default:
				// Shows the full duration, zero progress and the play button.
				holder.messageView.getMessageData().setText(TimeFormatUtils.formatDuration(holder.messageView.getMediaPlayer().getDuration()));
				holder.messageView.getPlayButton().setVisibility(View.VISIBLE);
				holder.messageView.getPauseButton().setVisibility(View.GONE);
				holder.messageView.getAudioProgress().setProgress(0);
		}
	}
}
