/*
 * Shows a chat status line as spannable text, with clickable spans able to respond to taps.
 */
package app.chat.cards;

import app.resources2.ViewResourceIds;

import app.text.MessageSpans;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

public class LinkTextHolder extends BaseMessageHolder {
    public TextView messageText;

    public LinkTextHolder(View itemView) {
        super(itemView);
        this.messageText = itemView.findViewById(ViewResourceIds.message_text);
        // LinkMovementMethod lets clickable spans in the text react to touches.
        this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void bindMessageText(SalesIQChat chat, Message message) {
        // Cleared first, so a null chat or a null spannable leaves the view empty rather than
        // showing text from a previous bind.
        messageText.setText(null);
        if (chat != null) {
            Spannable customSpannable;
            customSpannable = MessageSpans.StatusSpanFactory.buildStatusSpannable(messageText.getContext(), chat.getStatus(), message, true);


            if (customSpannable != null) {
                messageText.setText(customSpannable);
            }
        }
    }
}
