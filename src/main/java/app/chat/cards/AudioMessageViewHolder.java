/*
 * Renders one audio chat message in a RecyclerView row and drives its playback, download, upload
 * and retry states. bind picks colours by side and by whether the message has a comment. It then
 * shows the player, a downloading spinner, a download prompt or a failed state, based on the
 * message status and on whether the local file covers the attachment size. Playback position and
 * play state are shared through AudioPlayerUtil and PlaybackProgressRegistry, both keyed by the
 * string form of the resolved attachment, so a recycled holder picks up the stored position for
 * whichever message it shows. updateUploadProgress and updateAttachmentState refresh a holder that
 * is already bound; updateUploadProgress reads currentMessage directly, so bind must have run
 * first.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import app.color.AudioPlayerUtil;
import app.color.ColorUtils;
import app.color.DownloadManager;
import app.color.FileNameGenerator;
import app.color.PlaybackProgressRegistry;

import livechat.ui.view.FileSizeFormatter;
import livechat.ui.view.ViewStyler;

import app.resources2.AttrResources;
import app.resources2.DrawableResources;
import app.resources2.ViewResourceIds;

import app.attachments.AttachmentModels;

import style.AppStyle;


import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * ViewHolder for audio messages.
 * Shows playback controls, the comment layout when the message has a comment,
 * and the failed, downloading or uploading state of the attachment.
 */
public class AudioMessageViewHolder extends BaseMessageHolder {

	public LinearLayout contentContainer;
	public ImageView playPauseIcon, downloadIcon;
	public RelativeLayout playContainer, playerContainer, downloadContainer;
	public MobilistenTextView senderView;
	public SeekBar progressSeekBar;
	public CircularProgressIndicator loadingIndicator;
	public ConstraintLayout timestampLayout;
	public MobilistenTextView timeView;
	public TextView durationText;
	public AppCompatImageView errorIcon;
	/**
	 * The last message and chat passed to bind. The retry listener reads them when clicked, and
	 * the progress callback compares currentMessage against the message it was registered for.
	 */
	public Message currentMessage;
	public SalesIQChat currentChat;
	/**
	 * Built once in the constructor. The player state clears downloadContainer's click listener,
	 * so showErrorState installs this listener again whenever the failed state is shown.
	 */
	private View.OnClickListener retryClickListener;

	public AudioMessageViewHolder(View itemView, ConstraintLayout messageContainer, CardActionListener listener, Function1<Boolean, Unit> enableListener) {
		super(itemView, listener);
		setContentLayout(messageContainer);
		setTouchListener(enableListener);
		senderView = itemView.findViewById(ViewResourceIds.txt_audio_sender_name);
		contentContainer = itemView.findViewById(ViewResourceIds.ll_audio_content);
		playPauseIcon = itemView.findViewById(ViewResourceIds.img_play_pause);
		playContainer = itemView.findViewById(ViewResourceIds.rl_play);
		downloadContainer = itemView.findViewById(ViewResourceIds.rl_download);
		playerContainer = itemView.findViewById(ViewResourceIds.rl_player);
		loadingIndicator = itemView.findViewById(ViewResourceIds.pb_audio_download);
		downloadIcon = itemView.findViewById(ViewResourceIds.img_audio_download);
		progressSeekBar = itemView.findViewById(ViewResourceIds.audio_progress);
		durationText = itemView.findViewById(ViewResourceIds.text_duration);
		durationText.setTypeface(AppStyle.getPrimaryTypeface());
		timestampLayout = itemView.findViewById(ViewResourceIds.cl_text_time);
		timeView = itemView.findViewById(ViewResourceIds.txt_audio_time);
		timeView.setTypeface(AppStyle.getSecondaryTypeface());
		errorIcon = itemView.findViewById(ViewResourceIds.img_audio_error);
		// The lambda reads currentChat and currentMessage at click time rather than capturing them
		// here, so it retries whatever message the holder is bound to now. On success it rebinds
		// with the message returned by the retry.
		retryClickListener = v -> handleRetryClick(currentChat, currentMessage, downloadIcon, listener, (success, msg) -> {
			if (success) {
				bind(currentChat, msg);
			}
			return Unit.INSTANCE;
		});
		downloadContainer.setOnClickListener(retryClickListener);
	}

	/**
	 * Static wrappers around formatDuration and durationText, called from the anonymous seek
	 * listener created in bind.
	 */
	public static String formatDurationText(String duration) {
		return formatDuration(duration);
	}

	public static TextView getDurationView(AudioMessageViewHolder holder) {
		return holder.durationText;
	}

	/**
	 * Callers pass isLeftMessage() as isOwner, so true selects the left-side attribute keys and
	 * false the right-side ones. Each side has a separate key for messages with a comment.
	 */
	public static int getTintKey(boolean isOwner, boolean hasComment) {
		if (isOwner) {
			return hasComment ? AttrResources.leftCommentAudioIconColor : AttrResources.leftAudioIconColor;
		}
		return hasComment ? AttrResources.rightCommentAudioIconColor : AttrResources.rightAudioIconColor;
	}

	/**
	 * Formats a duration given in milliseconds as minutes and two-digit seconds.
	 */
	public static String formatDuration(String duration) {
		// The input is parsed as milliseconds and truncated to whole seconds. For example, "75000"
		// gives 75 s, which is 1 minute and 15 seconds, so "1:15"; "65000" gives "1:05" because
		// seconds under 10 get a leading zero. Null returns null, and a non-numeric string throws
		// NumberFormatException.
		if (duration != null) {
			long totalSeconds = Long.parseLong(duration) / 1000L;
			long minutes = totalSeconds / 60L;
			long seconds = totalSeconds % 60L;
			return minutes + ":" + (seconds < 10L ? "0" : "") + seconds;
		}
		return null;
	}

	/**
	 * Entry point for rendering an audio message. Chooses states based on attachment download status.
	 */
	@Override
	public void bind(SalesIQChat chat, Message message) {
		super.bind(chat, message);
		currentMessage = message;
		currentChat = chat;
		// A message without an attachment updates nothing beyond super.bind.
		if (message.getAttachment() != null) {
			if (isLeftMessage()) {
				getStatusView().setVisibility(View.GONE);
			} else {
				getStatusView().setVisibility(View.VISIBLE);
				updateStatus(message);
			}
			// Holders are recycled, so the seek bar is reset before a state is chosen; a stored
			// position for this key is restored later if the player is shown.
			progressSeekBar.setProgress(0);
			// The string form of the resolved attachment is the shared key for AudioPlayerUtil and
			// PlaybackProgressRegistry throughout this bind.
			AttachmentModels.Attachment attachmentKey = resolveAttachment(chat, message.getAttachment());
			String key = attachmentKey != null ? attachmentKey.toString() : "";
			String time = message.getFormattedClientTime();
			// With a comment, the separate timestamp row is hidden, the content gets padding on
			// all four sides and a comment background, and the comment attribute colours are used.
			if (message.getHasComment()) {
				timestampLayout.setVisibility(View.GONE);
				contentContainer.setPadding(getContentPadding(), getContentPadding(), getContentPadding(), getContentPadding());
				bindComment(message);
				if (isLeftMessage()) {
					loadingIndicator.setIndicatorColor(ColorUtils.getAttrColor(getContext(), AttrResources.leftCommentAudioIconColor));
					downloadIcon.setColorFilter(ColorUtils.getAttrColor(getContext(), AttrResources.leftCommentAudioIconColor));
					progressSeekBar.getProgressDrawable().setColorFilter(ColorUtils.getAttrColor(getContext(), AttrResources.leftCommentSeekProgressColor), PorterDuff.Mode.SRC_IN);
					playContainer.setBackground(ColorUtils.createShapeDrawable(1, ColorUtils.getAttrColor(getContext(), AttrResources.leftCommentPlayBackgroundColor)));
					getCommentView().setTextColor(ColorUtils.getAttrColor(getContext(), android.R.attr.textColorPrimary));
					durationText.setTextColor(ColorUtils.getAttrColor(getContext(), AttrResources.leftCommentDurationColor));
					progressSeekBar.getThumb().setTint(ColorUtils.getAttrColor(getContext(), AttrResources.leftCommentSeekThumbColor));
				} else {
					loadingIndicator.setIndicatorColor(ColorUtils.getAttrColor(getContext(), AttrResources.rightCommentAudioIconColor));
					downloadIcon.setColorFilter(ColorUtils.getAttrColor(getContext(), AttrResources.rightCommentAudioIconColor));
					progressSeekBar.getProgressDrawable().setColorFilter(ColorUtils.getAttrColor(getContext(), AttrResources.rightCommentSeekProgressColor), PorterDuff.Mode.SRC_IN);
					playContainer.setBackground(ColorUtils.createShapeDrawable(1, ColorUtils.getAttrColor(getContext(), AttrResources.rightCommentPlayBackgroundColor)));
					getCommentView().setTextColor(ColorUtils.getAttrColor(getContext(), AttrResources.rightCommentTextColor));
					durationText.setTextColor(ColorUtils.getAttrColor(getContext(), AttrResources.rightCommentDurationColor));
					progressSeekBar.getThumb().setTint(ColorUtils.getAttrColor(getContext(), AttrResources.rightCommentSeekThumbColor));
				}
				if (isLeftMessage()) {
					getStatusView().setVisibility(View.GONE);
				} else {
					getStatusView().setVisibility(View.VISIBLE);
					updateStatus(message);
				}
				ViewStyler.applyBackground(contentContainer, null, getContentPadding(), ColorUtils.getAttrColor(getContext(), AttrResources.commentBackgroundColor));
			} else {
				// Without a comment, any comment background and styling left from an earlier bind
				// are cleared. Bottom padding is zero so the timestamp row sits directly below the
				// content.
				contentContainer.setBackground(null);
				timestampLayout.setVisibility(View.VISIBLE);
				ViewStyler.resetStyle(getContentLayout());
				ViewStyler.resetStyle(getStatusView());
				contentContainer.setPadding(getContentPadding(), getContentPadding(), getContentPadding(), 0);
				timeView.setText(time);
				if (isLeftMessage()) {
					loadingIndicator.setIndicatorColor(ColorUtils.getAttrColor(getContext(), AttrResources.leftAudioIconColor));
					downloadIcon.setColorFilter(ColorUtils.getAttrColor(getContext(), AttrResources.leftAudioIconColor));
					progressSeekBar.getProgressDrawable().setColorFilter(ColorUtils.getAttrColor(getContext(), AttrResources.leftSeekProgressColor), PorterDuff.Mode.SRC_IN);
					playContainer.setBackground(ColorUtils.createShapeDrawable(1, ColorUtils.getAttrColor(getContext(), AttrResources.leftPlayBackgroundColor)));
					timeView.setTextColor(ColorUtils.getAttrColor(getContext(), AttrResources.leftTimeColor));
					durationText.setTextColor(ColorUtils.getAttrColor(getContext(), AttrResources.leftDurationColor));
					progressSeekBar.getThumb().setTint(ColorUtils.getAttrColor(getContext(), AttrResources.leftSeekThumbColor));
				} else {
					loadingIndicator.setIndicatorColor(ColorUtils.getAttrColor(getContext(), AttrResources.rightAudioIconColor));
					downloadIcon.setColorFilter(ColorUtils.getAttrColor(getContext(), AttrResources.rightAudioIconColor));
					progressSeekBar.getProgressDrawable().setColorFilter(ColorUtils.getAttrColor(getContext(), AttrResources.rightSeekProgressColor), PorterDuff.Mode.SRC_IN);
					playContainer.setBackground(ColorUtils.createShapeDrawable(1, ColorUtils.getAttrColor(getContext(), AttrResources.rightPlayBackgroundColor)));
					timeView.setTextColor(ColorUtils.getAttrColor(getContext(), AttrResources.rightTimeColor));
					durationText.setTextColor(ColorUtils.getAttrColor(getContext(), AttrResources.rightDurationColor));
					progressSeekBar.getThumb().setTint(ColorUtils.getAttrColor(getContext(), AttrResources.rightSeekThumbColor));
				}
				errorIcon.setVisibility(View.GONE);
				if (!isLeftMessage()) {
					updateStatus(message);
				}
			}
			// An attachment counts as available for playback or download only once the message is
			// Sent or has been read. Any other status falls through to the failed or in-progress
			// branch at the end.
			boolean isDownloaded = false;
			if(message.getStatus()==Message.MessageStatus.Sent || Boolean.TRUE.equals(message.isRead())){
				isDownloaded=true;
			}
			// getExtras() is non-null whenever audioFile is non-null, which the size check below
			// relies on.
			File audioFile = (message.getExtras() != null && message.getExtras().getLocalFilePath() != null) ?
					new File(message.getExtras().getLocalFilePath()) : null;
			if(isDownloaded) {
				// The player appears only when the local file exists and is at least as large as
				// the attachment's reported size. A partial file falls through to the download
				// branch.
				if (audioFile != null && audioFile.exists() && message.getAttachment() != null && message.getExtras().getLocalFileSize() >= message.getAttachment().getSize()) {
					// Show player UI when file is available locally
					downloadContainer.setVisibility(View.GONE);
					playerContainer.setVisibility(View.VISIBLE);
					setSeekEnabled(true);
					// The play/pause drawable comes from whether the shared player is currently
					// playing this key.
					if (AudioPlayerUtil.isPlaying(key)) {
						playPauseIcon.setImageDrawable(getPlayIcon(isLeftMessage(), message.getHasComment()));
					} else {
						playPauseIcon.setImageDrawable(getPauseIcon(isLeftMessage(), message.getHasComment()));
					}
					// Seek bar positions go through formatDuration, which reads them as
					// milliseconds. With a max of 75000, a progress of 30000 shows "0:30".
					progressSeekBar.setMax(Integer.parseInt(LiveChatUtil.getString(message.getExtras().getMediaDuration())));
					// -1 from the registry means no stored position, so the full duration text is
					// shown instead.
					int atProgress = PlaybackProgressRegistry.getProgress(key);
					progressSeekBar.setProgress(0);
					if (atProgress > -1) {
						progressSeekBar.setProgress(atProgress);
						durationText.setText(formatDuration(atProgress + ""));
					} else {
						durationText.setText(message.getExtras().getMediaDurationText());
					}
					// One listener is registered per key. When the player reports progress, it
					// moves the seek bar and updates the duration text; a progress of -1 restores
					// the full duration text, and end selects the icon used for the stopped state.
					PlaybackProgressRegistry.setListener(key, (progress, end) -> {
						ChatActivity activityRef = (ChatActivity) itemView.getContext();
						// Skips the update when the activity is gone, the holder is detached, or
						// the holder has since been rebound to a different message object. This
						// keeps a recycled row from showing another message's progress.
						if (activityRef == null || !LiveChatUtil.isActivityLive(activityRef) || getBindingAdapterPosition() == RecyclerView.NO_POSITION || currentMessage != message) {
							return;
						}
						progressSeekBar.setProgress(progress);
						if (progress != -1) {
							durationText.setText(formatDuration(progress + ""));
						} else {
							durationText.setText(message.getExtras().getMediaDurationText());
						}
						if (end) {
							playPauseIcon.setImageDrawable(getPauseIcon(isLeftMessage(), message.getHasComment()));
						} else {
							playPauseIcon.setImageDrawable(getPlayIcon(isLeftMessage(), message.getHasComment()));
						}
					});
					progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Only drags by the user are handled, because the progress callback
							// also calls setProgress and would otherwise loop back into the
							// registry.
							if (fromUser) {
								PlaybackProgressRegistry.setProgress(key, progress);
								if (progress > -1) {
									getDurationView(AudioMessageViewHolder.this).setText(formatDurationText(progress + ""));
								} else {
									getDurationView(AudioMessageViewHolder.this).setText(message.getExtras().getMediaDurationText());
								}
								// The new position is stored in the registry either way. It is
								// passed to togglePlayback only while this key is playing; a
								// paused track picks the position up from the seek bar on the next
								// tap.
								if (AudioPlayerUtil.isPlaying(key)) {
									AudioPlayerUtil.togglePlayback(message.getId(), key, Uri.fromFile(audioFile), progress);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});
					// Removes the retry listener, so taps on the hidden download area do nothing
					// in the player state.
					downloadContainer.setOnClickListener(null);
					playContainer.setOnClickListener(v -> {
						// If another attachment is playing, its listener is told that playback
						// ended at its current position, and that position is stored again. This
						// resets the other row's icon before this one starts.
						String overrideKey = AudioPlayerUtil.getPlayingKey();
						if (overrideKey != null && !overrideKey.equals(key)) {
							PlaybackProgressRegistry.ProgressListener listenerAtProgress = PlaybackProgressRegistry.getListener(overrideKey);
							if (listenerAtProgress != null) {
								listenerAtProgress.onProgress(PlaybackProgressRegistry.getProgress(overrideKey), true);
								PlaybackProgressRegistry.setProgress(overrideKey, PlaybackProgressRegistry.getProgress(overrideKey));
							}
						}
						// While playing, -1 is passed as the position. Otherwise the current seek
						// bar position is passed, so playback resumes where the user left or
						// dragged it.
						if (AudioPlayerUtil.isPlaying(key)) {
							playPauseIcon.setImageDrawable(getPauseIcon(isLeftMessage(), message.getHasComment()));
							AudioPlayerUtil.togglePlayback(message.getId(), key, Uri.fromFile(audioFile), -1);
						} else {
							playPauseIcon.setImageDrawable(getPlayIcon(isLeftMessage(), message.getHasComment()));
							AudioPlayerUtil.togglePlayback(message.getId(), key, Uri.fromFile(audioFile), progressSeekBar.getProgress());
						}
					});
				} else {
					// Until the file is available locally, the duration field shows the attachment
					// size, and seeking is disabled.
					durationText.setText(FileSizeFormatter.format(message.getAttachment().getSize()));
					setSeekEnabled(false);
					// A download already in progress for this message shows the spinner as
					// indeterminate until updateUploadProgress supplies a percentage. The play
					// button's click listener is removed so the download cannot be started twice.
					if (DownloadManager.getInstance().isDownloading(message.getId())) {
						downloadContainer.setVisibility(View.VISIBLE);
						playerContainer.setVisibility(View.GONE);
						if (isLeftMessage()) {
							downloadIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableResources.ic_downloading, ColorUtils.getAttrColor(getContext(), AttrResources.leftAudioIconColor)));
						} else if (message.getHasComment()) {
							downloadIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableResources.ic_downloading, ColorUtils.getAttrColor(getContext(), AttrResources.commentIconColor)));
						} else {
							downloadIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableResources.ic_downloading, ColorUtils.getAttrColor(getContext(), AttrResources.rightAudioIconColor)));
						}
						loadingIndicator.setVisibility(View.VISIBLE);
						if (!loadingIndicator.isIndeterminate()) {
							loadingIndicator.setIndeterminate(true);
						}
						playContainer.setOnClickListener(null);
					} else {
						downloadContainer.setVisibility(View.GONE);
						playerContainer.setVisibility(View.VISIBLE);
						// No download yet: the play button shows a download drawable, and tapping
						// it starts the download.
						playPauseIcon.setImageDrawable(getDownloadDrawable(isLeftMessage(), message.getHasComment()));
						playContainer.setOnClickListener(v -> {
							DownloadManager.getInstance().download(message.getChatId(), message.getId(), attachmentKey,FileNameGenerator.INSTANCE.getFileName(message.getAttachment().getFileName(), LiveChatUtil.getLong(message.getId())), message.getAttachment().getSize());
							downloadContainer.setVisibility(View.VISIBLE);
							playerContainer.setVisibility(View.GONE);
							downloadIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableResources.ic_downloading, Color.WHITE));
							loadingIndicator.setVisibility(View.VISIBLE);
							// Rebinding after starting the download lets the isDownloading branch
							// above set the final colours and listeners.
							bind(chat, message);
						});
					}
				}
			}else {
				// Not yet sent or read: the media duration text is shown, and the row is either
				// failed or still in progress.
				durationText.setText(message.getExtras().getMediaDurationText());
				setSeekEnabled(false);
				if(Message.MessageStatus.isFailed(message.getStatus())){
					showErrorState();
				} else {
					showDownloadingState();
				}
			}
		}
	}

	/**
	 * Shows the failed drawable in the download area instead of the player and hides both the
	 * status view and errorIcon. Reinstalls the retry listener, which the player state may have
	 * cleared.
	 */
	private void showErrorState() {
		errorIcon.setVisibility(View.GONE);
		getStatusView().setVisibility(View.GONE);
		downloadContainer.setVisibility(View.VISIBLE);
		playerContainer.setVisibility(View.GONE);
		loadingIndicator.setVisibility(View.GONE);
		downloadIcon.setImageResource(DrawableResources.ic_failed);
		downloadContainer.setOnClickListener(retryClickListener);
	}

	/**
	 * Used for uploads and downloads that are still running. The spinner is switched back to
	 * indeterminate in case an earlier progress update made it determinate.
	 */
	public final void showDownloadingState() {
		downloadContainer.setVisibility(View.VISIBLE);
		playerContainer.setVisibility(View.GONE);
		loadingIndicator.setVisibility(View.VISIBLE);
		if (isLeftMessage()) {
			downloadIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableResources.ic_downloading, ColorUtils.getAttrColor(getContext(), AttrResources.leftAudioIconColor)));
		} else {
			downloadIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableResources.ic_downloading, ColorUtils.getAttrColor(getContext(), AttrResources.rightAudioIconColor)));
		}
		if (!loadingIndicator.isIndeterminate()) {
			loadingIndicator.setIndeterminate(true);
		}
	}

	/**
	 * Both icons are tinted with the key from getTintKey, so play and pause always share the
	 * colour of the current side and comment state.
	 */
	public final Drawable getPlayIcon(boolean isOwner, boolean hasComment) {
		return LiveChatUtil.changeDrawableColor(getContext(), DrawableResources.ic_play, ColorUtils.getAttrColor(getContext(), getTintKey(isOwner, hasComment)));
	}

	public final Drawable getPauseIcon(boolean isOwner, boolean hasComment) {
		return LiveChatUtil.changeDrawableColor(getContext(), DrawableResources.ic_pause, ColorUtils.getAttrColor(getContext(), getTintKey(isOwner, hasComment)));
	}

	/**
	 * Enables or disables user seeking for the SeekBar.
	 */
	public final void setSeekEnabled(boolean enabled) {
		if (enabled) {
			// Returning false leaves the SeekBar to handle the gesture itself. The constructor's
			// enable callback gets false on press and true on release or cancel.
			progressSeekBar.setOnTouchListener((v, event) -> {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
						getTouchListener().invoke(false);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						getTouchListener().invoke(true);
                    }
                }
                return false;
            });
		} else {
			// Consuming every touch event stops the user from dragging the bar, while setProgress
			// calls from code still work.
			progressSeekBar.setOnTouchListener((v, event) -> true);
		}
	}

	/**
	 * Updates the determinate progress while uploading or downloading.
	 */
	public void updateUploadProgress(String refId, int progress) {
		// Applies only while the bound message is uploading or its download is active, its id
		// equals refId, and the holder is attached. Updates for a message the holder no longer
		// shows are dropped.
		if ((currentMessage.getStatus() == Message.MessageStatus.Uploading || DownloadManager.getInstance().isDownloading(refId)) && currentMessage.getId().equals(refId) && getAdapterPosition() != RecyclerView.NO_POSITION) {
			// Negative progress is ignored. The first valid value switches the spinner from
			// indeterminate to determinate.
			if (progress > -1) {
				if (loadingIndicator.isIndeterminate()) {
					loadingIndicator.setIndeterminate(false);
				}
				loadingIndicator.setProgress(progress);
			}
		}
	}

	/**
	 * Refreshes the message status and shows the failed or in-progress state of the attachment.
	 */
	@Override
	public void updateAttachmentState(Message message, boolean isAddedToDB, ImageView errorIcon) {
		if (isMessageBound()) {
			// The errorIcon argument is not passed on. The holder's own errorIcon goes to super
			// only when the bound message has no comment; otherwise null is passed.
			super.updateAttachmentState(message, isAddedToDB, getMessage().getComment() == null ? this.errorIcon : null);
			// After super updates the status, the attachment area is set to failed or to
			// in-progress for uploads. Other statuses leave it unchanged until the next bind.
			if(Message.MessageStatus.isFailed(message.getStatus())){
				showErrorState();
			} else if (message.getStatus()== Message.MessageStatus.Uploading) {
				showDownloadingState();
			}
		}
	}

	@Override
	public MobilistenTextView getSenderView() {
		return senderView;
	}

	@Override
	public MobilistenTextView getTimeView() {
		return timeView;
	}
}
