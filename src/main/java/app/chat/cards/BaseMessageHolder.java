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

    // chat screen B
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

    // cards2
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

    // s3 cards4
    /** The radius of a card's corners: the bubble's. */
    public static float cornerRadius() {
        return getCornerRadius();
    }

    /** The row's context (a holder's row always has one). */
    public Context requireContext() {
        return getContext();
    }
}
