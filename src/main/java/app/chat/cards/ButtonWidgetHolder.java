/*
 * Binds a chat message that carries a button card: the message text, an optional banner image and,
 * only when the card can still be answered, a tinted action button. Tapping the button opens a
 * picker dialog fragment 200 ms later, passing the message meta as JSON under the "data" argument.
 * The dialog's selection is forwarded to the result listener given to the constructor. The
 * constructor looks up the views that bindMessage fills, and the click handler reads the message
 * stored by the latest bind.
 */
package app.chat.cards;

import app.chat.dialogs.PickerDialogFragment;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;
import app.chat.listeners.SelectionCallback;

import livechat.ui.view.ViewStyler;

import app.resources2.AttrResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import app.color.ColorUtils;

import style.AppStyle;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import app.network.JsonHelper;

import app.ui.LiveChatActivity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

public class ButtonWidgetHolder extends BaseMessageHolder implements View.OnClickListener {

    public ImageView imageView;
    public View actionButton;
    public TextView labelView;
    /**
     * Set on every bind so the delayed click handler serializes the meta of the message currently
     * shown, not one from an earlier bind.
     */
    public Message message;
    public CardResultListener actionCallback;
    public CardActionListener detailCallback;

    public ButtonWidgetHolder(View itemView, ConstraintLayout containerLayout, CardResultListener actionCallback, CardActionListener detailCallback) {
        super(itemView);
        super.setContentLayout(containerLayout);
        super.setCardResultListener(actionCallback);
        this.actionCallback=actionCallback;
        this.detailCallback=detailCallback;
        imageView = itemView.findViewById(ViewResourceIds.iv_banner);
        ViewStyler.applyCorners(imageView,getImageCorners());
        actionButton = itemView.findViewById(ViewResourceIds.button_bg);
        // Tints the button background with the theme's button color; SRC_ATOP keeps the drawable's
        // shape and alpha and replaces only its color.
        actionButton.getBackground().setColorFilter(ColorUtils.getAttrColor(actionButton.getContext(),AttrResources.buttonBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        labelView = itemView.findViewById(ViewResourceIds.title);
        labelView.setTypeface(AppStyle.getMediumTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        this.message = message;
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), true);
        // The image needs meta, display card and image all non-null; otherwise it is set to GONE
        // so an image from an earlier bind does not stay visible.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(imageView, message.getMeta().getDisplayCard().getImage(), 10.0f);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Replaced on each bind; the anonymous class captures this bind's message and reports it
        // to the detail listener.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonWidgetHolder.this.detailCallback.onImageClick(message);
            }
        });
        // The button is offered only for the last message of a non-null chat whose status is 2, 5
        // or 6, with an input card in the meta; every other case hides it.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            actionButton.setVisibility(View.VISIBLE);
            String text = message.getMeta().getInputCard().getLabel();
            // A missing label falls back to the generic button string resource.
            if (text == null) {
                labelView.setText(StringRes.livechat_button_label);
            } else {
                labelView.setText(text);
            }
            actionButton.setOnClickListener(this);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the action button proceed, and the dialog is posted 200 ms later on the
        // click thread's looper.
        if (v.getId() == actionButton.getId())
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Requires the button's context to be a LiveChatActivity, or the cast throws.
                    FragmentManager fragmentManager = ((LiveChatActivity) actionButton.getContext()).getSupportFragmentManager();
                    PickerDialogFragment fragment = new PickerDialogFragment();
                    fragment.setSelectionCallback(new SelectionCallback() {
                        @Override
                        public void onSelected(String displayText, Message.MessageType messageType, String value, String id) {
                            if (actionCallback != null) {
                                actionCallback.onInputAction(displayText, messageType, value, id);
                            }
                        }
                    });

                    Bundle arguments = new Bundle();
                    arguments.putString("data", JsonHelper.getGson().toJson(message.getMeta()));
                    fragment.setArguments(arguments);
                    // The picker goes into fragment_container and onto the back stack, so Back
                    // pops it off again.
                    fragmentManager.beginTransaction().add(ViewResourceIds.fragment_container, fragment).addToBackStack(null).commit();
                }
            }, 200);
    }
}
