/*
 * Renders a chat message that carries a file attachment, and moves it between upload, download and
 * open-file states. The constructor looks up the child views once, applies typefaces and a
 * background colour chosen by message direction, and wires the download container's tap. Each
 * bindMessage call fills in the file name, size and extension, then picks either a compact comment
 * layout or the full attachment layout. It recolours every child view for the message's direction
 * and finally picks a state from the message status, the local file and DownloadManager. The
 * currentChat field is written by bindMessage and read later by the tap handler, and
 * updateUploadProgress adjusts the progress ring between binds.
 */
package app.chat.cards;

import listeners.CardActionListener;

import app.color.DownloadManager;
import app.color.FileNameGenerator;
import app.color.ColorUtils;

import livechat.ui.view.FileSizeFormatter;
import livechat.ui.view.ViewStyler;

import app.resources2.AttrResources;
import app.resources2.DrawableResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import app.attachments.AttachmentModels;

import app.network.JsonHelper;

import style.AppStyle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.io.File;

import kotlin.Unit;

public class AttachmentViewHolder extends BaseMessageHolder {

    public MobilistenTextView captionView;
    public ConstraintLayout contentLayout;
    public MobilistenTextView messageView;
    public ImageView thumbnailView;
    public TextView fileNameView;
    public TextView fileSizeView;
    public RelativeLayout downloadContainer;
    public RelativeLayout uploadedContainer;
    public ImageView statusIcon;
    public CircularProgressIndicator progressIndicator;
    public View attachmentRoot;
    public TextView fileExtensionView;
    public ConstraintLayout attachmentContainer;

    /**
     * The same listener is passed to the superclass; here it is used only to open a file already
     * on disk, and a null value is tolerated at tap time.
     */
    public CardActionListener actionListener;
    /**
     * Written on every bindMessage call and read when the download container is tapped, so it
     * holds the chat of the most recent bind; it is null before the first bind.
     */
    public SalesIQChat currentChat;
    public AppCompatImageView sideImageView;
    public View actionArea;

    public AttachmentViewHolder(View itemView, ConstraintLayout bubbleRoot, CardActionListener listener) {
        super(itemView, listener);

        setContentLayout(bubbleRoot);
        // The minimum width is applied once here and is not recomputed on later binds.
        bubbleRoot.setMinWidth(getMinCardWidth());

        this.actionListener = listener;

        contentLayout = itemView.findViewById(ViewResourceIds.attachmentContentLayout);
        attachmentContainer = itemView.findViewById(ViewResourceIds.attachmentContainer);
        messageView = itemView.findViewById(ViewResourceIds.attachmentMessageText);
        captionView = itemView.findViewById(ViewResourceIds.attachmentCaptionText);
        thumbnailView = itemView.findViewById(ViewResourceIds.attachmentThumbnail);

        fileNameView = itemView.findViewById(ViewResourceIds.attachmentFileName);
        fileNameView.setTypeface(AppStyle.getRegularTypeface());

        fileSizeView = itemView.findViewById(ViewResourceIds.attachmentFileSize);
        fileSizeView.setTypeface(AppStyle.getBoldTypeface());

        downloadContainer = itemView.findViewById(ViewResourceIds.attachmentDownloadLayout);
        uploadedContainer = itemView.findViewById(ViewResourceIds.attachmentUploadedLayout);
        statusIcon = itemView.findViewById(ViewResourceIds.attachmentStatusIcon);
        progressIndicator = itemView.findViewById(ViewResourceIds.attachmentProgress);
        attachmentRoot = itemView.findViewById(ViewResourceIds.attachmentRoot);
        // The long-press listener is set once, while the tap listener on this view is replaced or
        // cleared on each bind.
        attachmentRoot.setOnLongClickListener(getLongClickListener());
        fileExtensionView = itemView.findViewById(ViewResourceIds.attachmentFileExtension);
        fileExtensionView.setTypeface(AppStyle.getBoldTypeface());
        actionArea = itemView.findViewById(ViewResourceIds.attachmentActionArea);
        sideImageView = itemView.findViewById(ViewResourceIds.attachmentSideImage);

        // Direction is checked once at construction; bindMessage sets the time view's visibility
        // again on every bind, so this initial state can be overridden.
        if (isOutgoing()) {
            applyBackgroundColor(contentLayout, AttrResources.colorOwnBackground);
            getTimeView().setVisibility(View.GONE);

        } else {
            applyBackgroundColor(contentLayout, AttrResources.colorOtherBackground);
        }


        // The chat and message are read when the tap happens, not when the holder is built. The
        // callback refreshes the stored message and rebinds only when canNavigate is true. It
        // returns Unit.INSTANCE because the callback is a Kotlin function type.
        downloadContainer.setOnClickListener(v -> handleAttachmentClick(currentChat, getMessage(), statusIcon, listener, (canNavigate, clickedMessage) -> {
            refreshMessage(clickedMessage);
            if (canNavigate) {
                bindMessage(currentChat, clickedMessage);
            }
            return Unit.INSTANCE;
        }));

    }

    @Override
    public MobilistenTextView getCaptionView() {
        return captionView;
    }

    @Override
    public MobilistenTextView getMessageView() {
        return messageView;
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message current) {
        // The superclass bind runs first; currentChat is updated before any listener below can
        // read it.
        super.bindMessage(chat, current);
        this.currentChat = chat;
        Message.Attachment attachment = current.getAttachment();


        bindBaseMessage(current);

        // With no attachment the rest of the method is skipped, and every attachment view keeps
        // whatever state the previous bind left on this recycled holder.
        if (attachment != null) {
            // setup attachment info
            fileNameView.setText(attachment.getFileName());

            fileSizeView.setText(FileSizeFormatter.format(attachment.getSize()));
            fileExtensionView.setText(
                    getFileExtension(
                            fileExtensionView.getContext(),
                            attachment.getFileName()
                    )
            );

            // Both branches below change topMargin on this params object, which is written back
            // after the branch.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) attachmentContainer.getLayoutParams();
            // Comment layout: the file body is hidden and the container is pushed down by the
            // comment margin. The status view is shown, and the time is shown only for incoming
            // messages.
            if (current.getHasComment()) {
                attachmentContainer.setVisibility(View.GONE);

                layoutParams.topMargin = getCommentTopMargin();
                if (isOutgoing()) {
                    getContentView().setTextColor(ColorUtils.resolveColor(getViewContext(), android.R.attr.textColorPrimary));
                } else {
                    getContentView().setTextColor(ColorUtils.resolveColor(getViewContext(), AttrResources.colorCommentText));
                    getTimeView().setVisibility(View.VISIBLE);
                    showTimeInfo(current);
                }
                sideImageView.setVisibility(View.GONE);
                getStatusView().setVisibility(View.VISIBLE);

                if (isOutgoing()) {
                    getTimeView().setVisibility(View.GONE);
                } else {
                    getTimeView().setVisibility(View.VISIBLE);
                    showTimeInfo(current);
                }


                // Default corners are used only when the message is not a reply; otherwise null is
                // passed through.
                float[] cornerRadiiToSet = current.getReplyTo() == null ? getDefaultCorners() : null;

                ViewStyler.setRoundedBackground(attachmentRoot, cornerRadiiToSet, null, ColorUtils.resolveColor(contentLayout.getContext(), AttrResources.colorCommentBorder));
            } else {
                // Full attachment layout: the container and root take the bubble colour, and the
                // time and status are hidden. Incoming messages also show a side thumbnail.
                attachmentContainer.setVisibility(View.VISIBLE);
                if (isOutgoing()) {
                    attachmentContainer.setBackgroundColor(ColorUtils.resolveColor(attachmentContainer.getContext(), AttrResources.colorOwnBackground));
                    attachmentRoot.setBackgroundColor(ColorUtils.resolveColor(attachmentRoot.getContext(), AttrResources.colorOwnBackground));
                } else {
                    attachmentContainer.setBackgroundColor(ColorUtils.resolveColor(attachmentContainer.getContext(), AttrResources.colorOtherBackground));
                    attachmentRoot.setBackgroundColor(ColorUtils.resolveColor(attachmentRoot.getContext(), AttrResources.colorOtherBackground));
                }
                layoutParams.topMargin = 0;
                getTimeView().setVisibility(View.GONE);
                getStatusView().setVisibility(View.GONE);
                if (isOutgoing()) {
                    sideImageView.setVisibility(View.GONE);
                } else {
                    sideImageView.setVisibility(View.VISIBLE);
                    // The override of loadThumbnail below ignores the view passed here and chooses
                    // sideImageView itself.
                    loadThumbnail(current, false, sideImageView);
                }
            }
            attachmentContainer.setLayoutParams(layoutParams);

            // Both branches style the same set of views with own or other colours, so any new view
            // added here needs a colour in each branch.
            if (isOutgoing()) {
                messageView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOwnMessageText));
                statusIcon.setColorFilter(ColorUtils.resolveColor(statusIcon.getContext(), AttrResources.colorOwnIcon));
                fileNameView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOwnFileName));
                fileSizeView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOwnFileSize));
                actionArea.setBackground(ColorUtils.createRoundedDrawable(1, ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOwnActionArea)));
                fileExtensionView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOwnFileExt));
                uploadedContainer.setBackground(ColorUtils.createRoundedDrawable(1, ColorUtils.resolveColor(uploadedContainer.getContext(), AttrResources.colorOwnBorder)));
                downloadContainer.setBackground(ColorUtils.createRoundedDrawable(1, ColorUtils.resolveColor(downloadContainer.getContext(), AttrResources.colorOwnBorder)));
                progressIndicator.setIndicatorColor(ColorUtils.resolveColor(progressIndicator.getContext(), AttrResources.colorOwnIcon));
                thumbnailView.setImageDrawable(LiveChatUtil.changeDrawableColor(getViewContext(), DrawableResources.attachmentIcon, ColorUtils.resolveColor(thumbnailView.getContext(), AttrResources.colorOwnIcon)));
            } else {
                messageView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOtherMessageText));
                statusIcon.setColorFilter(ColorUtils.resolveColor(statusIcon.getContext(), AttrResources.colorOtherIcon));
                fileNameView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOtherFileName));
                fileSizeView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOtherFileSize));
                actionArea.setBackground(ColorUtils.createRoundedDrawable(1, ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOtherActionArea)));
                fileExtensionView.setTextColor(ColorUtils.resolveColor(fileNameView.getContext(), AttrResources.colorOtherFileExt));
                uploadedContainer.setBackground(ColorUtils.createRoundedDrawable(1, ColorUtils.resolveColor(uploadedContainer.getContext(), AttrResources.colorOtherBorder)));
                downloadContainer.setBackground(ColorUtils.createRoundedDrawable(1, ColorUtils.resolveColor(downloadContainer.getContext(), AttrResources.colorOtherBorder)));
                progressIndicator.setIndicatorColor(ColorUtils.resolveColor(getViewContext(), AttrResources.colorOtherIcon));
                thumbnailView.setImageDrawable(LiveChatUtil.changeDrawableColor(getViewContext(), DrawableResources.attachmentIcon, ColorUtils.resolveColor(getViewContext(), AttrResources.colorOtherIcon)));
            }

            // Only a sent message can offer a download; any other status is treated as a pending
            // or failed upload.
            if (current.getStatus() == Message.MessageStatus.Sent) {

                // Check if file is already downloaded
                File downloadedFile = null;
                if (current.getExtras() != null && current.getExtras().getLocalFilePath() != null) {
                    downloadedFile = new File(current.getExtras().getLocalFilePath());
                }

                // The file counts as downloaded only if its path is recorded, it exists, and its
                // recorded local size is at least the attachment size. For example, a local size
                // of 1024 against an attachment of 2048 shows the download state. getExtras is
                // non-null here because downloadedFile is set only when it is.
                if (downloadedFile != null && downloadedFile.exists() && current.getExtras().getLocalFileSize() >= attachment.getSize()) {
                    // File is already downloaded, show as uploaded state
                    downloadContainer.setVisibility(View.GONE);
                    uploadedContainer.setVisibility(View.VISIBLE);

                    // Make it clickable to open the file
                    final File finalDownloadedFile = downloadedFile;
                    attachmentRoot.setOnClickListener(v -> {
                        if (actionListener != null) {
                            actionListener.openFile(finalDownloadedFile);
                        }
                    });
                    // The early return skips the download setup, so the open-file tap listener set
                    // above stays in place.
                    return;
                }

                // Built before the state check so the tap lambda can capture it; it can be null
                // when request creation fails.
                AttachmentModels.Request request = buildDownloadRequest(chat, attachment);

                downloadContainer.setVisibility(View.VISIBLE);
                uploadedContainer.setVisibility(View.GONE);

                // Download progress is tracked by message id. While a download runs, taps on the
                // root are disabled, and the ring stays indeterminate until updateUploadProgress
                // supplies a value.
                if (DownloadManager.getInstance().isDownloading(current.getId())) {
                    statusIcon.setImageResource(DrawableResources.loadingIcon);
                    progressIndicator.setVisibility(View.VISIBLE);
                    if (!progressIndicator.isIndeterminate()) {
                        progressIndicator.setIndeterminate(true);
                    }
                    attachmentRoot.setOnClickListener(null);
                } else {
                    statusIcon.setImageResource(DrawableResources.downloadIcon);
                    progressIndicator.setVisibility(View.GONE);

                    // setup click to start download
                    attachmentRoot.setOnClickListener(v -> {
                        // The saved file name is generated from the attachment name and the
                        // message id parsed as a long.
                        DownloadManager.getInstance().startDownload(current.getChatId(), current.getId(), request, FileNameGenerator.INSTANCE.getFileName(attachment.getFileName(), LiveChatUtil.getLong(current.getId())), attachment.getSize());

                        // Update UI immediately
                        statusIcon.setImageResource(DrawableResources.loadingIcon);

                        // Rebinding re-runs the state check, so the icon set just above is
                        // replaced by whichever icon the new check selects.
                        bindMessage(chat, current);
                    });
                }
            } else {
                downloadContainer.setVisibility(View.VISIBLE);
                // File not uploaded yet
                uploadedContainer.setVisibility(View.GONE);
                // Taps on the root are cleared for unsent messages; only the download container's
                // listener from the constructor stays active.
                attachmentRoot.setOnClickListener(null);

                if (Message.MessageStatus.isFailed(current.getStatus())) {
                    showFailedState();
                } else {
                    showUploadingState();
                }
            }
        }
    }

    @Override
    public void applyCommentVisibility(Message current) {
        // Mirrors only the container visibility that bindMessage sets, without the margin, colour
        // or time changes.
        super.applyCommentVisibility(current);

        if(current.getHasComment()) {
            attachmentContainer.setVisibility(View.GONE);
        } else {
            attachmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The path template is filled with the screen name and the chat's visitor id, then url,
     * file_size and file_name are added as parameters. A null from createRequest returns null at
     * once. An exception is logged, and whatever request exists at that point is returned.
     */
    public static AttachmentModels.Request buildDownloadRequest(SalesIQChat chat, Message.Attachment attachment) {
        AttachmentModels.Request request = null;
        try {
            request = JsonHelper.createRequest("visitor/v2/%1$s/conversations/%2$s/download", LiveChatUtil.getScreenName(), chat.getVisitorid());
            if (request == null) {
                return null;
            }
            request.addParam("url", attachment.getUrl());
            request.addParam("file_size", String.valueOf(attachment.getSize()));
            request.addParam("file_name", String.valueOf(attachment.getFileName()));
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return request;
    }

    /**
     * Returns the text after the last dot, but only when a dot exists and the name does not start
     * with one. For example, "a.tar.gz" gives "gz", while ".env" and "notes." give the
     * unknown-type string. A null name throws, is logged, and also gives the unknown-type string.
     */
    public final String getFileExtension(Context context, String fileName) {
        String fileExtension = null;
        try {
            if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
                fileExtension = fileName.substring(fileName.lastIndexOf(".")+1);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return TextUtils.isEmpty(fileExtension) ? context.getString(StringRes.unknownFileType) : fileExtension;
    }

    /**
     * Hides the side image and progress ring and shows the retry icon; upload visibility is left
     * to the caller.
     */
    public final void showFailedState() {
        sideImageView.setVisibility(View.GONE);
        statusIcon.setImageResource(DrawableResources.retryIcon);
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Always leaves the ring visible and indeterminate; the isIndeterminate check only skips a
     * redundant set.
     */
    public final void showUploadingState() {
        statusIcon.setImageResource(DrawableResources.loadingIcon);
        progressIndicator.setVisibility(View.VISIBLE);
        uploadedContainer.setVisibility(View.GONE);

        if (!progressIndicator.isIndeterminate()) {
            progressIndicator.setIndeterminate(true);
        }
    }

    /**
     * Real progress is shown only when all of these hold: the bound message is uploading or its id
     * is downloading, the ids match, and the holder is still attached. A progress of 45 shows a
     * determinate 45 percent. Exactly 100 and any negative value switch the ring to indeterminate,
     * as does a failed check.
     */
    public void updateUploadProgress(String msgId, int progress) {
        // only show real progress for this holder's message while it is uploading or downloading
        if ((getMessage().getStatus() == Message.MessageStatus.Uploading || DownloadManager.getInstance().isDownloading(msgId)) && getMessage().getId().equals(msgId) && getAdapterPosition() != -1) {
            if (progress > -1) {
                boolean indeterminate = progress == 100;
                progressIndicator.setIndeterminate(indeterminate);
                progressIndicator.setProgress(progress);
            } else {
                progressIndicator.setIndeterminate(true);
            }
        } else {
            progressIndicator.setIndeterminate(true);
        }
    }

    @Override
    public void loadThumbnail(Message message, boolean isDownLoading, ImageView imageView) {
        // Does nothing unless hasSideImage is true. It loads into sideImageView only when the
        // currently bound message has no comment, and passes null otherwise. It then re-applies
        // the failed or uploading state from the given message, and the failed state hides the
        // side image again.
        if (hasSideImage()) {
            super.loadThumbnail(message, isDownLoading, getMessage().getComment() == null ? sideImageView : null);
            if (Message.MessageStatus.isFailed(message.getStatus())) {
                showFailedState();
            } else if (message.getStatus() == Message.MessageStatus.Uploading) {
                showUploadingState();
            }
        }
    }

}
