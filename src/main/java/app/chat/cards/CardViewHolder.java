package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import app.color.ColorUtils;

import app.chat.adapter.MessageTextBinder;

import images.ImageLoader;

import style.AppStyle;

import app.resources2.AttrResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * CardViewHolder is a custom ViewHolder used for showing card messages in a RecyclerView.
 * It handles the display of card messages, including images and action buttons, and delegates user interactions to
 * the provided listeners.
 */
public class CardViewHolder extends BaseMessageHolder implements View.OnClickListener {

    public ImageView cardImage;
    public LinearLayout actionContainer;
    public TextView actionLabel;
    public ImageView actionIcon;
    public TextView cardSubtitleView;

    public CardResultListener messageListener;

    public CardActionListener cardListener;

    /**
     * Constructs a new CardViewHolder instance.
     *
     * @param view            The view representing the message item.
     * @param bubbleRoot      The layout representing the entire bubble.
     * @param messageListener The listener for card results.
     * @param cardListener    The listener for card actions.
     */
    public CardViewHolder(View view, ConstraintLayout bubbleRoot, CardResultListener messageListener, CardActionListener cardListener) {
        // Unlike the attachment holder, the listener is not passed to super. Card results are
        // wired through bindResultListener instead.
        super(view);

        setContentLayout(bubbleRoot);
        setCardResultListener(messageListener);
        this.messageListener = messageListener;
        this.cardListener = cardListener;
        cardImage = view.findViewById(ViewResourceIds.cardImage);
        actionContainer = view.findViewById(ViewResourceIds.cardActionContainer);
        cardSubtitleView = view.findViewById(ViewResourceIds.cardSubtitle);
        // The colour filter tints the background drawable itself. If that drawable is shared with
        // other views, they are tinted too.
        actionContainer.getBackground().setColorFilter(ColorUtils.getAttrColor(actionContainer.getContext(), AttrResources.colorCardBackground), PorterDuff.Mode.SRC_ATOP);
        actionLabel = view.findViewById(ViewResourceIds.cardActionLabel);
        actionLabel.setTypeface(AppStyle.getRegularTypeface());
        actionIcon = view.findViewById(ViewResourceIds.cardActionIcon);
        actionIcon.setColorFilter(ColorUtils.getAttrColor(view.getContext(), AttrResources.colorCardIcon));
    }

    /**
     * Returns the LinearLayout representing the action container of the given holder.
     *
     * @param holder The holder whose action container is returned.
     * @return The LinearLayout representing the action container.
     */
    public static LinearLayout getActionContainer(CardViewHolder holder) {
        return holder.actionContainer;
    }

    /**
     * Binds the content of the card view holder with the provided SalesIQChat and Message instances.
     *
     * @param chat    The SalesIQChat instance representing the chat the message is from.
     * @param current The Message instance representing the message to bind.
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message current) {
        super.bindMessage(chat, current);

        // Set to false only when a display-card image is actually loaded.
        boolean hideImage = true;

        MessageTextBinder.setMessageText(
                getMessageTextView(),
                current.getContent(),
                current,
                isIncomingMessage(),
                !current.isLastMessage()
        );

        // true only when neither an image nor the action button is shown
        boolean textOnly = false;

        if (current.getMeta() != null && current.getMeta().getDisplayCard() != null && current.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(cardImage, current.getMeta().getDisplayCard().getImage(), 10.0F);
            hideImage = false;
        } else {
            cardImage.setVisibility(View.GONE);
        }

        // The listener is set even when the image is hidden. A GONE view cannot be tapped, so it
        // has no effect then.
        cardImage.setOnClickListener(v -> cardListener.onImageClick(current));

        // The action button appears only on the last message of a chat whose status is 2, 5 or 6.
        // If the meta or input card is absent, the default label is shown.
        if (current.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            String actionText = current.getMeta() != null && current.getMeta().getInputCard() != null ? current.getMeta().getInputCard().getLabel() : null;
            if (actionText == null) {
                actionLabel.setText(StringRes.defaultInputLabel);
            } else {
                actionLabel.setText(actionText);
            }
            actionContainer.setVisibility(View.VISIBLE);
            actionContainer.setOnClickListener(this);
        } else {
            actionContainer.setVisibility(View.GONE);
            // The text-only layout applies only when there is neither an image nor an action
            // button.
            textOnly = hideImage;
        }

        bindTimestamp(getMessage(), textOnly, cardSubtitleView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == actionContainer.getId()) {
            // The form opens 200 ms after the tap rather than at once. The Handler uses the
            // calling thread's looper, so the form is shown on the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new DelayedFormOpener(this), 200L);
        }
    }
}
