package app.chat.cards;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;
import app.color.ColorUtils;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import style.AppStyle;

/**
 * The row of one message in the chat list (res/layout/siq_card_row): its header, the bubble with
 * the message text and time, and the card's own views, which the holders that extend this find in
 * the same row. A plain message is shown by this class alone.
 */
public class BaseMessageHolder extends RecyclerView.ViewHolder {
    private final TextView messageTextView;
    private final TextView timeView;
    private final TextView headerView;
    private final ImageView ratingIconView;
    private final View ratingIconContainer;
    private ConstraintLayout contentLayout;
    private CardActionListener cardActionListener;
    private CardResultListener cardResultListener;
    private SalesIQChat chat;
    private Message message;

    public BaseMessageHolder(View itemView) {
        super(itemView);
        messageTextView = itemView.findViewById(R.id.card_message_text);
        messageTextView.setTypeface(AppStyle.getRegularTypeface());
        timeView = itemView.findViewById(R.id.card_time);
        timeView.setTypeface(AppStyle.getRegularTypeface());
        headerView = itemView.findViewById(R.id.card_header);
        ratingIconView = itemView.findViewById(R.id.card_rating_icon);
        ratingIconContainer = itemView.findViewById(R.id.card_rating_icon_container);
    }

    public BaseMessageHolder(View itemView, CardActionListener cardActionListener) {
        this(itemView);
        this.cardActionListener = cardActionListener;
    }

    /** The bubble that holds the message and the card; its background is the bubble colour. */
    public void setContentLayout(ConstraintLayout contentLayout) {
        this.contentLayout = contentLayout;
        contentLayout.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(getContext(), app.resources2.AttrResources.messageBubbleColor), (int) getCornerRadius(), 0, 0));
        int width = app.chat.adapter.MessageTextBinder.getRecyclerViewWidth();
        if (width > 0) {
            contentLayout.setMaxWidth(width * 4 / 5);
        }
    }

    public ConstraintLayout getContentLayout() {
        return contentLayout;
    }

    public void setCardResultListener(CardResultListener cardResultListener) {
        this.cardResultListener = cardResultListener;
    }

    public CardResultListener getCardResultListener() {
        return cardResultListener;
    }

    public CardActionListener getCardActionListener() {
        return cardActionListener;
    }

    /** Shows [message] of [chat]: its text (a card sets it again its own way) and its time. */
    public void bindMessage(SalesIQChat chat, Message message) {
        this.chat = chat;
        this.message = message;
        headerView.setVisibility(View.GONE);
        ratingIconContainer.setVisibility(View.GONE);
        app.chat.adapter.MessageTextBinder.setMessageText(messageTextView, message.getContent(), message, isIncomingMessage(), !message.isLastMessage());
        timeView.setVisibility(View.VISIBLE);
        timeView.setText(message.getFormattedClientTime());
    }

    public SalesIQChat getChat() {
        return chat;
    }

    public Message getMessage() {
        return message;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public TextView getMessageTextView() {
        return messageTextView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public TextView getHeaderView() {
        return headerView;
    }

    public ImageView getRatingIconView() {
        return ratingIconView;
    }

    public View getRatingIconContainer() {
        return ratingIconContainer;
    }

    /** Cards come from the operator or the bot, never from the visitor. */
    public boolean isIncomingMessage() {
        return true;
    }

    /**
     * The message's time goes in the bubble when [inBubble] (a card showing only its text), else in
     * the card's own [cardTimeView] under its input.
     */
    public void bindTimestamp(Message message, boolean inBubble, TextView cardTimeView) {
        if (inBubble) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(message.getFormattedClientTime());
            cardTimeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.GONE);
            cardTimeView.setVisibility(View.VISIBLE);
            cardTimeView.setText(message.getFormattedClientTime());
        }
    }

    /** Tints the field's text and hint with the theme's colours. */
    public void applyInputStyle(EditText inputField) {
        inputField.setTextColor(ColorUtils.getAttrColor(inputField.getContext(), android.R.attr.textColorPrimary));
        inputField.setHintTextColor(ColorUtils.getAttrColor(inputField.getContext(), android.R.attr.textColorHint));
    }

    /** One line of text whose keyboard action ends the input. */
    public void setupInputField(EditText inputField) {
        inputField.setSingleLine(true);
        if (inputField.getInputType() == InputType.TYPE_NULL) {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /** A background of the theme's [colorAttr] with [radius] corners. */
    public void applyRoundedBackground(View view, int radius, int colorAttr) {
        view.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(view.getContext(), colorAttr), radius, 0, 0));
    }

    public void applyBackgroundColor(View view, int colorAttr) {
        view.setBackgroundColor(ColorUtils.getAttrColor(view.getContext(), colorAttr));
    }

    /** The radius of a bubble's corners. */
    public static float getCornerRadius() {
        return AppStyle.dpToPx(12f);
    }

    public int getDefaultMargin() {
        return AppStyle.dpToPx(8f);
    }

    public int getSmallIconSize() {
        return AppStyle.dpToPx(20f);
    }

    /** The corners of an option chip. */
    public static float getOptionCornerRadius() {
        return AppStyle.dpToPx(16f);
    }

    /** The space under a card's options. */
    public static int getOptionsBottomPadding() {
        return AppStyle.dpToPx(8f);
    }

    /** The space beside an option's text. */
    public int getHorizontalMargin() {
        return AppStyle.dpToPx(12f);
    }

    /** The space above and below an option's text. */
    public int getVerticalMargin() {
        return AppStyle.dpToPx(6f);
    }

    /** The space beside and above a dialog's action text. */
    public int getHorizontalPadding() {
        return AppStyle.dpToPx(16f);
    }

    public int getVerticalPadding() {
        return AppStyle.dpToPx(10f);
    }

    /** Tells the visitor to pick at least [minimumSelection] options. */
    public void showMinimumSelectionError(int minimumSelection) {
        android.widget.Toast.makeText(getContext(), getContext().getResources().getQuantityString(R.plurals.siq_minimum_selection, minimumSelection, minimumSelection), android.widget.Toast.LENGTH_SHORT).show();
    }

    /** A card image's corners: the top two rounded like the bubble. */
    public float[] getImageCorners() {
        float radius = getCornerRadius();
        return new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

    /**
     * Briefly tints the row at [position] (a message the visitor scrolled to) with the theme's
     * highlight colour, then restores its background.
     */
    public void highlight(int position) {
        if (getBindingAdapterPosition() != position) {
            return;
        }
        final android.graphics.drawable.Drawable background = itemView.getBackground();
        itemView.setBackgroundColor(ColorUtils.applyAlpha(ColorUtils.getAttrColor(getContext(), android.R.attr.colorControlHighlight), 40));
        itemView.postDelayed(() -> itemView.setBackground(background), 1500L);
    }

    /** The narrowest a card is drawn, however short its texts. */
    public int getMinCardWidth() {
        return AppStyle.dpToPx(240f);
    }

    /** A long press on a card's own view counts as one on its row, which the screen hears. */
    public View.OnLongClickListener getLongClickListener() {
        return v -> itemView.performLongClick();
    }

    /** A card's subtitle: its lines set a little apart. */
    public void bindSubtitleSpacing(TextView subtitleView) {
        subtitleView.setLineSpacing(AppStyle.dpToPx(2f), 1f);
    }

    /** A card's own text in the colour of an incoming message's text. */
    public void applyTextStyle(TextView textView) {
        textView.setTextColor(ColorUtils.getAttrColor(textView.getContext(), isIncomingMessage() ? android.R.attr.textColorPrimary : android.R.attr.textColorPrimaryInverse));
    }

    /** The list a card shows its pages in (a carousel's elements). */
    public RecyclerView getRecyclerView() {
        return itemView.findViewById(app.resources2.ViewResourceIds.elements_recycler);
    }

    /** A tablet's screen: cards leave a wider margin there. */
    public boolean isWideLayout() {
        return getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** The inset before the first page of a carousel on a phone. */
    public static int getCardWidth() {
        return AppStyle.dpToPx(16f);
    }

    /** The radius of a card's corners: the bubble's. */
    public static float cornerRadius() {
        return getCornerRadius();
    }

    /** The row's context (a holder's row always has one). */
    public Context requireContext() {
        return getContext();
    }

    // the file and audio messages
    private kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> touchListener;

    /** The visitor sent the row's message: the adapter marks the row so before making its holder. */
    public boolean isOutgoing() {
        return Boolean.TRUE.equals(itemView.getTag(R.id.siq_row_outgoing));
    }

    /** The other side's message, shown on the left. */
    public boolean isLeftMessage() {
        return !isOutgoing();
    }

    public Context getViewContext() {
        return getContext();
    }

    /** The bound message, kept as a tap on the row changed it. */
    public void refreshMessage(Message message) {
        this.message = message;
    }

    public boolean isMessageBound() {
        return message != null;
    }

    /** The text of the message; a card with its own text view returns that. */
    public TextView getMessageView() {
        return messageTextView;
    }

    /** The text above the card (the sender's name); none in a plain row. */
    public TextView getCaptionView() {
        return null;
    }

    /** The sender's name; none in a plain row. */
    public TextView getSenderView() {
        return null;
    }

    /** The message's text, styled as a comment when it came with a file. */
    public TextView getContentView() {
        return getMessageView();
    }

    /** The comment sent with a file, under the file (in the rows that have one). */
    public TextView getCommentView() {
        return itemView.findViewById(R.id.siq_message_comment);
    }

    /** The delivery status of the visitor's message (in the rows that have one). */
    public ImageView getStatusView() {
        return itemView.findViewById(R.id.siq_message_status);
    }

    public int getCommentTopMargin() {
        return AppStyle.dpToPx(4f);
    }

    public int getContentPadding() {
        return AppStyle.dpToPx(8f);
    }

    /** A bubble's eight corner radii (two per corner), all rounded. */
    public float[] getDefaultCorners() {
        float radius = getCornerRadius();
        return new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    /** Told false while the visitor drags a row's control (the list holds still), true after. */
    public void setTouchListener(kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> touchListener) {
        this.touchListener = touchListener;
    }

    public kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> getTouchListener() {
        return touchListener;
    }

    /** Binds the row (the form the media rows take): the message, its sender and no comment yet. */
    public void bind(SalesIQChat chat, Message message) {
        bindMessage(chat, message);
        bindSenderName(getSenderView(), message);
        TextView commentView = getCommentView();
        if (commentView != null) {
            commentView.setVisibility(View.GONE);
        }
    }

    /**
     * The texts of a message with a file: the sender's name above the file for the other side's,
     * and the comment sent with the file.
     */
    public void bindBaseMessage(Message message) {
        bindSenderName(getCaptionView(), message);
        TextView messageView = getMessageView();
        if (messageView != messageTextView) {
            messageTextView.setVisibility(View.GONE);
        }
        messageView.setText(message.getComment());
        applyCommentVisibility(message);
    }

    /** The sender's name in [nameView] (when the row has one), shown only on the other side's message. */
    private void bindSenderName(TextView nameView, Message message) {
        if (nameView != null) {
            boolean named = isLeftMessage() && message.getDisplayName() != null;
            nameView.setVisibility(named ? View.VISIBLE : View.GONE);
            nameView.setText(named ? message.getDisplayName() : null);
        }
    }

    /** The comment shows only when the message has one. */
    public void applyCommentVisibility(Message message) {
        getMessageView().setVisibility(message.getHasComment() ? View.VISIBLE : View.GONE);
    }

    /** The comment in the comment view, its status icon in the comment's colour. */
    public void bindComment(Message message) {
        TextView commentView = getCommentView();
        if (commentView != null) {
            commentView.setVisibility(View.VISIBLE);
            commentView.setText(message.getComment());
        }
        ImageView statusView = getStatusView();
        if (statusView != null) {
            statusView.setColorFilter(ColorUtils.getAttrColor(getContext(), app.resources2.AttrResources.commentIconColor));
        }
    }

    /** The message's time in the time view. */
    public void showTimeInfo(Message message) {
        getTimeView().setVisibility(View.VISIBLE);
        getTimeView().setText(message.getFormattedClientTime());
    }

    /** The status icon of the visitor's message: being sent, sent, or failed. */
    public void updateStatus(Message message) {
        ImageView statusView = getStatusView();
        if (statusView == null) {
            return;
        }
        Message.MessageStatus status = message.getStatus();
        if (Message.MessageStatus.isFailed(status)) {
            statusView.setImageResource(app.resources2.DrawableResources.retryIcon);
        } else if (status == Message.MessageStatus.Sent) {
            statusView.setImageResource(R.drawable.siq_ic_sent);
        } else {
            statusView.setImageResource(app.resources2.DrawableResources.loadingIcon);
        }
    }

    /**
     * The message [message] as stored now: its status icon, and [errorIcon] (when given) shown
     * only while it failed.
     */
    public void updateAttachmentState(Message message, boolean isAddedToDB, ImageView errorIcon) {
        refreshMessage(message);
        if (isAddedToDB) {
            updateStatus(message);
        }
        if (errorIcon != null) {
            errorIcon.setVisibility(Message.MessageStatus.isFailed(message.getStatus()) ? View.VISIBLE : View.GONE);
        }
    }

    /** The download icon in the colour of the row's side (its comment form when [hasComment]). */
    public android.graphics.drawable.Drawable getDownloadDrawable(boolean isLeft, boolean hasComment) {
        return com.zoho.livechat.android.utils.LiveChatUtil.changeDrawableColor(getContext(), app.resources2.DrawableResources.downloadIcon, ColorUtils.getAttrColor(getContext(), AudioMessageViewHolder.getTintKey(isLeft, hasComment)));
    }

    /** The file of [attachment] as the server gives it in [chat]; null when it cannot be asked for. */
    public app.attachments.AttachmentModels.Attachment resolveAttachment(SalesIQChat chat, Message.Attachment attachment) {
        app.attachments.AttachmentModels.Request request = AttachmentViewHolder.buildDownloadRequest(chat, attachment);
        return request == null ? null : new app.attachments.AttachmentModels.Attachment(request);
    }

    /** A file row draws a picture of its file beside it. */
    public boolean hasSideImage() {
        return message != null && message.getAttachment() != null;
    }

    /**
     * The picture of the message's file in [imageView]: the downloaded image, else the blurred
     * preview the server sent; no picture (the view hidden) for other files. Dimmed while
     * [isDownloading].
     */
    public void loadThumbnail(Message message, boolean isDownloading, ImageView imageView) {
        if (imageView == null || message.getAttachment() == null) {
            return;
        }
        Message.Attachment attachment = message.getAttachment();
        String path = message.getExtras() != null ? message.getExtras().getLocalFilePath() : null;
        String type = java.net.URLConnection.guessContentTypeFromName(String.valueOf(attachment.getFileName()));
        android.graphics.Bitmap bitmap = null;
        if (path != null && type != null && type.startsWith("image/") && new java.io.File(path).exists()) {
            bitmap = android.graphics.BitmapFactory.decodeFile(path);
        } else if (attachment.getBlurImage() != null) {
            try {
                byte[] bytes = android.util.Base64.decode(attachment.getBlurImage(), android.util.Base64.DEFAULT);
                bitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                com.zoho.livechat.android.utils.LiveChatUtil.log(e);
            }
        }
        imageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        imageView.setImageBitmap(bitmap);
        imageView.setAlpha(isDownloading ? 0.5f : 1f);
        // A tap on the downloaded picture opens it in the screen's image viewer.
        boolean viewable = bitmap != null && path != null && new java.io.File(path).exists() && cardActionListener instanceof listeners.ChatActionListener;
        imageView.setOnClickListener(viewable ? v -> ((listeners.ChatActionListener) cardActionListener).openImageViewer(imageView, message) : null);
        imageView.setClickable(viewable);
    }

    /** A tap on a file's status icon: see [handleAttachmentClick]. */
    public void handleRetryClick(SalesIQChat chat, Message message, ImageView statusIcon, CardActionListener listener, kotlin.jvm.functions.Function2<Boolean, Message, kotlin.Unit> onResult) {
        handleAttachmentClick(chat, message, statusIcon, listener, onResult);
    }

    /**
     * A tap on a file's status icon: a sent file is downloaded (a download under way is left to
     * finish), one uploading is stopped, a failed one opens the message's actions (retry among
     * them). [onResult] gets whether the row is to be drawn again, and the message.
     */
    public void handleAttachmentClick(SalesIQChat chat, Message message, ImageView statusIcon, CardActionListener listener, kotlin.jvm.functions.Function2<Boolean, Message, kotlin.Unit> onResult) {
        if (message == null) {
            return;
        }
        Message.MessageStatus status = message.getStatus();
        if (status == Message.MessageStatus.Sent && message.getAttachment() != null) {
            app.color.DownloadManager downloads = app.color.DownloadManager.getInstance();
            if (!downloads.isDownloading(message.getId())) {
                Message.Attachment attachment = message.getAttachment();
                downloads.download(message.getChatId(), message.getId(), resolveAttachment(chat, attachment),
                        app.color.FileNameGenerator.getFileName(attachment.getFileName(), com.zoho.livechat.android.utils.LiveChatUtil.getLong(message.getId())), attachment.getSize());
                statusIcon.setImageResource(app.resources2.DrawableResources.loadingIcon);
            }
            onResult.invoke(true, message);
        } else if (status == Message.MessageStatus.Uploading) {
            if (listener instanceof listeners.ChatActionListener && message.getChatId() != null) {
                ((listeners.ChatActionListener) listener).onCancelMessageTransfer(message.getChatId(), message.getId());
            }
            onResult.invoke(false, message);
        } else {
            if (Message.MessageStatus.isFailed(status) && listener instanceof listeners.ChatActionListener) {
                ((listeners.ChatActionListener) listener).onMessageItemClick(message, getBindingAdapterPosition());
            }
            onResult.invoke(false, message);
        }
    }
}
