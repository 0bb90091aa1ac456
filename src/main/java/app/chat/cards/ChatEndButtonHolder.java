/*
 * Shows a chat message card with a fixed action text and, for chats in one particular status, a
 * button that reports taps to the CardActionListener given at construction. The constructor styles
 * the button once, and bindMessage sets the text and decides the button's visibility on every
 * bind.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import livechat.ui.view.ViewStyler;

import app.color.ColorUtils;
import app.resources2.AttrResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import style.AppStyle;
import app.chat.adapter.MessageTextBinder;

public class ChatEndButtonHolder extends BaseMessageHolder {
    public TextView actionButton;
    public CardActionListener actionListener;

    public ChatEndButtonHolder(View itemView, ConstraintLayout contentContainer, CardActionListener actionListener) {
        super(itemView);
        setContentLayout(contentContainer);

        this.actionListener = actionListener;
        actionButton = itemView.findViewById(ViewResourceIds.chatActionButton);

        float radius = BaseMessageHolder.getCornerRadius();
        // The array holds eight radii, two per corner. In Android's top-left, top-right,
        // bottom-right, bottom-left order this leaves the top corners square and rounds the bottom
        // two.
        float[] corners = new float[]{0, 0, 0, 0, radius, radius, radius, radius};

        ViewStyler.applyRoundedBackground(actionButton, ColorUtils.getAttrColor(actionButton.getContext(), AttrResources.chatActionBackground), corners);

        actionButton.setTypeface(AppStyle.getMediumTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        MessageTextBinder.setMessageText(getMessageTextView(), getContext().getString(StringRes.actionCardText), message, isIncomingMessage(), !message.isLastMessage());

        // The action button is only offered for chats in status 2
        if (chat != null && chat.getStatus() == 2) {
            actionButton.setVisibility(View.VISIBLE);
            // The listener is attached again on each bind and checks for a null action listener
            // only when the button is tapped.
            actionButton.setOnClickListener(view -> {
                if (actionListener != null) {
                    actionListener.onActionClick();
                }
            });
        } else {
            // Any other status, or a null chat, hides the button and frees its space.
            actionButton.setVisibility(View.GONE);
        }
    }
}
