/*
 * Renders a chat message that shares a knowledge-base article as a rounded card with an author
 * name and avatar, the resource title and a formatted time, and opens that article when tapped.
 * The constructor looks up and styles every view once. bindMessage then fills the views from the
 * message's meta on each bind and attaches the tap listeners, and loadAvatar shows a theme-matched
 * placeholder before fetching the author's picture. onClick reads the message back through
 * getMessage, so it relies on bindMessage having run first.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import app.color.ColorUtils;
import app.resources2.AttrResources;
import app.resources2.DrawableResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import style.AppStyle;
import images.ImageLoader;
import urls.ImageUrlBuilder;
import androidx.appcompat.content.res.AppCompatResources;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.livechat.android.ZohoLiveChat;

import com.bumptech.glide.request.target.Target;

public class ArticleMessageHolder extends BaseMessageHolder implements View.OnClickListener {
    public LinearLayout cardContainer;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView avatar;
    public TextView authorView;
    public View divider;
    public TextView timeView;

    public ArticleMessageHolder(View itemView, ConstraintLayout contentContainer, CardResultListener cardResultListener, CardActionListener cardActionListener) {
        super(itemView, cardActionListener);
        setContentLayout(contentContainer);

        setCardResultListener(cardResultListener);

        // Keeps the content container at least the shared minimum card width, however short its
        // text is.
        contentContainer.setMinWidth(getMinCardWidth());

        cardContainer = itemView.findViewById(ViewResourceIds.articleCard);
        // Long-press is wired once here, while the tap listeners are attached in bindMessage.
        cardContainer.setOnLongClickListener(getLongClickListener());

        divider = itemView.findViewById(ViewResourceIds.articleDivider);

        float radius = BaseMessageHolder.getCornerRadius();

        // The background is a rounded drawable filled with the theme's card color; the float
        // radius is truncated to whole pixels, so 12.7 becomes 12.
        cardContainer.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(cardContainer.getContext(), AttrResources.cardColor), (int) radius, 0, -1));

        titleView = itemView.findViewById(ViewResourceIds.articleTitle);
        titleView.setTextColor(ColorUtils.getAttrColor(titleView.getContext(), android.R.attr.textColorPrimary));
        titleView.setTypeface(AppStyle.getRegularTypeface());

        subtitleView = itemView.findViewById(ViewResourceIds.articleSubtitle);
        subtitleView.setTextColor(ColorUtils.getAttrColor(subtitleView.getContext(), android.R.attr.textColorPrimary));
        subtitleView.setTypeface(AppStyle.getRegularTypeface());

        avatar = itemView.findViewById(ViewResourceIds.articleAvatar);

        authorView = itemView.findViewById(ViewResourceIds.articleAuthor);
        authorView.setTextColor(ColorUtils.getAttrColor(authorView.getContext(), android.R.attr.textColorSecondary));
        authorView.setTypeface(AppStyle.getSecondaryTypeface());

        timeView = itemView.findViewById(ViewResourceIds.articleTime);
        timeView.setTextColor(ColorUtils.getAttrColor(timeView.getContext(), AttrResources.timeTextColor));
        timeView.setTypeface(AppStyle.getSecondaryTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        // A reply gets a 2dp divider and any other message 1dp; the params are written back so the
        // layout picks up the new width.
        ConstraintLayout.LayoutParams dividerLp = (ConstraintLayout.LayoutParams) divider.getLayoutParams();
        if (message.getReplyTo() != null) {
            dividerLp.width = AppStyle.dpToPx(2);
        } else {
            dividerLp.width = AppStyle.dpToPx(1);
        }
        divider.setLayoutParams(dividerLp);

        // The text views are written only when meta and its resource type both exist; otherwise
        // they keep whatever a previous bind set.
        if (message.getMeta() != null && message.getMeta().getResourceType() != null) {
            // Prefer the last modifier over the creator as the shown author
            if (message.getMeta().getLastModifier() != null) {
                Message.User user = message.getMeta().getLastModifier();
                authorView.setText(user.getName());
                loadAvatar(LiveChatUtil.getString(user.getId()));
            } else if (message.getMeta().getCreator() != null) {
                Message.User user = message.getMeta().getCreator();
                authorView.setText(user.getName());
                loadAvatar(LiveChatUtil.getString(user.getId()));
            }
            String type = message.getMeta().getResourceType();
            // Only an "article" type, in any letter case, replaces the title with the article
            // label; other types leave the title text as it was.
            if (type != null && type.equalsIgnoreCase("article")) {
                titleView.setText(titleView.getContext().getResources().getString(StringRes.articleLabel));
            }
            subtitleView.setText(message.getMeta().getResourceTitle());
            String time = message.getFormattedClientTime();
            timeView.setText(time);

        }
        // Both the outer content layout and the card send taps to onClick, so a tap anywhere on
        // the bubble opens the resource.
        getContentLayout().setOnClickListener(this);
        cardContainer.setOnClickListener(this);
    }

    public final void loadAvatar(String image) {
        // SRC_ATOP paints the card color only where the avatar's background is opaque, so the
        // background keeps its shape.
        avatar.getBackground().setColorFilter(ColorUtils.getAttrColor(avatar.getContext(), AttrResources.cardColor), PorterDuff.Mode.SRC_ATOP);
        // The dark placeholder is used when the theme name equals DARK in any case, and the light
        // one for every other theme name.
        Drawable avatarDrawable = "DARK".equalsIgnoreCase(ColorUtils.getThemeName(avatar.getContext())) ? AppCompatResources.getDrawable(avatar.getContext(), DrawableResources.avatarPlaceholderDark) : AppCompatResources.getDrawable(avatar.getContext(), DrawableResources.avatarPlaceholderLight);
        // The placeholder is set before any load, so a reused view never keeps the previous
        // author's picture; with a null image it stays as the final image.
        avatar.setImageDrawable(avatarDrawable);
        if (image != null) {
            ImageLoader.loadImage(avatar, null, ImageUrlBuilder.build(image, false), true, true, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // On failure the placeholder is put back, and returning true marks the failure
                    // as handled under Glide's RequestListener contract, so no error drawable is
                    // applied.
                    avatar.setImageDrawable(avatarDrawable);
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }, 0, avatarDrawable, image, null, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing happens without a resource id; with one, the article is opened through the
        // knowledge-base API.
        if (getMessage().getMeta() != null && getMessage().getMeta().getResourceId() != null) {
            ZohoLiveChat.KnowledgeBase.open(ZohoLiveChat.KnowledgeBase.ResourceType.Articles, getMessage().getMeta().getResourceId(), new OpenResourceListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int i, String s) {
                    // A failed open shows a toast with the generic failure text; the error code
                    // and message passed in are not shown.
                    MobilistenUtil.showToast(itemView.getContext().getString(StringRes.openResourceFailed));
                }
            });
        }
    }
}
