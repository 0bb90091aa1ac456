/*
 * Binds one knowledge-base resource row in a RecyclerView list: an icon matching the current
 * theme, the unescaped title, a view-count line and a tap handler. The constructor styles the
 * views once, bindResource fills them for a given data item and list position, and showViewCount
 * turns the item's stats into text. Taps hand the bound data item to the Function1 callback
 * supplied at construction.
 */
package app.chat.cards;

import livechat.ui.view.ViewStyler;

import app.color.ColorUtils;
import app.resources2.AttrResources;
import app.resources2.DrawableResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import style.AppStyle;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource;
import com.zoho.livechat.android.utils.LiveChatUtil;

import kotlin.jvm.functions.Function1;

public class ResourceItemHolder extends RecyclerView.ViewHolder {

    /**
     * Raw Kotlin function type; it receives the bound data item on tap, and its return value is
     * ignored.
     */
    public Function1 onItemClick;
    public ConstraintLayout container;
    public ImageView icon;
    public MobilistenTextView titleView;
    public MobilistenTextView statsView;

    public ResourceItemHolder(View itemView, Function1 onItemClick) {
        super(itemView);

        this.onItemClick = onItemClick;

        container = itemView.findViewById(ViewResourceIds.resourceItemContainer);
        ViewStyler.applyBackground(container, ColorUtils.getAttrColor(container.getContext(), AttrResources.resourceItemBackground));

        icon = itemView.findViewById(ViewResourceIds.resourceItemIcon);

        titleView = itemView.findViewById(ViewResourceIds.resourceItemTitle);
        titleView.setTypeface(AppStyle.getSecondaryTypeface());

        statsView = itemView.findViewById(ViewResourceIds.resourceItemStats);
        statsView.setTypeface(AppStyle.getSecondaryTypeface());
    }

    public void bindResource(SalesIQResource.Data data, int position) {
        // The icon depends on the theme name: DARK in any case picks the dark icon, and every
        // other name picks the light one.
        if ("DARK".equalsIgnoreCase(ColorUtils.getThemeName(icon.getContext()))) {
            icon.setImageDrawable(ResourcesCompat.getDrawable(icon.getContext().getResources(), DrawableResources.resourceIconDark, icon.getContext().getTheme()));
        } else {
            icon.setImageDrawable(ResourcesCompat.getDrawable(icon.getContext().getResources(), DrawableResources.resourceIconLight, icon.getContext().getTheme()));
        }

        // The first item gets a larger top padding
        int topPadding = position == 0 ? AppStyle.dpToPx(16) : AppStyle.dpToPx(12);
        // Only the top padding changes, and left, right and bottom keep their current values.
        // Because it is set on every bind, a reused holder that moves away from position 0 drops
        // back to 12dp.
        itemView.setPadding(itemView.getPaddingLeft(), topPadding, itemView.getPaddingRight(), itemView.getPaddingBottom());

        titleView.setText(LiveChatUtil.unescapeHtml(data.getTitle()));

        showViewCount(data);

        // The lambda captures this bind's data, so a reused holder always reports the item it
        // currently shows; a null callback makes taps do nothing.
        itemView.setOnClickListener(view -> {
            if (onItemClick != null) {
                onItemClick.invoke(data);
            }
        });

    }

    /**
     * Picks the wording by count: more than 1 uses the plural format, exactly 1 the singular, and
     * 0 or less the no-views text. With null stats the text is cleared.
     */
    public void showViewCount(SalesIQResource.Data data) {
        if (data.getStats() != null) {
            String viewCount;
            if (data.getStats().getViewed() > 1) {
                // For example, a viewed count of 5 is formatted into the plural string, while a
                // count of 1 goes to the singular string.
                viewCount = String.format(statsView.getContext().getString(StringRes.viewsPlural), data.getStats().getViewed());
            } else if (data.getStats().getViewed() == 1) {
                viewCount = String.format(statsView.getContext().getString(StringRes.viewsSingular), data.getStats().getViewed());
            } else {
                viewCount = statsView.getContext().getString(StringRes.noViews);
            }
            statsView.setText(viewCount);
        } else {
            statsView.setText("");
        }
    }
}
