/*
 * Binds a star-rating card: the message text, an optional banner image and, while the card can
 * still be answered, a row of star options whose count is the input card's level. showOptions tags
 * the ten option layouts with their 1-based positions and reveals the first level of them.
 * styleStars sizes the stars so that count fits. onClick reads the tapped option's tag, colors the
 * stars up to that rating active and the rest inactive, then reports the rating after 100 ms. The
 * two ten-slot arrays are filled once in the constructor and shared by all these methods, index i
 * pairing option i+1's layout with its star view.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import app.resources2.AttrResources;
import app.resources2.DrawableResources;
import app.resources2.ViewResourceIds;

import app.color.ColorUtils;

import style.AppStyle;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

public class RatingWidgetHolder extends BaseMessageHolder implements View.OnClickListener {
    public ImageView imageView;
    public LinearLayout ratingContainer;
    /**
     * Sized for ten options; every loop over level or rating indexes straight into these arrays.
     */
    public ImageView[] starViews = new ImageView[10];
    public RelativeLayout[] optionLayouts = new RelativeLayout[10];
    public TextView captionView;
    public CardActionListener detailCallback;
    public CardResultListener actionCallback;

    public RatingWidgetHolder(View itemView, ConstraintLayout containerLayout, CardResultListener actionCallback, CardActionListener detailCallback) {
        super(itemView);
        super.setContentLayout(containerLayout);
        super.setCardResultListener(actionCallback);
        this.actionCallback=actionCallback;
        this.detailCallback=detailCallback;
        imageView = itemView.findViewById(ViewResourceIds.iv_banner);
        ratingContainer = itemView.findViewById(ViewResourceIds.rating_container);
        optionLayouts[0] = itemView.findViewById(ViewResourceIds.option1_layout);
        optionLayouts[1] = itemView.findViewById(ViewResourceIds.option2_layout);
        optionLayouts[2] = itemView.findViewById(ViewResourceIds.option3_layout);
        optionLayouts[3] = itemView.findViewById(ViewResourceIds.option4_layout);
        optionLayouts[4] = itemView.findViewById(ViewResourceIds.option5_layout);
        optionLayouts[5] = itemView.findViewById(ViewResourceIds.option6_layout);
        optionLayouts[6] = itemView.findViewById(ViewResourceIds.option7_layout);
        optionLayouts[7] = itemView.findViewById(ViewResourceIds.option8_layout);
        optionLayouts[8] = itemView.findViewById(ViewResourceIds.option9_layout);
        optionLayouts[9] = itemView.findViewById(ViewResourceIds.option10_layout);
        starViews[0] = itemView.findViewById(ViewResourceIds.option1_star);
        starViews[1] = itemView.findViewById(ViewResourceIds.option2_star);
        starViews[2] = itemView.findViewById(ViewResourceIds.option3_star);
        starViews[3] = itemView.findViewById(ViewResourceIds.option4_star);
        starViews[4] = itemView.findViewById(ViewResourceIds.option5_star);
        starViews[5] = itemView.findViewById(ViewResourceIds.option6_star);
        starViews[6] = itemView.findViewById(ViewResourceIds.option7_star);
        starViews[7] = itemView.findViewById(ViewResourceIds.option8_star);
        starViews[8] = itemView.findViewById(ViewResourceIds.option9_star);
        starViews[9] = itemView.findViewById(ViewResourceIds.option10_star);
        captionView = itemView.findViewById(ViewResourceIds.rating_time);
        captionView.setTypeface(AppStyle.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());
        // Stays true only when neither the image nor the rating row is shown, and is then handed
        // to bindTimestamp.
        boolean hidden = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            imageView.setVisibility(View.VISIBLE);
            hidden = false;
            ImageLoader.loadImage(imageView, message.getMeta().getDisplayCard().getImage(), 10.0f);
        } else {
            imageView.setVisibility(View.GONE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingWidgetHolder.this.detailCallback.onImageClick(message);
            }
        });
        // Same gate as the other cards: last message, non-null chat with status 2, 5 or 6, and an
        // input card.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            hidden = false;
            ratingContainer.setVisibility(View.VISIBLE);
            // For example, level 5 reveals options 1 to 5 and resets stars 0 to 4 to the inactive
            // color.
            int level = message.getMeta().getInputCard().getLevel();
            showOptions(level);
            // Resetting the visible stars keeps a selection tapped during an earlier bind from
            // carrying over.
            for (int i = 0; i < level; i++) {
                starViews[i].setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), DrawableResources.ic_star, ColorUtils.getAttrColor(itemView.getContext(), AttrResources.ratingInactiveColor)));
            }
            styleStars(level);
            // Only the options that showOptions made visible get this holder as their click
            // listener.
            for (RelativeLayout option : optionLayouts) {
                if (option.getVisibility() == View.VISIBLE) {
                    option.setOnClickListener(this);
                }
            }
        } else {
            ratingContainer.setVisibility(View.GONE);
        }
        bindTimestamp(message, hidden, captionView);
    }

    /**
     * Picks the star size and margin from the count: 3 to 5 stars get 27 dp with 9 dp margins, 6
     * get 25 dp with the base class's default margin, 7 get 23 dp and 8 get 22 dp, both with 6 dp
     * margins, and 9 or more get the small icon size with 3 dp margins. For example, with 7 stars
     * each one takes 23 + 2 × 6 = 35 dp of width. A count below 3 leaves the existing layout
     * params untouched.
     */
    public final void styleStars(int level) {
        if (level >= 3 && level <= 5) {
            for (int i = 0; i < level; i++) {
                ImageView starView = starViews[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppStyle.dpToPx(27), AppStyle.dpToPx(27));
                int margin = AppStyle.dpToPx(9);
                params.setMargins(margin, margin, margin, margin);
                starView.setLayoutParams(params);
            }
        } else if (level == 6) {
            for (int i = 0; i < level; i++) {
                ImageView starView = starViews[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppStyle.dpToPx(25), AppStyle.dpToPx(25));
                int margin = getDefaultMargin();
                params.setMargins(margin, margin, margin, margin);
                starView.setLayoutParams(params);
            }
        } else if (level == 7) {
            for (int i = 0; i < level; i++) {
                ImageView starView = starViews[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppStyle.dpToPx(23), AppStyle.dpToPx(23));
                int margin = AppStyle.dpToPx(6);
                params.setMargins(margin, margin, margin, margin);
                starView.setLayoutParams(params);
            }
        } else if (level == 8) {
            for (int i = 0; i < level; i++) {
                ImageView starView = starViews[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppStyle.dpToPx(22), AppStyle.dpToPx(22));
                int margin = AppStyle.dpToPx(6);
                params.setMargins(margin, margin, margin, margin);
                starView.setLayoutParams(params);
            }
        } else if (level >= 9) {
            for (int i = 0; i < level; i++) {
                ImageView starView = starViews[i];
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSmallIconSize(), getSmallIconSize());
                int margin = AppStyle.dpToPx(3);
                params.setMargins(margin, margin, margin, margin);
                starView.setLayoutParams(params);
            }
        }
    }

    /**
     * Resets all ten options to GONE and tags each with its position i + 1 as an Integer, which
     * onClick reads back as the rating.
     */
    public final void showOptions(int level) {
        for (int i = 0; i < optionLayouts.length; ++i) {
            RelativeLayout option = optionLayouts[i];
            option.setTag(i+1);
            option.setVisibility(View.GONE);
        }

        // Cases fall through so that exactly the first `level` options become visible.
        switch (level) {
            // A level below 3 or above 10 matches no case, so every option stays hidden.
            case 10:
                optionLayouts[9].setVisibility(View.VISIBLE);
            case 9:
                optionLayouts[8].setVisibility(View.VISIBLE);
            case 8:
                optionLayouts[7].setVisibility(View.VISIBLE);
            case 7:
                optionLayouts[6].setVisibility(View.VISIBLE);
            case 6:
                optionLayouts[5].setVisibility(View.VISIBLE);
            case 5:
                optionLayouts[4].setVisibility(View.VISIBLE);
            case 4:
                optionLayouts[3].setVisibility(View.VISIBLE);
            case 3:
                optionLayouts[2].setVisibility(View.VISIBLE);
                optionLayouts[1].setVisibility(View.VISIBLE);
                optionLayouts[0].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only option layouts carry a tag, set by showOptions, so other views are ignored.
        if (v.getTag() != null) {
            // For example, tapping the fourth option gives tag 4: stars 0 to 3 turn active and
            // stars 4 to 9 inactive.
            int rating = LiveChatUtil.getInteger(v.getTag());
            for (int i = 0; i < rating; i++) {
                starViews[i].setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), DrawableResources.ic_star, ColorUtils.getAttrColor(itemView.getContext(), AttrResources.ratingActiveColor)));
            }
            // A rating of 10 leaves no stars to reset to inactive.
            if (rating != 10) {
                for (int i = rating; i < 10; i++) {
                    starViews[i].setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), DrawableResources.ic_star, ColorUtils.getAttrColor(itemView.getContext(), AttrResources.ratingInactiveColor)));
                }
            }
            if (actionCallback != null) {
                // Reported 100 ms later; the rating is sent as both display text and value, typed
                // WidgetStarRating, with a null id.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionCallback.onInputAction(String.valueOf(rating), Message.MessageType.WidgetStarRating, String.valueOf(rating), null);
                    }
                }, 100);
            }
        }
    }

}
