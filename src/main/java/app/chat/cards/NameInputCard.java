/*
 * Renders a chat message as a card that asks for a name, with an optional rounded image and a
 * forward icon on the submit control. When the card is the chat's last message, the chat status is
 * 2, 5 or 6 and the metadata has an input card, bindMessage shows the field and restores its text.
 * It first tries the MessageTextBinder store, which the TextWatcher callbacks fill on every edit,
 * and then the card's preset value. On submit, any non-blank stored text goes trimmed to the
 * CardResultListener and the store is cleared; blank input shows the card's first error message or
 * a default one.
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

public class NameInputCard extends BaseMessageHolder implements TextWatcher {
    public ImageView cardImage;
    public EditText inputField;
    public LinearLayout inputContainer;
    public CardResultListener actionHandler;
    public RelativeLayout submitLayout;
    public TextView errorText, timestampText;
    /**
     * Shared store whose "value" entry carries the text between edits, rebinds and the submit
     * click.
     */
    public MessageTextBinder dataStore;
    public ImageView iconView;

    /**
     * Styles the field with a transparent background and a 4dp rounded accent outline, and tints
     * the forward icon with the icon tint color. No watcher is attached here; addInputWatcher does
     * that.
     */
    public NameInputCard(View view, ConstraintLayout constraintLayout, CardResultListener cardActionHandler, MessageTextBinder dataStore, CardActionListener baseCallback) {
        super(view, baseCallback);
        super.setContentLayout(constraintLayout);
        this.actionHandler = cardActionHandler;
        this.dataStore = dataStore;
        cardImage = view.findViewById(ViewResourceIds.card_image);
        inputField = view.findViewById(ViewResourceIds.name_input_field);
        inputField.setBackground(ColorUtils.createRoundedDrawable(Color.TRANSPARENT, ColorUtils.getAttrColor(inputField.getContext(), AttrResources.input_accent_color), AppStyle.dpToPx(4f), 0, 0));
        inputField.setTypeface(AppStyle.getRegularTypeface());
        applyInputStyle(inputField);
        inputContainer = view.findViewById(ViewResourceIds.name_input_layout);
        submitLayout = view.findViewById(ViewResourceIds.submit_layout);
        iconView = view.findViewById(ViewResourceIds.forward_icon);
        iconView.setColorFilter(ColorUtils.getAttrColor(iconView.getContext(), AttrResources.icon_tint_color));
        errorText = view.findViewById(ViewResourceIds.error_text);
        errorText.setTypeface(AppStyle.getRegularTypeface());
        timestampText = view.findViewById(ViewResourceIds.nameTimestampTextView);
        timestampText.setTypeface(AppStyle.getRegularTypeface());
    }

    /**
     * Detaching lets setText run without writing to the store or hiding the error line.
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
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());
        // Becomes true only when there is no image and the input area stays hidden; it is handed
        // to bindTimestamp.
        boolean isExpanded = false;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null
                && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10f);
            isExpanded = false;
        } else {
            cardImage.setVisibility(View.GONE);
            isExpanded = true;
        }
        // Attached on every bind, even when the image is hidden; a click reports the bound
        // message.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCardActionListener().onImageClick(message);
            }
        });
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null
                && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(message.getMeta().getInputCard().getPlaceholder());
            // Clears any error left from an earlier bind before the text is restored.
            errorText.setVisibility(View.GONE);

            // Restore the value typed earlier, else fall back to the card's preset value
            Hashtable<String, String> localvalue = dataStore.getInputValues();
            String text = localvalue != null ? localvalue.get("value") : null;
            // An empty stored string counts as nothing stored and falls through to the preset.
            if (text != null && text.length() > 0) {
                inputField.setText(text);
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                // Writing the preset into the store means submitting without typing still sends
                // it.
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
            setupInputField(inputField);
            applyRoundedBackground(submitLayout, AppStyle.dpToPx(3f), AttrResources.submit_color);
            submitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click uses the stored value, not the field, and accepts any text that is
                    // non-blank after trimming. For example, "  Ana " is sent as "Ana" for both
                    // display and value, while "   " shows the error. message.getMeta() is
                    // non-null here because the enclosing branch required it.
                    Hashtable<String, String> data = dataStore.getInputValues();
                    String value = data != null ? data.get("value") : null;
                    if (value != null && value.trim().length() > 0) {
                        actionHandler.onInputAction(value.trim(), Message.MessageType.WidgetInputName, value.trim(), null);
                        dataStore.setInputValues(null);
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        // If the error list is null or empty, the default invalid-name string is
                        // used.
                        List<String> inputErrorMessages = message.getMeta().getInputCard().getError();
                        if (inputErrorMessages != null && inputErrorMessages.size() > 0) {
                            errorText.setText(String.valueOf(inputErrorMessages.get(0)));
                        } else {
                            errorText.setText(StringRes.invalid_name_error);
                        }
                    }
                }
            });
            // Stays false here even if no image was shown, because the input area is now visible.
            isExpanded = false;
        } else {
            inputContainer.setVisibility(View.GONE);
        }
        bindTimestamp(message, isExpanded, timestampText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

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
