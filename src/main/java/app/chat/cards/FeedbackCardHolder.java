/*
 * Shows the chat's feedback result as a message. Ratings 1 to 3 show a rating icon with a response
 * text, and other non-zero ratings show the response text alone. With no rating, it shows either a
 * feedback acknowledgement or a thank-you text with a button that opens the feedback dialog.
 */
package app.chat.cards;

import livechat.ui.view.ViewStyler;

import androidx.core.content.res.ResourcesCompat;


import app.resources2.AttrResources;
import app.resources2.ViewResourceIds;

import style.AppStyle;

import app.color.ColorUtils;

import app.chat.adapter.MessageTextBinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Arrays;

public class FeedbackCardHolder extends BaseMessageHolder {
    public TextView feedbackText;

    public FeedbackCardHolder(View itemView, ConstraintLayout chatScreenLayout) {
        super(itemView);
        super.setContentLayout(chatScreenLayout);
        feedbackText = (TextView) itemView.findViewById(ViewResourceIds.feedbackLabel);
        feedbackText.setTypeface(AppStyle.getRegularTypeface());
        float dp8 = BaseMessageHolder.getCornerRadius();
        // Zeros fill the first four slots and the corner radius fills the last four; these are
        // passed as the label's background radii.
        float[] corners = {0, 0, 0, 0, dp8, dp8, dp8, dp8};
        ViewStyler.applyRoundedBackground(feedbackText, ColorUtils.getAttrColor(getContext(), AttrResources.feedbackButtonColor), corners, null, true);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        // The card is bound only when there is no attachment, the feedback card has expired, or a
        // rating exists. Otherwise the method returns without touching the views.
        if (message.getAttachment() == null || message.getAttachment().isFeedbackCardExpired() == Boolean.TRUE || message.getAttachment().getRating() != null) {
            super.bindMessage(chat, message);
            getHeaderView().setVisibility(View.GONE);
            // A missing rating counts as 0, which selects the no-rating branch below.
            int ratingValue = 0;
            String feedbackMessage = null;
            if (message.getAttachment() != null) {
                if (message.getAttachment().getRating() != null) {
                    ratingValue = message.getAttachment().getRating();
                }
                feedbackMessage = message.getAttachment().getRatingMessage();
            }
            feedbackText.setOnClickListener(view -> LiveChatUtil.showFeedbackDialog(getContext(), chat));
            String ratingText = null;
            int iconId = 0;

            // Only ratings 1, 2 and 3 map to an icon attribute; any other value leaves iconId at
            // 0. Example: a rating of 2 resolves ratingTwoIcon, while 4 still gets response text
            // but no icon.
            switch (ratingValue) {
                case 1:
                    iconId = ColorUtils.getAttrResourceId(getContext(), AttrResources.ratingOneIcon);
                    break;
                case 2:
                    iconId = ColorUtils.getAttrResourceId(getContext(), AttrResources.ratingTwoIcon);
                    break;
                case 3:
                    iconId = ColorUtils.getAttrResourceId(getContext(), AttrResources.ratingThreeIcon);
                    break;
            }
            // A rating replaces the feedback button. With no rating, the icon is hidden, and the
            // button appears only when no feedback message was written, alongside the thank-you
            // text.
            if (ratingValue != 0) {
                ratingText = LiveChatUtil.getRatingResponse(getContext(), ratingValue);
                if (iconId > 0) {
                    Drawable ratingIcon = ResourcesCompat.getDrawable(itemView.getResources(), iconId, itemView.getContext().getTheme());
                    if (ratingIcon != null) {
                        showRatingIcon(ratingIcon);
                    }
                }
                feedbackText.setVisibility(View.GONE);
            } else {
                getRatingIconView().setVisibility(View.GONE);
                if (feedbackMessage != null && !feedbackMessage.isEmpty()) {
                    ratingText = LiveChatUtil.getFeedbackResponse(chat, getContext());
                    feedbackText.setVisibility(View.GONE);
                } else {
                    ratingText = LiveChatUtil.getThankingResponse(chat, getContext());
                    feedbackText.setVisibility(View.VISIBLE);
                }
            }
            MessageTextBinder.setMessageText(getMessageTextView(), ratingText, message, isIncomingMessage(), !message.isLastMessage());
            // The feedback time, when present, takes precedence over the message's client time.
            if (message.getAttachment() != null && message.getAttachment().getFeedbackTime() != null) {
                getTimeView().setText(Message.formatTime(message.getAttachment().getFeedbackTime()));
            } else {
                getTimeView().setText(message.getFormattedClientTime());
            }
        }
    }

    /**
     * All eight radii are 20 dp, and a 0.67 dp stroke in the bubble colour outlines the rating
     * icon's container.
     */
    public final GradientDrawable createFeedbackBackground(Context context) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        float dp8 = AppStyle.dpToPx(20f);
        float[] corners = new float[8];
        Arrays.fill(corners, dp8);
        backgroundDrawable.setCornerRadii(corners);
        backgroundDrawable.setColor(ColorUtils.getAttrColor(context, AttrResources.ratingIconBackgroundColor));
        backgroundDrawable.setStroke(AppStyle.dpToPx(0.67f), ColorUtils.getAttrColor(context, AttrResources.messageBubbleColor));
        return backgroundDrawable;
    }

    /**
     * A new background drawable is built on each call.
     */
    public void showRatingIcon(Drawable ratingIcon) {
        getRatingIconView().setImageDrawable(ratingIcon);
        getRatingIconView().setVisibility(View.VISIBLE);
        getRatingIconContainer().setBackground(createFeedbackBackground(getContext()));
    }
}
