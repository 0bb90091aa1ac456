/*
 * Binds a chat message carrying an input card: its text, an optional rounded card image and a
 * reply button that opens an action sheet built from the message's meta. The button appears only
 * on the chat's last message while the chat status is 2, 5 or 6, and the sheet's result goes to
 * the CardResultListener given at construction. bindMessage stores the message that onClick later
 * serializes, so it must run before any click.
 */
package app.chat.cards;

import fragments.ActionSheetFragment;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import app.color.ColorUtils;

import app.resources2.AttrResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import style.AppStyle;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import app.ui.LiveChatActivity;

import app.network.JsonHelper;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

public class InputCardViewHolder extends BaseMessageHolder implements View.OnClickListener {

    public CardResultListener listener;
    public CardActionListener actionListener;
    public ImageView imageView;
    public LinearLayout inputLayout;
    public TextView inputLabel;
    public ImageView tintedIcon;

    public Message boundMessage;

    public InputCardViewHolder(View inputCardView,
                        ConstraintLayout contentLayout,
                        CardResultListener cardResultListener,
                        CardActionListener actionListener) {
        super(inputCardView);

        super.setContentLayout(contentLayout);
        super.setCardResultListener(cardResultListener);

        this.listener = cardResultListener;
        this.actionListener = actionListener;

        imageView = inputCardView.findViewById(ViewResourceIds.card_image);
        inputLayout = inputCardView.findViewById(ViewResourceIds.cardInputLayout);
        // SRC_ATOP recolours the input background with the tint colour while keeping its shape;
        // the icon gets the tint colour too.
        inputLayout.getBackground().setColorFilter(ColorUtils.getAttrColor(inputLayout.getContext(), AttrResources.attrTintColor), PorterDuff.Mode.SRC_ATOP);

        inputLabel = inputCardView.findViewById(ViewResourceIds.inputLabel);
        inputLabel.setTypeface(AppStyle.getRegularTypeface());
        tintedIcon = inputCardView.findViewById(ViewResourceIds.tintedIcon);
        tintedIcon.setColorFilter(ColorUtils.getTintColor(inputCardView.getContext()));

    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        this.boundMessage = message;

        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, true, !message.isLastMessage());

        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            imageView.setVisibility(View.VISIBLE);
            // The card image is loaded with corner radius 10.
            ImageLoader.loadRoundedImage(imageView, message.getMeta().getDisplayCard().getImage(), 10);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Set on every bind, even when the image is hidden, so a click always reports the message
        // currently bound.
        imageView.setOnClickListener(v -> actionListener.onImageClick(message));

        // The reply button is offered only on the chat's last message and only for statuses 2, 6
        // and 5; every other case hides it, which also resets recycled holders.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)){

            inputLayout.setVisibility(View.VISIBLE);

            // Meta or its input card may be absent; a missing or null label
            // falls back to the default reply text.
            String label = (message.getMeta() != null && message.getMeta().getInputCard() != null) ? message.getMeta().getInputCard().getLabel() : null;

            if (label == null) {
                inputLabel.setText(StringRes.message_reply);
            } else {
                inputLabel.setText(label);
            }

            if (chat.getStatus() != 4 && chat.getStatus() != 3) {
                inputLayout.setOnClickListener(this);
            } else {
                inputLayout.setVisibility(View.GONE);
            }

        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views, or on a message without meta, are ignored. The cast requires the
        // view's context to be a LiveChatActivity; any other context throws ClassCastException.
        if (v.getId() == inputLayout.getId() && boundMessage.getMeta() != null) {
            FragmentManager manager = ((LiveChatActivity) inputLayout.getContext()).getSupportFragmentManager();

            ActionSheetFragment actionSheetFragment = new ActionSheetFragment();

            Bundle bundle = new Bundle();
            // The whole meta is serialized with Gson and passed to the sheet under the "data" key.
            bundle.putString("data", JsonHelper.getGson().toJson(boundMessage.getMeta())); // No I18N
            actionSheetFragment.setArguments(bundle);

            // The sheet is added over cardBackContainer and pushed to the back stack under its
            // class name, so Back removes it.
            manager.beginTransaction()
                    .add(ViewResourceIds.cardBackContainer, actionSheetFragment, ActionSheetFragment.class.getName())
                    .addToBackStack(ActionSheetFragment.class.getName())
                    .commit();

            // commit() only schedules the transaction, so this listener is attached before the
            // fragment runs. Results are dropped when no listener was given or the type is null.
            actionSheetFragment.setOnResultListener((type, auth, key, val) -> {
                CardResultListener cardResultListener = listener;
                if (cardResultListener != null && type != null) {
                    cardResultListener.onInputAction(type, auth, key, val);
                }
            });
        }
    }
}
