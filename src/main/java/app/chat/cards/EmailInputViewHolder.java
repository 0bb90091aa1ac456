/*
 * Shows a chat message as a card that can carry an image and, on the latest message of a chat
 * whose status is 2, 5 or 6 and that has an input card, an email entry box with a send button.
 * Typed text reaches a shared MessageTextBinder table under the key "value" through this holder's
 * TextWatcher callbacks, but only after addInputWatcher has attached them. bindMessage restores
 * that draft when the view is bound again, and the send button reads the table, not the field. On
 * send, the trimmed text is matched against the platform email pattern. It is then either passed
 * to the CardResultListener, with the draft cleared, or an error line is shown.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import app.resources2.AttrResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import style.AppStyle;

import app.color.ColorUtils;
import app.chat.adapter.MessageTextBinder;
import images.ImageLoader;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Hashtable;
import java.util.List;

public class EmailInputViewHolder extends BaseMessageHolder implements TextWatcher {

    public TextView errorText, statusText;
    public EditText inputField;
    public LinearLayout inputContainer;
    public RelativeLayout submitButton;
    /**
     * Holds the draft between binds. Send reads input only from here, so text in the field counts
     * only after the watcher has copied it in.
     */
    public MessageTextBinder dataStore;
    /**
     * Receives the submitted address. The CardActionListener given to the constructor goes to the
     * superclass instead and handles image clicks.
     */
    public CardResultListener actionListener;
    public ImageView displayImage;

    public EmailInputViewHolder(View view, ConstraintLayout container, CardResultListener messageAdapter, MessageTextBinder dataStore, CardActionListener actionListener) {
        super(view, actionListener);
        setContentLayout(container);
        this.actionListener = messageAdapter;
        this.dataStore = dataStore;
        displayImage=view.findViewById(ViewResourceIds.displayCardImage);
        inputField = view.findViewById(ViewResourceIds.emailInputField);
        // The field's background is a drawable built from the theme's input background color and a
        // 4 dp value.
        int color=ColorUtils.getAttrColor(inputField.getContext(), AttrResources.inputBackgroundColor);
        int out=AppStyle.dpToPx(4.0F);
        Drawable drawable= ColorUtils.createRoundedDrawable(0,color,out, 0,0);
        inputField.setBackground(drawable);
        inputField.setTypeface(AppStyle.getRegularTypeface());
        applyInputStyle(inputField);
        inputContainer = view.findViewById(ViewResourceIds.emailInputLayout);
        submitButton = view.findViewById(ViewResourceIds.inputSendButton);
        errorText = view.findViewById(ViewResourceIds.inputErrorText);
        errorText.setTypeface(AppStyle.getRegularTypeface());
        statusText=view.findViewById(ViewResourceIds.emailStatusText);
        statusText.setTypeface(AppStyle.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());
        // Is true only when meta, its display card and that card's image are all non-null.
        boolean hasDisplayImage=message.getMeta() !=null && message.getMeta().getDisplayCard()!=null && message.getMeta().getDisplayCard().getImage() !=null;
        if(hasDisplayImage) {
            displayImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(displayImage,message.getMeta().getDisplayCard().getImage(), 10.0f);
        }
        else{
            displayImage.setVisibility(View.GONE);
        }
        // The click listener is attached even when the image is hidden, and it forwards the whole
        // message.
        displayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCardActionListener().onImageClick(message);
            }
        });
        // Stays true unless the input box is shown below. It then decides both whether the
        // container is hidden and the timestamp flag.
        boolean greet=true;
        // The box is offered only on the last message of a non-null chat with status 2, 5 or 6. In
        // every other case the container is hidden further down.
        if(message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            if (message.getMeta() != null && message.getMeta().getInputCard() != null) {
                inputContainer.setVisibility(View.VISIBLE);
                inputField.setHint(message.getMeta().getInputCard().getPlaceholder());
                String text = null;
                // Prefill order: a saved non-empty draft first, then the card's preset value,
                // otherwise an empty field.
                Hashtable table = dataStore.getInputValues();
                if (table != null) {
                    text = (String) table.get("value");
                }
                if (text != null && text.length() > 0) {
                    inputField.setText(text);
                    inputField.setSelection(inputField.getText().toString().length());
                } else if(message.getMeta().getInputCard().getValue()!=null) {
                    Hashtable<String, String> input = new Hashtable<>();
                    input.put("value", message.getMeta().getInputCard().getValue());
                    // The preset is also written to the store, so pressing send works without any
                    // edit.
                    dataStore.setInputValues(input);
                    inputField.setText(message.getMeta().getInputCard().getValue());
                    inputField.setSelection(inputField.getText().toString().length());
                }else {
                    inputField.setText(null);
                }
                // Posting defers focus and the keyboard to the view's message queue, which runs
                // after this bind has returned.
                inputField.post(new Runnable() {
                    @Override
                    public void run() {
                        inputField.requestFocus();
                        LiveChatUtil.showKeyboard(inputField);
                    }
                });

                String value = inputField.getText().toString().trim();
                // Empty input shows no error on bind. Input " abc " trims to "abc", fails the
                // pattern, and shows the error at once.
                boolean shouldShowError = value.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(value).matches();
                renderError(shouldShowError, message.getMeta());
                setupInputField(inputField);

                applyRoundedBackground(submitButton, AppStyle.dpToPx(3.0F), AttrResources.buttonBackgroundColor);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = null;
                        Hashtable table = dataStore.getInputValues();
                        if (table != null) {
                            text = (String) table.get("value");
                        }
                        // The matcher runs on the trimmed text, which is also what gets sent.
                        if (text != null && text.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()) {
                            actionListener.onInputAction(text.trim(), Message.MessageType.WidgetInputEmail, text.trim(), null);
                            // Clearing the store keeps the next bind from restoring the address
                            // that was just sent.
                            dataStore.setInputValues(null);
                        } else {
                            renderError(true, message.getMeta());
                        }
                    }
                });
                greet=false;
            }
        }
        if(greet) {
            inputContainer.setVisibility(View.GONE);
        }
        // Without an input card the flag also depends on the display image
        bindTimestamp(message, greet && !hasDisplayImage,statusText);
    }

    /**
     * Shows the first error string from the input card, or the default invalid-email text when
     * that list is null or empty. If the card itself is null, the line becomes visible with
     * whatever text it already had. Callers here always pass a non-null meta.
     */
    private void renderError(boolean show, Message.Meta meta) {
        if (show) {
            errorText.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> errors = meta.getInputCard().getError();
                if (errors != null && errors.size() > 0) {
                    errorText.setText(String.valueOf(errors.get(0)));
                } else {
                    errorText.setText(StringRes.invalidEmail);
                }
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error until the next failed send or bind.
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces the stored table with a new one on every change. It holds only "value", so any
        // other key is dropped.
        Hashtable table=new Hashtable();
        table.put("value", s.toString());
        dataStore.setInputValues(table);
    }

    /**
     * Pairs with addInputWatcher. Once removed, edits no longer reach the store that send reads.
     */
    public void removeInputWatcher() {
        inputField.removeTextChangedListener(this);
    }

    public void addInputWatcher() {
        inputField.addTextChangedListener(this);
    }
}
