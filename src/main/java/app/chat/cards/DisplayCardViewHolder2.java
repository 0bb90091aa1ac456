/*
 * Binds a display-card chat message into a row: the message text, an optional rounded card image,
 * and a wrap of tappable phrase chips. The constructor looks up the views once and gives the card
 * container its rounded themed background. bindMessage can run again on the same views, so it
 * resets widths, visibility and chips for each message. An image tap goes to the
 * CardActionListener. A phrase tap goes to the CardResultListener as an input action carrying the
 * phrase text.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import livechat.ui.view.DimenUtil;
import livechat.ui.view.ViewStyler;

import app.resources2.AttrResources;
import app.resources2.LayoutResources;
import app.resources2.ViewResourceIds;

import style.AppStyle;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import app.color.ColorUtils;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.List;

public class DisplayCardViewHolder2 extends BaseMessageHolder implements View.OnClickListener {

    public ImageView DisplayCardImage;
    public ConstraintLayout imageContainer;
    public ConstraintLayout DisplayCardContainer;
    public FlexboxLayout phraseContainer;
    /**
     * The same listener object is also handed to the base class through setCardResultListener;
     * phrase chips call it directly through this field.
     */
    public CardResultListener actionListener;
    public CardActionListener messageClickListener;

    public DisplayCardViewHolder2(View itemView, ConstraintLayout rootView, CardResultListener listener,
                                  CardActionListener messageClickListener) {
        super(itemView);

        super.setContentLayout(rootView);
        super.setCardResultListener(listener);
        actionListener = listener;
        this.messageClickListener = messageClickListener;

        DisplayCardImage = itemView.findViewById(ViewResourceIds.cardImage);
        imageContainer = itemView.findViewById(ViewResourceIds.imageContainer);
        DisplayCardContainer = itemView.findViewById(ViewResourceIds.displayCardContainer);
        // The corner radius is 12dp converted to pixels, and the fill colour comes from the theme
        // attribute, so the card follows the current theme.
        ViewStyler.applyRoundedBackground(DisplayCardContainer, null, DimenUtil.dpToPx(12),
                ColorUtils.getAttrColor(getContext(), AttrResources.displayCardBackground));

        phraseContainer = itemView.findViewById(ViewResourceIds.phraseContainer);
    }

    @Override
    public void bindMessage(final SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());

        // Despite its name, imageLayoutParams belongs to the card container, not the image. Both
        // objects are changed in place and then handed back through setLayoutParams, which makes
        // the views pick up the new widths.
        ViewGroup.LayoutParams imageContainerLayoutParams = (ViewGroup.LayoutParams) imageContainer.getLayoutParams();
        ViewGroup.LayoutParams imageLayoutParams = (ViewGroup.LayoutParams) DisplayCardContainer.getLayoutParams();

        // With an image, the image container and the card stretch to MATCH_PARENT so the picture
        // spans the bubble. Without one, both shrink to WRAP_CONTENT and the image is GONE, so the
        // card sizes to its text.
        if (message.getMeta()!=null && message.getMeta().getDisplayCard()!=null
                && message.getMeta().getDisplayCard().getImage() != null) {
            DisplayCardImage.setVisibility(View.VISIBLE);
            imageContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ImageLoader.loadRoundedImage(DisplayCardImage, message.getMeta().getDisplayCard().getImage(), 10f);
        } else {
            imageContainerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            DisplayCardImage.setVisibility(View.GONE);
        }
        imageContainer.setLayoutParams(imageContainerLayoutParams);
        DisplayCardContainer.setLayoutParams(imageLayoutParams);

        // A fresh listener is set on every bind so the tap reports the message bound now, not one
        // from an earlier bind of the same views.
        DisplayCardImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageClickListener.onImageClick(message);
            }
        });

        // Phrases start hidden on each bind. They appear only when the card exists and the chat is
        // non-null with status 2, 5 or 6.
        phraseContainer.setVisibility(View.GONE);
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            if (chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
                // Clearing here drops chips left from a previous bind. In the other branches the
                // container stays GONE, so old chips are never shown.
                phraseContainer.removeAllViews();
                List<Message.Meta.DisplayCard.Phrase> cardPhrases = message.getMeta().getDisplayCard().getPhrases();

                // The container becomes visible whenever the list is non-empty, even if every
                // phrase is then skipped for having null or empty text.
                if (cardPhrases != null && cardPhrases.size() > 0) {
                    phraseContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < cardPhrases.size(); i++) {
                        Message.Meta.DisplayCard.Phrase phrase = cardPhrases.get(i);
                        if (phrase.getText() != null && !phrase.getText().isEmpty()) {
                            View phraseView = createPhraseView(phrase.getText());
                            phraseContainer.addView(phraseView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one phrase chip from the inflated phrase item layout. It is inflated with no parent,
     * so the inner layout gets explicit WRAP_CONTENT params. Its rounded background is built from
     * transparent, the theme's phrase background and stroke colours, 20dp and 1.5dp.
     */
    public final View createPhraseView(String phrase) {
        View cardView = LayoutInflater.from(itemView.getContext()).inflate(
                LayoutResources.phraseItem, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout cardLayout = cardView.findViewById(ViewResourceIds.phraseLayout);

        cardLayout.setLayoutParams(layoutParams);
        cardLayout.setBackground(ColorUtils.createRoundedDrawable(Color.TRANSPARENT,
                ColorUtils.getAttrColor(cardLayout.getContext(), AttrResources.phraseBackground),
                AppStyle.dpToPx(20f), AppStyle.dpToPx(1.5f),
                ColorUtils.getAttrColor(cardLayout.getContext(), AttrResources.phraseStroke)));

        RelativeLayout cardClickable = cardView.findViewById(ViewResourceIds.phraseClickable);
        final TextView cardText = cardView.findViewById(ViewResourceIds.phraseText);

        cardText.setTypeface(AppStyle.getRegularTypeface());
        cardText.setText(phrase);

        // The phrase is sent both as the visible message and as the value, typed as
        // WidgetInputDropdown and with no id.
        cardClickable.setOnClickListener(v -> actionListener.onInputAction(phrase, Message.MessageType.WidgetInputDropdown, phrase, null));

        return cardView;
    }


    /**
     * Left empty because image and phrase taps use their own listeners set in bindMessage and
     * createPhraseView.
     */
    @Override
    public void onClick(View v) {
    }
}
