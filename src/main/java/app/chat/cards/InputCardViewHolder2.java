/*
 * Binds an input-card chat message: message text, an optional image or video thumbnail, and option
 * chips the user picks from. In single selection a tap sends the choice at once; otherwise chips
 * toggle in and out of a selection and a submit button sends them. bindMessage clears the shared
 * selection state and builds one chip per option through createOptionView. Each chip's click
 * listener updates that state and the submit text's alpha. onClick reads that alpha to decide
 * whether enough options are picked, then sends the joined texts and a JSON form of the selection
 * to the CardResultListener.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import app.resources2.AttrResources;
import app.resources2.DrawableResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import json.JsonUtils;

import style.AppStyle;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import app.color.ColorUtils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonElement;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class InputCardViewHolder2 extends BaseMessageHolder implements View.OnClickListener {

    public ImageView cardImage;
    /**
     * Holds the option strings picked in multi-select when options are plain JSON strings;
     * compared with equals on toggle.
     */
    public ArrayList selectedTexts = new ArrayList();
    /**
     * Holds one Hashtable per picked object option, with "id" and "text" keys, in the order they
     * were picked.
     */
    public ArrayList selectedOptionMaps = new ArrayList();
    /**
     * Set true once any option is an object; it decides which selection list submit reads.
     */
    public boolean hasIdOptions = false;
    /**
     * Overwritten from the input card in bindMessage; onClick passes it to
     * showMinimumSelectionError when submit is pressed too early.
     */
    public int minimumSelection = 1;
    public TextView submitText;

    public FlexboxLayout optionsContainer;
    /**
     * Fixed at construction. It decides single-tap sending versus toggling and the chip colours,
     * whatever type the bound message's card has.
     */
    public Message.MessageType cardType;
    public final ConstraintLayout videoLayout;
    public final RelativeLayout videoContainer;
    public ImageView playIcon;
    public LinearLayout submitButton;
    public TextView footerText;
    public CardResultListener actionListener;
    public CardActionListener messageClickListener;

    public InputCardViewHolder2( View itemView, ConstraintLayout rootView, CardResultListener listener,
                                 Message.MessageType cardType, CardActionListener messageClickListener) {
        super(itemView);
        super.setContentLayout(rootView);
        super.setCardResultListener(listener);

        actionListener = listener;
        this.cardType = cardType;
        this.messageClickListener=messageClickListener;

        cardImage = itemView.findViewById(ViewResourceIds.cardImage);
        optionsContainer = itemView.findViewById(ViewResourceIds.optionsContainer);
        videoLayout = itemView.findViewById(ViewResourceIds.videoLayout);
        videoContainer = itemView.findViewById(ViewResourceIds.videoContainer);
        playIcon = itemView.findViewById(ViewResourceIds.playIcon);
        submitButton = itemView.findViewById(ViewResourceIds.submitButton);
        // SRC_ATOP tints the existing background drawable with the theme colour and keeps its
        // shape. Submit taps are routed to this holder's onClick.
        Drawable submitBackground = submitButton.getBackground();
        submitBackground.setColorFilter(ColorUtils.getAttrColor(submitButton.getContext(), AttrResources.submitButtonBackground), PorterDuff.Mode.SRC_ATOP);
        submitButton.setOnClickListener(this);
        submitText = itemView.findViewById(ViewResourceIds.submitText);
        submitText.setTypeface(AppStyle.getMediumTypeface());
        footerText = itemView.findViewById(ViewResourceIds.messageTime);
        footerText.setTypeface(AppStyle.getRegularTypeface());
    }

    @Override
    public void bindMessage(final SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        // The holder can be bound again, so selections from the previous message are cleared here;
        // otherwise they would be counted and submitted with the new one.
        selectedTexts.clear();
        selectedOptionMaps.clear();
        hasIdOptions = false;

        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());

        videoLayout.setVisibility(View.GONE);

        View.OnClickListener clickListener;
        // Starts true and is set false once an image, thumbnail or option chips are shown; it is
        // then passed to bindTimestamp.
        boolean status = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && (message.getMeta().getDisplayCard().getImage() != null || (message.getMeta().getDisplayCard().getLinkInfo() != null && message.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl() != null))) {
            status = false;
            String image = message.getMeta().getDisplayCard().getImage();
            // For a video card, the link thumbnail replaces the image and the play overlay is
            // shown. A tap on the video opens the link URL, but only when messageClickListener is
            // set and the URL is present.
            if (message.getMeta().getDisplayCard().getType() == Message.MessageType.WidgetVideo) {
                if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getLinkInfo() != null) {

                    image = LiveChatUtil.getString(message.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl());
                }
                videoLayout.setVisibility(View.VISIBLE);

                playIcon.setImageResource(DrawableResources.videoPlayIcon);
                playIcon.setPadding(0, 0, 0, 0);
                clickListener = v -> {
                    if (messageClickListener != null) {
                        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getLinkInfo() != null && message.getMeta().getDisplayCard().getLinkInfo().getUrl() != null) {
                            LiveChatUtil.openUrl(LiveChatUtil.getString(message.getMeta().getDisplayCard().getLinkInfo().getUrl()));
                        }
                    }

                };
                videoContainer.setOnClickListener(clickListener);
            }

            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, image, 10f);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // Reset on every bind so the image tap reports the message bound now.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (messageClickListener != null) {
                    messageClickListener.onImageClick(message);
                }
            }
        });

        // Options, submit button and bottom padding are reset first, so a message without options
        // leaves nothing from an earlier bind.
        optionsContainer.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        optionsContainer.setPadding(0, 0, 0, 0);

        if (message.getMeta() != null) {
            // Chips are built only for the last message in a chat that is non-null with status 2,
            // 5 or 6; otherwise the card shows without choices.
            if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
                if (message.getMeta().getInputCard() != null) {
                    minimumSelection = message.getMeta().getInputCard().getMinimumSelection();
                    optionsContainer.removeAllViews();
                    com.google.gson.JsonArray options = null;
                    if (message.getMeta().getInputCard().getOptions() != null) {
                        options = message.getMeta().getInputCard().getOptions().getAsJsonArray();
                    }
                    // A missing or empty options array leaves the container hidden and status
                    // unchanged.
                    if (options != null && !options.isEmpty()) {
                        status = false;
                        optionsContainer.setPadding(0, 0, 0, BaseMessageHolder.getOptionsBottomPadding());
                        optionsContainer.setVisibility(View.VISIBLE);
                        if (cardType == Message.MessageType.WidgetMultiSelect) {
                            submitButton.setVisibility(View.VISIBLE);
                            // The selection was just cleared, so its size is 0 here. With a
                            // minimum of 1, 0 < 1 and the submit text is dimmed to 0.38. Only a
                            // minimum of 0 or less starts it at full alpha.
                            if (selectedTexts.size() < message.getMeta().getInputCard().getMinimumSelection()) {
                                submitText.setAlpha(0.38f);
                            } else {
                                submitText.setAlpha(1.0f);
                            }
                        }
                        for (int i = 0; i < options.size(); i++) {
                            final JsonElement element = options.get(i);
                            if (element != null && !element.isJsonNull()) {
                                View cardViewRoot2;
                                // An object option must carry "text" and "id" members read as
                                // strings. Seeing any object flips hasIdOptions for the whole
                                // card.
                                if(element.isJsonObject()) {
                                    hasIdOptions = true;
                                    cardViewRoot2 = createOptionView(element.getAsJsonObject().get("text").getAsString(), element.getAsJsonObject().get("id").getAsString(), message.getMeta().getInputCard().getMinimumSelection(), message.getMeta().getInputCard().getMaximumSelection());
                                }else if(!element.isJsonNull()) {
                                    cardViewRoot2 = createOptionView(element.getAsString(), null, message.getMeta().getInputCard().getMinimumSelection(), message.getMeta().getInputCard().getMaximumSelection());
                                }else{
                                    cardViewRoot2 = null;
                                }
                                if(cardViewRoot2!=null) {
                                    optionsContainer.addView(cardViewRoot2);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Margin is 4dp under a visible submit button and 10dp otherwise.
        this.bindTimestamp(message, status, footerText);

        if (submitButton.getVisibility() == View.VISIBLE) {
            setFooterBottomMargin(4);
        } else {
            setFooterBottomMargin(10);
        }
    }

    /**
     * Builds a chip as a RelativeLayout holding a rounded, flat, transparent CardView, which holds
     * a coloured clickable LinearLayout with a ripple, which holds the title. Minimum and maximum
     * are captured per chip for its click listener. A null id marks a plain string option.
     */
    public final View createOptionView(final String option, final String id,int minimumSelection, int maximumSelection) {

        RelativeLayout cardView = new RelativeLayout(optionsContainer.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(layoutParams);

        final CardView cardRoot = new CardView(optionsContainer.getContext());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardRoot.setLayoutParams(layoutParams2);
        cardRoot.setRadius(BaseMessageHolder.getOptionCornerRadius());
        cardRoot.setCardElevation(0);
        cardRoot.setCardBackgroundColor(Color.TRANSPARENT);

        final LinearLayout cardRootLayout = new LinearLayout(optionsContainer.getContext());
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardRootLayout.setLayoutParams(layoutParams3);
        LiveChatUtil.applySelectableItemBackground(cardRootLayout);
        // The 42dp minimum width keeps very short options wide enough to tap.
        cardRootLayout.setMinimumWidth(AppStyle.dpToPx(42f));
        cardRootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (cardType == Message.MessageType.WidgetSingleSelection) {
            cardRootLayout.setBackgroundColor(ColorUtils.getAttrColor(cardRootLayout.getContext(), AttrResources.singleSelectionBackground));
        } else {
            cardRootLayout.setBackgroundColor(ColorUtils.getAttrColor(cardRootLayout.getContext(), AttrResources.optionBackground));
        }
        cardRootLayout.setClickable(true);

        final TextView cardRootTitle = new TextView(optionsContainer.getContext());
        cardRootTitle.setTypeface(AppStyle.getRegularTypeface());
        ViewGroup.MarginLayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.setMargins(getHorizontalMargin(), getVerticalMargin(), getHorizontalMargin(), getVerticalMargin());
        cardRootTitle.setLayoutParams(layoutParams4);
        cardRootTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (cardType == Message.MessageType.WidgetSingleSelection) {
            cardRootTitle.setTextColor(ColorUtils.getAttrColor(cardRootTitle.getContext(), AttrResources.singleSelectionText));
        } else {
            cardRootTitle.setTextColor(ColorUtils.getAttrColor(cardRootTitle.getContext(), AttrResources.optionText));
        }
        cardRootTitle.setText(option);
        cardRootTitle.setTypeface(AppStyle.getRegularTypeface());

        cardRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection sends at once: the option text as both message and value, with
                // its id, which may be null.
                if (cardType == Message.MessageType.WidgetSingleSelection) {
                    if (actionListener != null) {
                        actionListener.onInputAction(option, Message.MessageType.WidgetSingleSelection, option, id);
                    }
                } else {
                    // Plain options toggle by string equality, so two chips with the same text
                    // share one entry in selectedTexts.
                    if(id==null) {
                        if (selectedTexts.contains(option)) {
                            selectedTexts.remove(option);
                            cardRootLayout.setBackgroundColor(ColorUtils.getAttrColor(cardRootLayout.getContext(), AttrResources.optionBackground));
                            cardRootTitle.setTextColor(ColorUtils.getAttrColor(cardRootTitle.getContext(), AttrResources.optionText));
                        } else {
                            // A maximum of 0 means no upper limit. With a maximum of 2 and two
                            // already picked, a third tap shows the toast and adds nothing.
                            if(maximumSelection!=0 && selectedTexts.size() == maximumSelection){
                                Toast.makeText(cardRoot.getContext(), StringRes.maximumSelectionReached,Toast.LENGTH_SHORT).show();
                            }else{
                                selectedTexts.add(option);
                                cardRootLayout.setBackgroundColor(ColorUtils.getAttrColor(cardRootLayout.getContext(), AttrResources.selectedOptionBackground));
                                cardRootTitle.setTextColor(ColorUtils.getAttrColor(cardRootTitle.getContext(), AttrResources.selectedOptionText));
                            }
                        }
                        // Alpha is recomputed after every toggle; with a minimum of 2 and one
                        // pick, 1 < 2 keeps it at 0.38, and a second pick raises it to 1.
                        if(selectedTexts.size()<minimumSelection){
                            submitText.setAlpha(0.38f);
                        } else{
                            submitText.setAlpha(1f);
                        }
                    }else{
                        // Object options are matched by text, ignoring case, not by id. Only the
                        // first match is removed, and the loop breaks because removal shifts the
                        // indexes.
                        boolean fnd = false;
                        for(int i=0;i<selectedOptionMaps.size();i++){
                            Hashtable ht= (Hashtable) selectedOptionMaps.get(i);
                            if(ht!=null && option.equalsIgnoreCase(LiveChatUtil.getString(ht.get("text")))){
                                fnd=true;
                                selectedOptionMaps.remove(i);
                                cardRootLayout.setBackgroundColor(ColorUtils.getAttrColor(cardRootLayout.getContext(), AttrResources.optionBackground));
                                cardRootTitle.setTextColor(ColorUtils.getAttrColor(cardRootTitle.getContext(), AttrResources.optionText));
                                break;
                            }
                        }
                        if(!fnd){
                            if(maximumSelection!=0 && selectedOptionMaps.size() == maximumSelection){
                                Toast.makeText(cardRoot.getContext(), StringRes.maximumSelectionReached,Toast.LENGTH_SHORT).show();
                            }else{
                                // Hashtable rejects null values; on this branch id is non-null and
                                // option came from getAsString.
                                Hashtable<String, String> linkMap = new Hashtable<String, String>();
                                linkMap.put("id", id);
                                linkMap.put("text", option);
                                selectedOptionMaps.add(linkMap);
                                cardRootLayout.setBackgroundColor(ColorUtils.getAttrColor(cardRootLayout.getContext(), AttrResources.selectedOptionBackground));
                                cardRootTitle.setTextColor(ColorUtils.getAttrColor(cardRootTitle.getContext(), AttrResources.selectedOptionText));
                            }
                        }
                        if(selectedOptionMaps.size()<minimumSelection){
                                submitText.setAlpha(0.38f);
                        } else{
                            submitText.setAlpha(1f);
                        }
                    }
                }

            }
        });

        cardRootLayout.addView(cardRootTitle);
        cardRoot.addView(cardRootLayout);
        cardView.addView(cardRoot);

        return cardView;
    }

    /**
     * Takes dp, converts it to pixels, and expects the footer's params to be MarginLayoutParams.
     */
    public final void setFooterBottomMargin(int dpValue) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) footerText.getLayoutParams();
        layoutParams.bottomMargin = AppStyle.dpToPx(dpValue);
        footerText.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == submitButton.getId()) {
            // Full alpha is the signal that the minimum was met; any other alpha shows the
            // minimum-selection error instead of sending.
            if(submitText.getAlpha() == 1) {
                // For object options the message is the picked texts joined with ", ". With "Red"
                // and "Blue" picked it is "Red, Blue", and the value is the JsonUtils form of the
                // list of id/text maps.
                if(hasIdOptions) {
                    if (!selectedOptionMaps.isEmpty()) {
                        if (actionListener != null) {
                            ArrayList l = new ArrayList();
                            for(int i=0;i<selectedOptionMaps.size();i++){
                                l.add(((Hashtable)selectedOptionMaps.get(i)).get("text"));
                            }
                            actionListener.onInputAction(TextUtils.join(", ", l), Message.MessageType.WidgetMultiSelect, JsonUtils.toJson(selectedOptionMaps), null);
                        }
                    }
                }else {
                    // For plain options, both the joined text and the JsonUtils form of the string
                    // list are sent. An empty selection sends nothing even at full alpha.
                    if (!selectedTexts.isEmpty()) {
                        if (actionListener != null) {
                            actionListener.onInputAction(TextUtils.join(", ", selectedTexts), Message.MessageType.WidgetMultiSelect, JsonUtils.toJson(selectedTexts),null);
                        }
                    }
                }
            }else{
                showMinimumSelectionError(minimumSelection);
            }
        }
    }
}
