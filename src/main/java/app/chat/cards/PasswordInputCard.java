/*
 * Renders a chat message as a card that asks for a password. It has an optional image, a toggle
 * that masks or reveals the typed text, and a separate submit button. The input area and button
 * appear only when the card is the chat's last message, the chat status is 2, 5 or 6 and the
 * metadata has an input card. The TextWatcher callbacks store typed text in the MessageTextBinder
 * under "value", and bindMessage restores only that stored text, never a preset. On submit, the
 * field's own text is read; non-empty text goes to the CardResultListener with a fixed mask as its
 * display text, and the store is cleared.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import app.color.ColorUtils;
import app.resources2.AttrResources;
import app.resources2.DrawableResources;
import app.resources2.ViewResourceIds;
import app.resources2.StringRes;

import style.AppStyle;

import app.chat.adapter.MessageTextBinder;
import images.ImageLoader;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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

public class PasswordInputCard extends BaseMessageHolder implements TextWatcher {
    public ImageView cardImage, passwordIcon;
    public EditText inputField;
    public LinearLayout inputContainer;
    public LinearLayout submitLayout;
    public CardResultListener actionHandler;
    public TextView errorText, labelText, timestampText;
    public RelativeLayout passwordToggle;
    /**
     * Holds the in-progress password under "value" so a rebind can restore it; submitting sets it
     * to null.
     */
    public MessageTextBinder dataStore;
    public ConstraintLayout rootLayout;
    /**
     * Tints the submit button's background with the input accent color using SRC_ATOP, colors its
     * label with the submit color, and tints the visibility icon. Each of the three tints reads
     * its color from the button's or icon's theme attributes.
     */
    public PasswordInputCard(View view, ConstraintLayout constraintLayout, CardResultListener cardActionHandler, MessageTextBinder dataStore, CardActionListener baseCallback) {
        super(view, baseCallback);
        super.setContentLayout(constraintLayout);
        this.actionHandler = cardActionHandler;
        this.dataStore = dataStore;
        rootLayout = view.findViewById(ViewResourceIds.password_card_layout);
        cardImage = view.findViewById(ViewResourceIds.card_image);
        inputContainer = view.findViewById(ViewResourceIds.password_input_layout);
        inputField = view.findViewById(ViewResourceIds.password_input_field);
        inputField.setBackground(ColorUtils.createRoundedDrawable(Color.TRANSPARENT, ColorUtils.getAttrColor(inputField.getContext(), AttrResources.input_accent_color), AppStyle.dpToPx(4f), 0, 0));
        inputField.setTypeface(AppStyle.getRegularTypeface());
        applyInputStyle(inputField);

        submitLayout = view.findViewById(ViewResourceIds.submit_btn);
        submitLayout.getBackground().setColorFilter(ColorUtils.getAttrColor(submitLayout.getContext(), AttrResources.input_accent_color), PorterDuff.Mode.SRC_ATOP);
        labelText = view.findViewById(ViewResourceIds.labelText);
        labelText.setTextColor(ColorUtils.getAttrColor(submitLayout.getContext(), AttrResources.submit_color));
        labelText.setTypeface(AppStyle.getMediumTypeface());

        passwordToggle = view.findViewById(ViewResourceIds.password_toggle);
        passwordIcon = view.findViewById(ViewResourceIds.password_icon);
        passwordIcon.setColorFilter(ColorUtils.getAttrColor(passwordIcon.getContext(), AttrResources.password_icon_color), PorterDuff.Mode.SRC_ATOP);

        errorText = view.findViewById(ViewResourceIds.error_text);
        errorText.setTypeface(AppStyle.getRegularTypeface());
        timestampText = view.findViewById(ViewResourceIds.passwordTimestampTextView);
        timestampText.setTypeface(AppStyle.getRegularTypeface());
    }

    /**
     * While detached, restoring text with setText does not write the store or hide the error line.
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
        applyBackgroundColor(rootLayout, AttrResources.card_background_color);
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());
        // Assigned in every branch below: true only when there is no image and the input area is
        // hidden. bindTimestamp reads it.
        boolean isExpanded;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10f);
            isExpanded = false;
        } else {
            cardImage.setVisibility(View.GONE);
            isExpanded = true;
        }
        // Set on every bind, so a click on the image reports this message even when the image is
        // hidden.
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
            // The submit button sits outside inputContainer, so each branch shows or hides it
            // separately.
            submitLayout.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);

            // Only text typed earlier is restored; with nothing stored, the field is emptied even
            // if the input card carries a value.
            Hashtable<String, String> localvalue = dataStore.getInputValues();
            String text = localvalue != null ? localvalue.get("value") : null;
            if (text != null && text.length() > 0) {
                inputField.setText(text);
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                inputField.setText(null);
            }
            // A null transformation method means the text is shown in plain form, so a click masks
            // it; otherwise a click unmasks it. Either way, the cursor moves back to the end of
            // the text, the icon is swapped to match the new state, and the tint is applied again
            // to the swapped drawable.
            passwordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputField.getTransformationMethod() == null) { // Password is visible, hide it
                        inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        inputField.setSelection(inputField.getText().length());
                        passwordIcon.setImageDrawable(passwordIcon.getContext().getResources().getDrawable(DrawableResources.ic_password_hidden));
                        passwordIcon.setColorFilter(ColorUtils.getAttrColor(passwordIcon.getContext(), AttrResources.password_icon_color), PorterDuff.Mode.SRC_ATOP);
                    } else { // Password is hidden, show it
                        inputField.setTransformationMethod(null);
                        inputField.setSelection(inputField.getText().length());
                        passwordIcon.setImageDrawable(passwordIcon.getContext().getResources().getDrawable(DrawableResources.ic_password_visible));
                        passwordIcon.setColorFilter(ColorUtils.getAttrColor(passwordIcon.getContext(), AttrResources.password_icon_color), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });
            // The click reads the field directly rather than the store and accepts any non-empty
            // text, spaces included, without trimming. For example, "ab c " is passed unchanged as
            // the value, while "********" is passed as the display text. An empty field shows the
            // empty-password error instead.
            submitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputField != null && inputField.getText() != null && inputField.getText().length() > 0) {
                        actionHandler.onInputAction("********", Message.MessageType.WidgetInputName, inputField.getText().toString(), null);
                        // Clearing the store means a later rebind starts with an empty field.
                        dataStore.setInputValues(null);
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(StringRes.empty_password_error);
                    }
                }
            });
            isExpanded = false;
        } else {
            inputContainer.setVisibility(View.GONE);
            // Hiding the button as well as the container removes the whole input area from older
            // or closed cards.
            submitLayout.setVisibility(View.GONE);
        }
        // Runs in both branches, after visibility has been settled for this bind.
        setupInputField(inputField);
        bindTimestamp(message, isExpanded, timestampText);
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
