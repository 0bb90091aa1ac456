/*
 * Renders a chat message as a card that asks for an email address, with an optional image. The
 * input area appears only when the card is the chat's last message and the chat status is 2, 5 or
 * 6. The TextWatcher callbacks copy typed text into the shared MessageTextBinder under the key
 * "value", and bindMessage reads that map back, so the typed text survives a rebind. On submit,
 * the stored value is checked against Android's email pattern; a match goes trimmed to the
 * CardResultListener and clears the store, and a miss shows an error taken from the card's
 * metadata or a default string.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import app.color.ColorUtils;
import app.resources2.AttrResources;
import app.resources2.ViewResourceIds;
import app.resources2.StringRes;

import style.AppStyle;

import app.chat.adapter.MessageTextBinder;
import images.ImageLoader;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.Hashtable;
import java.util.List;

public class EmailInputCard extends BaseMessageHolder implements TextWatcher {
    public ImageView cardImage;
    public ConstraintLayout cardLayout;
    public EditText inputField;
    public LinearLayout inputContainer;
    /**
     * actionHandler receives the submitted address; dataStore holds the in-progress text between
     * binds and clicks.
     */
    public CardResultListener actionHandler;
    public RelativeLayout submitLayout;
    public TextView errorText, timestampText;
    public MessageTextBinder dataStore;

    /**
     * Finds the views by id and gives the field a transparent background with a 4dp rounded
     * outline in the input accent color. The watcher is not attached here, so typing is recorded
     * only after addInputWatcher has been called.
     */
    public EmailInputCard(View view, ConstraintLayout constraintLayout, CardResultListener cardActionHandler, MessageTextBinder dataStore, CardActionListener baseCallback) {
        super(view, baseCallback);
        super.setContentLayout(constraintLayout);
        this.actionHandler = cardActionHandler;
        this.dataStore = dataStore;
        cardLayout = view.findViewById(ViewResourceIds.email_card_layout);
        cardImage = view.findViewById(ViewResourceIds.card_image);
        inputField = view.findViewById(ViewResourceIds.email_input_field);
        inputField.setBackground(ColorUtils.createRoundedDrawable(Color.TRANSPARENT, ColorUtils.getAttrColor(inputField.getContext(), AttrResources.input_accent_color), AppStyle.dpToPx(4f), 0, 0));
        inputField.setTypeface(AppStyle.getRegularTypeface());
        applyInputStyle(inputField);
        inputContainer = view.findViewById(ViewResourceIds.email_input_layout);
        submitLayout = view.findViewById(ViewResourceIds.submit_layout);
        errorText = view.findViewById(ViewResourceIds.error_text);
        errorText.setTypeface(AppStyle.getRegularTypeface());
        timestampText = view.findViewById(ViewResourceIds.emailTimestampTextView);
        timestampText.setTypeface(AppStyle.getRegularTypeface());
    }
    /**
     * While detached, setText calls on the field neither overwrite the stored value nor hide the
     * error line.
     */
    public void removeInputWatcher() {
        inputField.removeTextChangedListener(this);
    }

    public void addInputWatcher() {
        inputField.addTextChangedListener(this);
    }
    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        applyBackgroundColor(cardLayout, AttrResources.card_background_color);
        // Ends true only when no image is shown and the input area is hidden; bindTimestamp
        // receives it.
        boolean isExpanded = false;
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null
                && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12f);
            isExpanded = false;
        } else {
            cardImage.setVisibility(View.GONE);
            isExpanded = true;
        }
        // Set on every bind whether or not the image is visible; a click forwards the bound
        // message to the base callback.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCardActionListener().onImageClick(message);
            }
        });
        // Every other case, including a null chat or missing input-card metadata, hides the input
        // area.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null
                && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(message.getMeta().getInputCard().getPlaceholder());
            // Restore the value typed earlier, else fall back to the card's preset value
            Hashtable<String, String> localvalue = dataStore.getInputValues();
            String text = localvalue != null ? localvalue.get("value") : null;
            if (text != null && !text.isEmpty()) {
                inputField.setText(text);
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                // A preset value is also written into the store, so pressing submit without typing
                // sends the preset. setSelection places the cursor after the last character.
                if (message.getMeta().getInputCard().getValue() != null) {
                    Hashtable<String, String> updatableData = new Hashtable<>();
                    updatableData.put("value", message.getMeta().getInputCard().getValue());
                    dataStore.setInputValues(updatableData);
                    inputField.setText(message.getMeta().getInputCard().getValue());
                    inputField.setSelection(inputField.getText().toString().length());
                } else {
                    inputField.setText(null);
                }
            }
            boolean isInvalidEmail = inputField.getText().toString().trim().length() > 0
                    && !android.util.Patterns.EMAIL_ADDRESS.matcher(inputField.getText().toString().trim()).matches();
            updateErrorState(isInvalidEmail, message.getMeta());
            setupInputField(inputField);
            applyRoundedBackground(submitLayout, AppStyle.dpToPx(3f), AttrResources.submit_color);
            submitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Hashtable<String, String> data = dataStore.getInputValues();
                    String value = data != null ? data.get("value") : null;
                    if (value != null && value.trim().length() > 0 && android.util.Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()) {
                        actionHandler.onInputAction(value.trim(), Message.MessageType.WidgetInputEmail, value.trim(), null);
                        dataStore.setInputValues(null);
                    } else {
                        updateErrorState(true, message.getMeta());
                    }
                }
            });
            isExpanded = false;
        } else {
            inputContainer.setVisibility(View.GONE);
        }
        bindTimestamp(message, isExpanded, timestampText);
    }

    /**
     * When shown, the error text is the first entry of the input card's error list, or the default
     * invalid-email string if that list is null or empty. If meta has no input card, the line
     * becomes visible with whatever text it had. meta must be non-null when isError is true.
     */
    public final void updateErrorState(boolean isError, Message.Meta meta) {
        if (isError) {
            errorText.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> inputErrorMessages = meta.getInputCard().getError();
                if (inputErrorMessages != null && inputErrorMessages.size() > 0) {
                    errorText.setText(inputErrorMessages.get(0));
                } else {
                    errorText.setText(StringRes.invalid_email_error);
                }
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Replaces the whole stored map with a new one holding only the field's current full text, so
     * each edit overwrites the previous value.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Hashtable<String, String> updatableData = new Hashtable<>();
        updatableData.put("value", charSequence.toString());
        dataStore.setInputValues(updatableData);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        errorText.setVisibility(View.GONE);
    }
}
