/*
 * Binds a chat message's display card into a list row: title, optional description, image, a list
 * of articles and a list of actions. bindMessage fills the holder's views from the message meta
 * and builds a new ArticleAdapter and ActionAdapter on each bind, reusing the layout managers made
 * in the constructor. Action state lives in the ListenerRegistry list of single-entry tables keyed
 * by message id. A click on a client action adds a pending entry, and the handler's callbacks or a
 * LoaderTimer timeout replace it with an outcome; each rebind reads the registry to show a
 * spinner, a restored countdown or the outcome. Entries are matched by message id plus their date,
 * author and body fields, which hold the client action name, the label and the action name.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import app.chat.model.ListenerRegistry;
import app.chat.model.LoaderTimer;

import app.color.ColorUtils;

import style.AppStyle;
import app.preferences2.ChatClock;

import images.ImageLoader;

import app.resources2.ActionPayload;
import app.resources2.AttrResources;
import app.resources2.ChatMessage;
import app.resources2.LayoutResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import app.chat.adapter.MessageTextBinder;

import app.resources2.AttrResources;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.activities.ArticlesActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the card views, looked up once in the constructor. listener receives image clicks, and
 * actionAdapter refers to the adapter built by the latest bind so that action callbacks can
 * refresh it.
 */
public class DisplayCardViewHolder3 extends BaseMessageHolder {
    public TextView timeText;
    public ImageView image;
    public TextView messageText;
    public TextView descriptionText;
    public LinearLayout articlesContainer;
    public RecyclerView articlesList;
    public TextView articlesLabel;
    public LinearLayout actionsContainer;
    public RecyclerView actionsList;
    public CardActionListener listener;
    public ActionAdapter actionAdapter;
    public LinearLayoutManager actionsLayoutManager;
    public LinearLayoutManager articlesLayoutManager;

    /**
     * Looks up every card view once and styles it. The action container and list backgrounds are
     * tinted with the theme's actionsBackgroundColor using SRC_ATOP, which keeps each drawable's
     * shape but replaces its colour. Both layout managers are created here and reused on every
     * bind.
     */
    public DisplayCardViewHolder3(View itemView, ConstraintLayout parentLayout, CardActionListener listener) {
        super(itemView);
        super.setContentLayout(parentLayout);
        this.listener = listener;
        image = itemView.findViewById(ViewResourceIds.imageview);
        messageText = itemView.findViewById(ViewResourceIds.card_title);
        messageText.setTypeface(AppStyle.getMediumTypeface());
        applyTextStyle(messageText);
        descriptionText = itemView.findViewById(ViewResourceIds.card_desc);
        descriptionText.setTypeface(AppStyle.getRegularTypeface());
        articlesContainer = itemView.findViewById(ViewResourceIds.card_articles_container);
        articlesLabel = itemView.findViewById(ViewResourceIds.txt_card_article);
        articlesLabel.setTypeface(AppStyle.getMediumTypeface());
        articlesList = itemView.findViewById(ViewResourceIds.card_articles);
        articlesLayoutManager = new LinearLayoutManager(articlesList.getContext());
        actionsContainer = itemView.findViewById(ViewResourceIds.card_actions_container);
        actionsContainer.getBackground().setColorFilter(ColorUtils.getAttrColor(actionsContainer.getContext(), AttrResources.actionsBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        actionsList = itemView.findViewById(ViewResourceIds.card_actions);
        actionsList.getBackground().setColorFilter(ColorUtils.getAttrColor(actionsList.getContext(), AttrResources.actionsBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());
        applyTextStyle(descriptionText);
        this.timeText = itemView.findViewById(ViewResourceIds.time);
        // This replaces the medium typeface set on the label earlier, so the label ends up in the
        // regular typeface.
        articlesLabel.setTypeface(AppStyle.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        // Base binding runs first. Everything below except the title is skipped when the message
        // has no meta or no display card, so those views keep whatever state they already had.
        super.bindMessage(chat, message);
        {
            MessageTextBinder.setMessageText(messageText, message.getContent(), message, isIncomingMessage(), false);
            if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
                String desc = message.getMeta().getDisplayCard().getDescription();
                if (desc != null) {
                    descriptionText.setVisibility(View.VISIBLE);
                    // The description is HTML-unescaped before binding and is always bound as
                    // incoming text, while the title uses the holder's own direction.
                    MessageTextBinder.setMessageText(descriptionText, LiveChatUtil.unescapeHtml(desc), message, true, false);
                } else {
                    descriptionText.setVisibility(View.GONE);
                }
                List<Object> articles = message.getMeta().getDisplayCard().getArticles();
                if (articles != null && articles.size() > 0) {
                    articlesContainer.setVisibility(View.VISIBLE);
                    // Boolean.TRUE.equals treats a null hideLabel as false, so the label shows
                    // unless the flag is explicitly true.
                    if (Boolean.TRUE.equals(message.getMeta().getDisplayCard().isHideLabel())) {
                        articlesLabel.setVisibility(View.GONE);
                    } else {
                        articlesLabel.setVisibility(View.VISIBLE);
                    }
                    articlesList.setLayoutManager(articlesLayoutManager);
                    // A new adapter is built on every bind over the card's article list;
                    // bindArticle expects each element to be a Gson map.
                    ArticleAdapter articleAdapter = new ArticleAdapter(articles);
                    articlesList.setAdapter(articleAdapter);
                } else {
                    articlesContainer.setVisibility(View.GONE);
                }
                if (message.getMeta().getDisplayCard().getImage() != null) {
                    image.setVisibility(View.VISIBLE);
                    // Loads the card image with a corner radius of 10.
                    ImageLoader.loadRoundedImage(image, message.getMeta().getDisplayCard().getImage(), 10.0F);
                } else {
                    image.setVisibility(View.GONE);
                }
                if (message.getMeta().getDisplayCard().getActions() != null) {
                    List<Message.Meta.DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();
                    // Walks backward so that removing index i never shifts entries not yet
                    // visited. For example, with [url, unregistered client_action, url], index 1
                    // is removed and index 0 is still read correctly. Removal acts on the list
                    // returned by getActions(), and actions of other types are kept whatever their
                    // name.
                    for (int i = actions.size() - 1; i >= 0; i--) { //keep only the client_action entries that are registered with the SDK
                        Message.Meta.DisplayCard.Action action = actions.get(i);
                        if (action != null && "client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType()))) {
                            String clientActionName = LiveChatUtil.getString(action.getClientActionName());
                            if (!ZohoLiveChat.ChatActions.getActionNames().contains(clientActionName)) {
                                actions.remove(i);
                            }
                        }
                    }
                    // If every action was filtered out, the whole actions area is hidden.
                    if (actions.size() > 0) {

                        actionsContainer.setVisibility(View.VISIBLE);
                        actionsList.setLayoutManager(actionsLayoutManager);
                        // Stored in a field so that click callbacks and timer completions can
                        // refresh the current list.
                        actionAdapter = new ActionAdapter(actions, message);
                        actionsList.setAdapter(actionAdapter);
                    } else {
                        actionsContainer.setVisibility(View.GONE);
                    }
                } else {
                    actionsContainer.setVisibility(View.GONE);
                }
                timeText.setText(message.getFormattedClientTime());
                // An image click passes the whole message to the holder's CardActionListener.
                image.setOnClickListener(v -> listener.onImageClick(message));
            }
        }
    }

    /**
     * Shows one row per article. articles is a raw List of Gson-parsed maps, and a null list
     * counts as empty.
     */
    public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {
        public List articles;

        public ArticleAdapter(List articles) {
            this.articles = articles;
        }

        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.article_view, parent, false);
            return new ArticleViewHolder(view);
        }

        public void onBindViewHolder(ArticleViewHolder holder, int pos) {
            bindArticle(holder, pos);
        }

        /**
         * Each element is cast to LinkedTreeMap, so an element of any other type throws
         * ClassCastException here. The first key becomes the article id sent to ArticlesActivity
         * as the article_id extra, and its value, cast to String, becomes the visible title. For
         * example, a map {"123": "Reset password"} shows Reset password and opens article 123. An
         * empty map leaves the holder unchanged.
         */
        public void bindArticle(ArticleViewHolder holder, int pos) {
            com.google.gson.internal.LinkedTreeMap article = (com.google.gson.internal.LinkedTreeMap) articles.get(pos);
            final Iterator i = article.keySet().iterator();
            // only the first entry (article id -> title) is shown
            if (i.hasNext()) {
                final String key = (String) i.next();
                String value = (String) article.get(key);
                holder.getArticleTitle().setText(value);
                holder.getArticleContainer().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Starts the activity from the outer card view's context, not the row's.
                        Intent articleIntent = new Intent(itemView.getContext(), ArticlesActivity.class);
                        articleIntent.putExtra("article_id", key);
                        itemView.getContext().startActivity(articleIntent);
                    }

                });
            }
        }

        public int getItemCount() {
            if (articles == null) {
                return 0;
            }
            return articles.size();
        }


        /**
         * Row views for one article; the title is drawn in the theme's link colour.
         */
        public class ArticleViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout articleContainer;
            public TextView articleTitle;

            public ArticleViewHolder(View view) {
                super(view);
                articleContainer = view.findViewById(ViewResourceIds.article_layout);
                articleTitle = view.findViewById(ViewResourceIds.article_title);
                articleTitle.setTypeface(AppStyle.getRegularTypeface());
                articleTitle.setTextColor(ColorUtils.getAttrColor(articleTitle.getContext(), AttrResources.linkTextColor));
            }

            public TextView getArticleTitle() {
                return articleTitle;
            }

            public RelativeLayout getArticleContainer() {
                return articleContainer;
            }
        }

    }


    /**
     * Rows for the filtered card actions of one message. It also receives LoaderTimer callbacks.
     * countdown keeps the last timer this adapter started or restored, and that single field is
     * shared by all of its rows.
     */
    public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> implements LoaderTimerListener {
        public List items;
        public LoaderTimer countdown;
        public Message message;

        public ActionAdapter(List items, Message message) {
            this.items = items;
            this.message = message;
        }

        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.salesiq_action_item, parent, false);
            return new ActionViewHolder(view);
        }

        public void onBindViewHolder(ActionViewHolder holder, int position) {
            bindAction((ActionViewHolder) holder, position);
        }

        public void bindAction(ActionViewHolder holder, int position) {
            try {
                // Each row is first reset to a neutral state, with the label visible in link
                // colour and the spinner hidden. The registry scan below may then switch it to
                // pending or to an outcome.
                Message.Meta.DisplayCard.Action item = (Message.Meta.DisplayCard.Action) items.get(position);
                final String label = item.getLabel();
                final String name = item.getName();
                holder.getActionLabel().setText(label);
                holder.getActionLabel().setVisibility(View.VISIBLE);
                holder.getActionLabel().setTextColor(ColorUtils.getAttrColor(holder.getActionLabel().getContext(), AttrResources.linkTextColor));
                holder.getActionProgress().setVisibility(View.GONE);
                // URL actions only open their link; the type check ignores case.
                if ("url".equalsIgnoreCase(item.getType())) {
                    holder.getActionContainer().setOnClickListener(v -> {
                        LiveChatUtil.openUrl(item.getLink());
                    });
                } else if ("client_action".equalsIgnoreCase(item.getType())) {
                    final String actionName = item.getClientActionName();
                    final String title = label;
                    boolean invokeCountdown = false;
                    // restore the state of an action that was already started for this message
                    ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
                    // Scans every registry table for this message's id. It stops at the first
                    // entry whose date, author and body equal this row's client action name, label
                    // and name, so two actions that differ in only one of these keep separate
                    // state.
                    if (listeners != null && listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            Hashtable ht = (Hashtable) listeners.get(i);
                            if (ht != null) {
                                ChatMessage actionMessage = (ChatMessage) ht.get(message.getId());
                                if (actionMessage != null && actionMessage.date.equals(actionName) && actionMessage.author.equals(title) && actionMessage.body.equals(name)) {
                                    countdown = actionMessage.sender;
                                    long timestamp = actionMessage.timestamp;
                                    // A non-zero timestamp marks an action still waiting, and its
                                    // timer is rebuilt from the time left so that a rebind does
                                    // not restart the full timeout. For example, with a 30 s
                                    // timeout started 12 s ago, getRemainingSeconds gives 18. An
                                    // 18000 ms timer ticking every 1000 ms is then started and
                                    // stored back on the entry.
                                    if (timestamp != 0) {
                                        int seconds = getRemainingSeconds(timestamp);
                                        if (seconds != 0) {
                                            if (countdown != null) {
                                                // The previous timer is cancelled first so that its
                                                // onFinish does not also fire for this entry.
                                                countdown.cancel();
                                            }
                                            countdown = new LoaderTimer(seconds * 1000, 1000, actionMessage);
                                            countdown.addListener(this);
                                            countdown.start();
                                            actionMessage.sender = countdown;
                                            invokeCountdown = true;
                                        }
                                    }
                                    // A non-null link is the stored outcome: success, failure or
                                    // timeout.
                                    if (actionMessage.link != null) {
                                        holder.getActionLabel().setVisibility(View.VISIBLE);
                                        if (actionMessage.imageUrl != null) {
                                            // The Timeout marker written by onFinish is replaced
                                            // by the localised timeout string, and any other
                                            // details text is shown as-is. With no details, the
                                            // label keeps the action label and its link colour.
                                            if (actionMessage.imageUrl.equalsIgnoreCase("Timeout")) {
                                                holder.getActionLabel().setText(holder.getActionLabel().getContext().getResources().getString(StringRes.actionTimeoutMessage));
                                            } else {
                                                holder.getActionLabel().setText(actionMessage.imageUrl);
                                            }
                                            if (actionMessage.link.equalsIgnoreCase("success")) {
                                                holder.getActionLabel().setTextColor(Color.GREEN);
                                            } else if (actionMessage.link.equalsIgnoreCase("failure") || actionMessage.link.equalsIgnoreCase("timeout")) {
                                                holder.getActionLabel().setTextColor(Color.RED);
                                            }
                                        }
                                        // After the outcome is shown, saveAction is called with
                                        // isCountdown true, which only removes the matching
                                        // registry entry; the table built here is never stored. A
                                        // later click therefore finds no entry and may start the
                                        // action again.
                                        ChatMessage message1 = new ChatMessage(message.getId(), message.getId(), name, label, actionName, false, null, null, 0, invokeCountdown ? countdown : null);
                                        ht = new Hashtable();
                                        ht.put(message.getId(), message1);
                                        saveAction(ht, message, name, label, actionName, true);
                                    } else {
                                        // No outcome yet means the action is pending, so the
                                        // spinner replaces the label.
                                        holder.getActionProgress().setVisibility(View.VISIBLE);
                                        holder.getActionLabel().setVisibility(View.GONE);
                                    }
                                    break;
                                } else {
                                    holder.getActionProgress().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // The click rescans the registry at click time instead of reusing the
                    // bind-time result, because callbacks may have changed it since the bind.
                    holder.getActionContainer().setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // ignore the click while the same action is still stored for this message
                            boolean canCall = true;
                            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
                            if (listeners != null && listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    Hashtable ht = (Hashtable) listeners.get(i);
                                    if (ht != null) {
                                        ChatMessage actionMessage = (ChatMessage) ht.get(message.getId());
                                        if (actionMessage != null && actionMessage.date.equals(actionName) && actionMessage.author.equals(title) && actionMessage.body.equals(name)) {
                                            canCall = false;
                                        }
                                    }
                                }
                            }
                            // The action runs only when no matching entry exists, a handler is
                            // registered and the name is still registered; otherwise the click
                            // does nothing.
                            if (canCall && (ZohoLiveChat.ChatActions.getActionListener() != null) && ZohoLiveChat.ChatActions.getActionNames().contains(actionName)) {
                                // The pending entry carries the current time as its timestamp and
                                // no outcome. It is added to the registry before the handler is
                                // called, so the refresh below rebinds the row as pending and
                                // restores its countdown.
                                ChatMessage message1 = new ChatMessage(message.getId(), message.getId(), name, title, actionName, true, null, null, ChatClock.now(), null);
                                if (listeners == null) {
                                    listeners = new ArrayList();
                                }
                                Hashtable ht = new Hashtable();
                                ht.put(message.getId(), message1);
                                listeners.add(ht);
                                ListenerRegistry.setListeners(listeners);
                                final ActionPayload payload = new ActionPayload(null, name, title, actionName);
                                try {
                                    // Every callback variant, with or without details, records the
                                    // outcome through storeAction. The details become the text
                                    // shown in place of the label.
                                    ZohoLiveChat.ChatActions.getActionListener().handleCustomAction(payload, new SalesIQCustomActionListener() {
                                        public void onFailure() {
                                            storeAction(message, payload, "failure", null);
                                        }

                                        public void onSuccess() {
                                            storeAction(message, payload, "success", null);
                                        }

                                        public void onFailure(String details) {
                                            storeAction(message, payload, "failure", details);
                                        }

                                        public void onSuccess(String details) {
                                            storeAction(message, payload, "success", details);
                                        }

                                    });
                                    // Refreshes the whole list so that the clicked row switches to
                                    // the spinner.
                                    if (actionAdapter != null) {
                                        actionAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // When the handler throws, the exception is logged and the
                                    // refresh above is skipped; the pending entry added above
                                    // stays in the registry.
                                    LiveChatUtil.log(e);
                                }
                            }
                        }
                    });
                } else {
                    // Other action types get no click handling. Clearing the listener stops a
                    // recycled row from keeping an old one.
                    holder.getActionContainer().setOnClickListener(null);
                }
                // The last row hides its divider; for example, with three actions only position 2
                // has none.
                if (position == getItemCount() - 1) {
                    holder.getActionDivider().setVisibility(View.GONE);
                } else {
                    holder.getActionDivider().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }


        /**
         * Builds a finished entry with the given status and details, a zero timestamp and no
         * timer. It then swaps this entry for the pending one through saveAction with isCountdown
         * false. It is called from the handler callbacks and refreshes through the outer
         * actionAdapter field.
         */
        public final void storeAction(Message message, ActionPayload payload, String status, String details) {
            ChatMessage message1 = new ChatMessage(LiveChatUtil.getString(message.getId()), payload.id, payload.actionName, payload.actionLabel, payload.clientActionName, false, status, details, 0, null);
            Hashtable ht = new Hashtable();
            ht.put(LiveChatUtil.getString(message.getId()), message1);
            saveAction(ht, message, payload.actionName, payload.actionLabel, payload.clientActionName, false);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * Removes the first registry table whose entry for this message id matches name, title and
         * actionName. When isCountdown is false, it appends ht1 in place of the removed table;
         * with no match, nothing changes. The list is written back through setListeners either
         * way. It reads the list without a null check, so callers need the registry to hold a
         * list.
         */
        public final void saveAction(Hashtable ht1, Message message, String name, String title, String actionName, boolean isCountdown) {
            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                Hashtable ht = listeners.get(i);
                if (ht != null) {
                    ChatMessage actionMessage = (ChatMessage) ht.get(message.getId());
                    if (actionMessage != null && actionMessage.date.equals(actionName) && actionMessage.author.equals(title) && actionMessage.body.equals(name)) {
                        listeners.remove(i);
                        if (!isCountdown)
                            listeners.add(ht1);
                        // Stopping at the first match means the loop never reads an index after a
                        // removal.
                        break;
                    }
                }
            }
            ListenerRegistry.setListeners(listeners);
        }

        // seconds left of the configured action timeout, counted from the given start time
        public int getRemainingSeconds(long timestamp) {
            // The cast applies before the division, so the stored millisecond value is narrowed to
            // int and then divided; the default 30000 gives 30. Elapsed time is truncated to whole
            // seconds, so a start 12.7 s ago leaves 30 - 12 = 18. A timestamp of zero or less
            // gives 0, which bindAction treats as no countdown.
            int seconds = (int) AppStyle.getPreferences().getLong("timeout", 30000) / 1000;
            if (timestamp > 0) {
                long difftime = ChatClock.now() - timestamp;
                return seconds - (int) (difftime / 1000);
            }
            return 0;
        }

        /**
         * Ticks are ignored; the row shows a spinner, not a count.
         */
        public void onTick(int milisecond) {
        }

        /**
         * Runs when a restored timer expires. The entry gets a timeout outcome and a zero
         * timestamp, so the next bind shows the localised timeout text in red and starts no new
         * timer.
         */
        public void onFinish(ChatMessage actionMessage) {
            actionMessage.read = false;
            actionMessage.link = "timeout";
            actionMessage.imageUrl = "Timeout";
            actionMessage.timestamp = 0;
            Hashtable ht = new Hashtable();
            // The replacement table is keyed by the entry's title field, which replaceStoredAction
            // also uses to find the old entry.
            ht.put(actionMessage.title, actionMessage);
            replaceStoredAction(ht, actionMessage);
            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Works like saveAction but matches on the entry's own title, date, author and body, and
         * always stores the replacement. A null registry is written back unchanged.
         */
        public final void replaceStoredAction(Hashtable ht, ChatMessage message) {
            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    Hashtable ht1 = (Hashtable) listeners.get(i);
                    if (ht1 != null) {
                        ChatMessage actionMessage = (ChatMessage) ht1.get(LiveChatUtil.getString(message.title));
                        if (actionMessage != null && actionMessage.date.equals(message.date) && actionMessage.author.equals(message.author) && actionMessage.body.equals(message.body)) {
                            listeners.remove(i);
                            listeners.add(ht);
                            break;
                        }
                    }
                }
            }
            ListenerRegistry.setListeners(listeners);
        }


        /**
         * Views of one action row: the label, the divider, and the spinner shown while the action
         * is pending.
         */
        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout actionContainer;
            public TextView actionLabel;
            public View actionDivider;
            public ProgressBar actionProgress;

            public ActionViewHolder(View view) {
                super(view);
                actionContainer = view.findViewById(ViewResourceIds.action_item_container);
                actionLabel = view.findViewById(ViewResourceIds.action_item_value);
                actionLabel.setTypeface(AppStyle.getMediumTypeface());
                actionDivider = view.findViewById(ViewResourceIds.action_item_divider);
                actionProgress = view.findViewById(ViewResourceIds.action_progress);
            }

            public TextView getActionLabel() {
                return actionLabel;
            }

            public ProgressBar getActionProgress() {
                return actionProgress;
            }

            public LinearLayout getActionContainer() {
                return actionContainer;
            }

            public View getActionDivider() {
                return actionDivider;
            }
        }
    }
}
