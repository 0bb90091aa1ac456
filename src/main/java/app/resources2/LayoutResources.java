/*
 * Maps the names the cards use to layout resource ids. Because the fields are static and not
 * final, any code can reassign one at runtime, and every later reader gets the new id.
 */
package app.resources2;

import com.zoho.livechat.android.R;

/**
 * Layout resource ids that the cards read by name. Static and not final, like the other tables here.
 */
public abstract class LayoutResources {
    public static int salesiq_chat_options_dropdown_layout = R.layout.siq_dropdown_dialog;
    public static int salesiq_chatoption_selectionitem = R.layout.siq_dropdown_chip;
    public static int salesiq_item_option_dropdown = R.layout.siq_dropdown_option;

    public static int chatFragment = R.layout.siq_chat_fragment;
    public static int phraseItem = R.layout.siq_phrase_item;
    public static int salesiq_display_element_item = R.layout.siq_display_element_item;
    public static int salesiq_action_item = R.layout.siq_action_item;
    public static int article_view = R.layout.siq_article_link;
    public static int card_element_item = R.layout.siq_carousel_element_item;
    public static int card_action_item = R.layout.siq_carousel_action_item;
    public static int linkItem = R.layout.siq_rich_card_link;
    /**
     * actionItem and cardActionItem hold the same layout, so a change to that layout affects both
     * uses.
     */
    public static int actionItem = R.layout.siq_rich_card_action;
    public static int cardActionItem = R.layout.siq_rich_card_action;
}
