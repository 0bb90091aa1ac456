package app.chat.cards;

import app.chat.listeners.CardActionListener;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import listeners.ChatActionListener;
import style.AppStyle;

/**
 * A bot's file-upload card: its question and, while it is the newest message, an upload button
 * that opens the screen's picker for the card (its extensions and count limits).
 */
public class FileUploadCardHolder extends BaseMessageHolder {
    public TextView uploadButton;

    public FileUploadCardHolder(View itemView, ConstraintLayout contentContainer, CardActionListener actionListener) {
        super(itemView, actionListener);
        setContentLayout(contentContainer);
        uploadButton = itemView.findViewById(R.id.siq_file_upload_button);
        uploadButton.setTypeface(AppStyle.getMediumTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        // An answered card (no longer the newest message) takes no more files.
        if (message.isLastMessage() && getCardActionListener() instanceof ChatActionListener) {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(view -> ((ChatActionListener) getCardActionListener()).onFileUploadRequested(message));
        } else {
            uploadButton.setVisibility(View.GONE);
        }
    }
}
