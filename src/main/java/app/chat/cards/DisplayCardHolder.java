/*
 * Binds a chat message that carries a display card: a horizontally paged strip of element images,
 * an optional title and subtitle, and a list of action buttons. The strip records in
 * scrollPosition which element the user last left showing, and actions act on that element. URL
 * actions open their link. Client actions are handed to the action listener registered in
 * ZohoLiveChat.ChatActions and tracked through entries in the shared ListenerRegistry list, keyed
 * by message id and matched on client action name, label and action name. A bound row reads that
 * registry to show a progress bar while an action waits, resume its timeout timer, or show the
 * success, failure or timeout text once a result arrives through CustomActionCallback or the
 * timer.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import app.chat.model.ListenerRegistry;
import app.chat.model.LoaderTimer;

import app.resources2.ActionPayload;
import app.resources2.AttrResources;
import app.resources2.ChatMessage;
import app.resources2.LayoutResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import app.color.ColorUtils;

import app.resources2.AttrResources;

import style.AppStyle;
import app.preferences2.ChatClock;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.zoho.commons.PagerScrollingIndicator;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.MobilistenUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DisplayCardHolder extends BaseMessageHolder {
    public LinearLayout elementsLayout, footerLayout;
    public ConstraintLayout containerLayout;
    public TextView titleView, subtitleView, timeView;
    public RecyclerView elementsRecycler, actionsRecycler;
    public LinearLayoutManager elementsLayoutManager, actionsLayoutManager;
    public CardElementAdapter elementAdapter;
    public CardActionAdapter actionAdapter;
    public CardActionListener cardListener;
    /**
     * Index of the element the strip last rested on; actions reach it through getScrolledElement.
     * It is reset to 0 on every bind that has elements.
     */
    public int scrollPosition = 0;
    /**
     * Kept so that the element adapter can remove its previous listener before adding a new one,
     * leaving a single scroll listener on elementsRecycler.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public DisplayCardHolder(View itemView, ConstraintLayout chatScreenLayout, CardActionListener cardListener) {
        super(itemView);
        super.setContentLayout(chatScreenLayout);
        this.cardListener = cardListener;
        containerLayout = (ConstraintLayout) itemView.findViewById(ViewResourceIds.messageLayout);
        // The three backgrounds are rounded drawables coloured from theme attributes: the bubble
        // colour for the card body and the elements area, and a separate footer colour.
        containerLayout.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(containerLayout.getContext(), AttrResources.messageBubbleColor), (int) BaseMessageHolder.getCornerRadius(), 0, 0));
        elementsLayout = (LinearLayout) itemView.findViewById(ViewResourceIds.displayElementsAttachmentLayout);
        elementsLayout.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(elementsLayout.getContext(), AttrResources.messageBubbleColor), (int) BaseMessageHolder.getCornerRadius(), 0, 0));
        footerLayout = (LinearLayout) itemView.findViewById(ViewResourceIds.footerLayout);
        footerLayout.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(footerLayout.getContext(), AttrResources.cardFooterColor), (int) BaseMessageHolder.getCornerRadius(), 0, 0));
        elementsRecycler = (RecyclerView) elementsLayout.findViewById(ViewResourceIds.elements_recycler);
        // Created here but attached only in bindMessage when the card has elements. The
        // PagerSnapHelper below makes the horizontal strip settle on one element per swipe.
        elementsLayoutManager = new LinearLayoutManager(elementsRecycler.getContext(), RecyclerView.HORIZONTAL, false);
        new PagerSnapHelper().attachToRecyclerView(elementsRecycler);
        titleView = (TextView) itemView.findViewById(ViewResourceIds.displayCardTitleLabel);
        titleView.setTypeface(AppStyle.getRegularTypeface());
        subtitleView = (TextView) itemView.findViewById(ViewResourceIds.displayCardSubtitleLabel);
        actionsRecycler = (RecyclerView) itemView.findViewById(ViewResourceIds.card_action_recycler);
        // Tints the recycler's existing background with SRC_ATOP, so the action colour replaces
        // its colour while keeping its shape.
        actionsRecycler.getBackground().setColorFilter(ColorUtils.getAttrColor(actionsRecycler.getContext(), AttrResources.cardActionsColor), PorterDuff.Mode.SRC_ATOP);
        // Vertical by default; like the elements manager, it is attached only when some actions
        // remain after filtering.
        actionsLayoutManager = new LinearLayoutManager(actionsRecycler.getContext());
        bindSubtitleSpacing(subtitleView);
        timeView = (TextView) itemView.findViewById(ViewResourceIds.displayCardTimelabel);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        // The plain message text is bound before the card parts, so it is set even when the
        // message has no display card.
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), false);
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            List<Message.Meta.DisplayCard.Element> elements = message.getMeta().getDisplayCard().getElements();
            if (elements != null && !elements.isEmpty()) {
                elementsRecycler.setLayoutManager(elementsLayoutManager);
                elementAdapter = new CardElementAdapter(message.getMeta().getDisplayCard(), message);
                elementsRecycler.setAdapter(elementAdapter);
                // Each bind builds a fresh adapter and returns to the first element.
                // scrollPosition is reset to match, so actions act on element 0 until the user
                // swipes.
                elementsRecycler.scrollToPosition(0);
                scrollPosition = 0;
                PagerScrollingIndicator indicator = (PagerScrollingIndicator) itemView.findViewById(ViewResourceIds.indicator);
                // The indicator is mirrored when MobilistenUtil.isRtl() holds, so its dots run the
                // same way as the strip.
                if (MobilistenUtil.isRtl()) {
                    indicator.setRotationY(180);
                } else {
                    indicator.setRotationY(0);
                }
                indicator.attachToRecyclerView(elementsRecycler);
            }
            String title = message.getMeta().getDisplayCard().getTitle();
            if (title != null) {
                titleView.setVisibility(View.VISIBLE);
                MessageTextBinder.setMessageText(titleView, title, message, true, false);
            } else {
                titleView.setVisibility(View.GONE);
            }
            String subTitle = message.getMeta().getDisplayCard().getSubTitle();
            if (subTitle != null) {
                subtitleView.setVisibility(View.VISIBLE);
                MessageTextBinder.setMessageText(subtitleView, subTitle, message, true, false);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // With neither a title nor a subtitle the card has no header, so the time shows in the
            // base holder's time view. Otherwise the card's own timeView shows it.
            if (title == null && subTitle == null) {
                getTimeView().setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
            } else {
                getTimeView().setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
            }
            // Client actions whose name is not in the set from ZohoLiveChat.ChatActions.getActionNames() are dropped.
            // Actions with a null name are kept.
            List actions = message.getMeta().getDisplayCard().getActions();
            // Clears the actions left from a message this holder showed earlier, before deciding
            // whether the new card has any.
            actionsRecycler.setAdapter(null);
            if (actions != null) {
                // The copy starts with the same indices as actions. Walking from the end means a
                // removal at i never shifts the indices still to be checked. Example: with three
                // actions where 0 and 2 are unknown client actions, index 2 is removed first and
                // then index 0, leaving only the original action 1.
                List tempActions = new ArrayList<>(actions);
                for (int i = actions.size() - 1; i >= 0; i--) {
                    final Message.Meta.DisplayCard.Action action = (Message.Meta.DisplayCard.Action) actions.get(i);
                    String type = LiveChatUtil.getString(action.getType());
                    if ("client_action".equalsIgnoreCase(type)) {
                        String name = action.getClientActionName();
                        if (name != null) {
                            if (!ZohoLiveChat.ChatActions.getActionNames().contains(name)) {
                                tempActions.remove(i);
                            }
                        }
                    }
                }
                // If every action is filtered out, no adapter is set and the recycler stays
                // empty.
                if (tempActions.size() > 0) {
                    actionsRecycler.setLayoutManager(actionsLayoutManager);
                    actionAdapter = new CardActionAdapter(tempActions, message.getMeta().getDisplayCard(), message);
                    actionsRecycler.setAdapter(actionAdapter);
                }
            }
        }
        // Set on every bind, even without a display card, so the card's time view does not keep an
        // earlier message's time.
        timeView.setText(message.getFormattedClientTime());
    }

    /**
     * Returns the card element the strip last rested on. It returns null when the card has no
     * elements or scrollPosition falls outside them. Example: with three elements, scrollPosition
     * 2 gives the last one, while 3 or -1 gives null, and then a client action click does nothing.
     */
    private Message.Meta.DisplayCard.Element getScrolledElement(Message.Meta.DisplayCard card) {
        List<Message.Meta.DisplayCard.Element> elements = card.getElements();
        if (elements == null || scrollPosition < 0 || scrollPosition >= elements.size()) {
            return null;
        }
        return elements.get(scrollPosition);
    }

    /**
     * Feeds the horizontal strip with one image card per element of the bound display card. It
     * holds the card's element list as given and counts zero items when that list is null.
     */
    public class CardElementAdapter extends RecyclerView.Adapter {
        public List<Message.Meta.DisplayCard.Element> elements;
        public Message message;
        public Message.Meta.DisplayCard card;

        public CardElementAdapter(Message.Meta.DisplayCard card, Message message) {
            this.card = card;
            this.elements = card.getElements();
            this.message = message;
        }

        public CardElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutResources.salesiq_display_element_item, parent, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindElement((CardElementViewHolder) holder, position);
        }

        /**
         * Reads the element by the holder's adapter position rather than by the position argument.
         * Errors while loading the image or wiring scroll tracking are logged, and the click
         * handler is still attached afterwards.
         */
        public void bindElement(final CardElementViewHolder holder, int position) {
            try {
                final Message.Meta.DisplayCard.Element element = this.elements.get(holder.getAdapterPosition());
                // The image view is made visible on every bind, but ImageLoader is called only
                // when the element has an image.
                holder.imageView.setVisibility(View.VISIBLE);
                if (element.getImage() != null) {
                    ImageLoader.loadImage(holder.imageView, element.getImage());
                }
                // A new scroll listener replaces the previous one on every element bind. It
                // rewrites scrollPosition to the first fully visible item when scrolling stops.
                if (scrollListener != null) {
                    elementsRecycler.removeOnScrollListener(scrollListener);
                }
                scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // findFirstCompletelyVisibleItemPosition gives -1 when no element is
                            // fully visible. getScrolledElement then returns null, so client
                            // actions do nothing until the strip settles on an element.
                            scrollPosition = ((LinearLayoutManager) elementsRecycler.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        }
                    }
                };
                elementsRecycler.addOnScrollListener(scrollListener);
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it reflects where the row sits
                    // in the strip at that moment.
                    cardListener.onElementClick(message, holder.getAdapterPosition());
                }
            });
        }

        public int getItemCount() {
            if (elements == null) {
                return 0;
            }
            return elements.size();
        }

        /**
         * Colours each element's container and card background from theme attributes once, when
         * the row is created.
         */
        public class CardElementViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public ImageView imageView;
            public LinearLayout container;

            public CardElementViewHolder(final View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(ViewResourceIds.container);
                container.setBackgroundColor(ColorUtils.getAttrColor(container.getContext(), AttrResources.cardElementColor));
                cardView = (CardView) itemView.findViewById(ViewResourceIds.card_view);
                cardView.getBackground().setColorFilter(ColorUtils.getAttrColor(cardView.getContext(), AttrResources.messageBubbleColor), PorterDuff.Mode.SRC_ATOP);
                imageView = (ImageView) itemView.findViewById(ViewResourceIds.element_image);
            }
        }
    }

    /**
     * Drives the card's action rows and receives the timer events for client actions that wait on
     * a result. Most of its state lives in the ListenerRegistry list of one-entry maps, each keyed
     * by message id. An entry belongs to an action when its date, author and body equal the
     * action's client action name, label and name.
     */
    public class CardActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {
        public List<Message.Meta.DisplayCard.Action> actions;
        public Message message;
        public Message.Meta.DisplayCard card;

        /**
         * The last timer taken from, or started for, a matching registry entry during a bind; each
         * bind may overwrite it.
         */
        public LoaderTimer pendingTimer;

        public CardActionAdapter(List<Message.Meta.DisplayCard.Action> actions, Message.Meta.DisplayCard card, Message message) {
            this.actions = actions;
            this.card = card;
            this.message = message;
        }

        public CardActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutResources.salesiq_action_item, parent, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAction((CardActionViewHolder) holder, position);
        }

        public void bindAction(final CardActionViewHolder holder, final int position) {
            try {
                // The element is resolved once per bind from scrollPosition and is used when a
                // result that has been shown is cleared from the registry.
                final Message.Meta.DisplayCard.Action action = this.actions.get(position);
                final String actionLabel = action.getLabel();
                final String actionName = action.getName();
                final Message.Meta.DisplayCard.Element element = getScrolledElement(this.card);
                holder.labelView.setText(actionLabel);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ColorUtils.getAttrColor(holder.labelView.getContext(), AttrResources.actionTextColor));
                // Every row starts with its label visible in the action colour and the progress
                // bar hidden. The client action branch below changes this for pending or finished
                // actions.
                holder.progressView.setVisibility(View.GONE);

                // URL actions only open their link on click; the registry is not involved.
                if ("url".equalsIgnoreCase(action.getType())) {
                    final String link = action.getLink();
                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LiveChatUtil.openUrl(link);
                        }
                    });
                } else if ("client_action".equalsIgnoreCase(action.getType())) {
                    final String clientActionName = action.getClientActionName();
                    // Looks for this action's entry among the registry maps; the loop breaks at
                    // the first matching entry.
                    ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
                    if (listeners != null && listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            Hashtable<String, ChatMessage> map = listeners.get(i);
                            if (map != null) {
                                ChatMessage data = map.get(message.getId());
                                if (data != null && data.date.equals(clientActionName) && data.author.equals(actionLabel) && data.body.equals(actionName)) {
                                    // Takes over the timer stored with the entry, so that it can
                                    // be cancelled before a replacement starts.
                                    pendingTimer = data.sender;
                                    boolean timerStarted = false;
                                    // A zero timestamp means no timer is resumed; onFinish sets it
                                    // to 0. Otherwise the wait resumes with the seconds left.
                                    // Example: 18 seconds left gives a new 18000 ms timer ticking
                                    // every 1000 ms, which is stored back on the entry so later
                                    // binds and cacheAction can cancel it.
                                    if (data.timestamp != 0) {
                                        long remainingTime = 0;
                                        remainingTime = getRemainingSeconds(data.timestamp);
                                        if (remainingTime != 0) {
                                            timerStarted = true;
                                            if (pendingTimer != null) {
                                                pendingTimer.cancel();
                                            }
                                            pendingTimer = new LoaderTimer((int) remainingTime * 1000, 1000, data);
                                            pendingTimer.addListener(this);
                                            pendingTimer.start();
                                            data.sender = pendingTimer;
                                        }
                                    }
                                    // A non-null link means a result was recorded. imageUrl holds
                                    // the text to show: the literal "Timeout" set by onFinish maps
                                    // to the localized timeout string, and anything else is shown
                                    // as it is. link picks the colour: green for success, red for
                                    // failure or timeout.
                                    if (data.link != null) {
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if (data.imageUrl != null) {
                                            if (data.imageUrl.equalsIgnoreCase("Timeout")) {
                                                holder.labelView.setText(holder.labelView.getContext().getResources().getString(StringRes.actionTimeoutMessage));
                                            } else {
                                                holder.labelView.setText(data.imageUrl);
                                            }

                                            if (data.link.equalsIgnoreCase("success")) {
                                                holder.labelView.setTextColor(Color.GREEN);
                                            } else if (data.link.equalsIgnoreCase("failure") || data.link.equalsIgnoreCase("timeout")) {
                                                holder.labelView.setTextColor(Color.RED);
                                            }
                                        }
                                        // cacheAction drops the matching entry from the registry
                                        // and cancels its timer. With add true, the entry built
                                        // here is not stored, so the result is shown on this bind
                                        // and the action can be clicked again afterwards.
                                        if (element != null) {
                                            ChatMessage msg = new ChatMessage(message.getId(), element.getId(), actionName, actionLabel, clientActionName, false, null, null, 0, timerStarted ? pendingTimer : null);
                                            Hashtable<String, ChatMessage> storage = new Hashtable<>();
                                            storage.put(message.getId(), msg);
                                            cacheAction(storage, message, actionName, actionLabel, clientActionName, true);
                                        }
                                        break;
                                    } else {
                                        // No result yet: the action is still pending, so the row
                                        // shows a spinner in place of its label.
                                        holder.progressView.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                                // Reached only for maps whose entry does not match, which keeps
                                // the spinner hidden while the search goes on.
                                holder.progressView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // A click is ignored while any registry entry for this action exists, whether
                    // pending or holding a result, so the same action cannot be sent again while
                    // that entry exists. Otherwise, and only when an action listener is registered
                    // and an element is showing, a new pending entry stamped with ChatClock.now()
                    // is appended to the registry before the listener is called.
                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
                            if (listeners != null && listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    Hashtable<String, ChatMessage> map = listeners.get(i);
                                    if (map != null) {
                                        ChatMessage data = map.get(message.getId());
                                        if (data != null && data.date.equals(clientActionName) && data.author.equals(actionLabel) && data.body.equals(actionName)) {
                                            return;
                                        }
                                    }
                                }
                            }
                            if (ZohoLiveChat.ChatActions.getActionListener() != null) {
                                final Message.Meta.DisplayCard.Element element = getScrolledElement(card);
                                if (element == null) {
                                    return;
                                }
                                ChatMessage msg = new ChatMessage(message.getId(), element.getId(), actionName, actionLabel, clientActionName, true, null, null, ChatClock.now(), null);
                                if (listeners == null) {
                                    listeners = new ArrayList<>();
                                }
                                Hashtable<String, ChatMessage> storage = new Hashtable<>();
                                storage.put(message.getId(), msg);
                                listeners.add(storage);
                                ListenerRegistry.setListeners(listeners);
                                ActionPayload payload = new ActionPayload(element.getId(), actionName, actionLabel, clientActionName);
                                try {
                                    // The callback records the outcome through saveActionResult.
                                    // The refresh right after this call rebinds the rows, so this
                                    // row picks up the new pending entry.
                                    ZohoLiveChat.ChatActions.getActionListener().handleCustomAction(payload, new CustomActionCallback(CardActionAdapter.this, payload));
                                    actionAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    LiveChatUtil.log(e);
                                }
                            }
                        }
                    });
                } else {
                    // Other types get no click handler, which also clears any handler left on a
                    // recycled row.
                    holder.actionLayout.setOnClickListener(null);
                }

                // The separator below a row is hidden only for the last action.
                if (position == getItemCount() - 1) {
                    holder.separator.setVisibility(View.GONE);
                } else {
                    holder.separator.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        /**
         * Ticks are ignored; the row changes only when the timer finishes or a result arrives.
         */
        @Override
        public void onTick(int remainingSeconds) {

        }

        /**
         * Seconds left of the action timeout, taken from the "timeout" preference in milliseconds
         * with a default of 30000. Example: the default timeout and an entry stamped 12000 ms ago
         * give 30 - 12 = 18. A timestamp of 0 or less gives 0, which bindAction treats as no timer
         * to start.
         */
        public int getRemainingSeconds(long lastSetTimestamp) {
            SharedPreferences preferences = AppStyle.getPreferences();
            int initialTime = (int) preferences.getLong("timeout", 30000) / 1000;
            int remainingSeconds = 0;
            if (lastSetTimestamp > 0) {
                long elapsed = ChatClock.now() - lastSetTimestamp;
                remainingSeconds = initialTime - (int) (elapsed / 1000);
            }
            return remainingSeconds;
        }

        /**
         * Marks the timed-out entry so that the next bind shows the timeout text in red. Because
         * the timestamp is back at 0, that bind starts no new timer. The entry is then swapped
         * into the registry and the holder's current action rows are redrawn.
         */
        @Override
        public void onFinish(ChatMessage data) {
            data.read = false;
            data.link = "timeout";
            data.imageUrl = "Timeout";
            data.timestamp = 0;
            Hashtable<String, ChatMessage> storage = new Hashtable<>();
            storage.put(data.title, data);
            replaceCachedAction(storage, data);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * Finds the first registry map whose value under cachedMsg.title matches cachedMsg's date,
         * author and body. It removes that map and appends newMsg at the end of the list. The list
         * is written back even when nothing matched.
         */
        private void replaceCachedAction(Hashtable<String, ChatMessage> newMsg, ChatMessage cachedMsg) {
            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    Hashtable<String, ChatMessage> map = listeners.get(i);
                    if (map != null) {
                        ChatMessage data = map.get(cachedMsg.title);
                        if (data != null && data.date.equals(cachedMsg.date) && data.author.equals(cachedMsg.author) && data.body.equals(cachedMsg.body)) {
                            listeners.remove(i);
                            listeners.add(newMsg);
                            break;
                        }
                    }
                }
            }
            ListenerRegistry.setListeners(listeners);
        }

        /**
         * Stores an action's final status and response, turning its pending entry into a result
         * entry that the next bind shows. It replaces only an existing matching entry; if none is
         * found, nothing is stored.
         */
        void saveActionResult(Message message, ActionPayload payload, String status, String response) {
            ChatMessage msg = new ChatMessage(LiveChatUtil.getString(message.getId()), payload.id, payload.actionName, payload.actionLabel, payload.clientActionName, false, status, response, 0, null);
            Hashtable<String, ChatMessage> storage = new Hashtable<>();
            storage.put(LiveChatUtil.getString(message.getId()), msg);
            cacheAction(storage, message, payload.actionName, payload.actionLabel, payload.clientActionName, false);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * Removes the first registry entry that matches the action under the message id, after
         * cancelling any timer it holds. With add false, newMsg is appended in its place; with add
         * true, the entry is only removed. The registry is written back only when a match is
         * found.
         */
        private void cacheAction(Hashtable<String, ChatMessage> newMsg, Message message, String actionName, String actionLabel, String clientActionName, boolean add) {
            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                Hashtable<String, ChatMessage> map = listeners.get(i);
                if (map != null) {
                    ChatMessage data = map.get(message.getId());
                    if (data != null && data.date.equals(clientActionName) && data.author.equals(actionLabel) && data.body.equals(actionName)) {
                        if (data.sender != null) {
                            data.sender.cancel();
                        }
                        listeners.remove(i);
                        if (!add) {
                            listeners.add(newMsg);
                        }
                        ListenerRegistry.setListeners(listeners);
                        return;
                    }
                }
            }
        }

        public int getItemCount() {
            if (actions == null) {
                return 0;
            }
            return actions.size();
        }

        // Lets the custom action callback reach the holder's current action adapter.
        DisplayCardHolder getHolder() {
            return DisplayCardHolder.this;
        }

        /**
         * Holds one action row: its label, the progress bar shown while the action is pending, and
         * the separator below it.
         */
        public class CardActionViewHolder extends RecyclerView.ViewHolder {
            public TextView labelView;
            public LinearLayout actionLayout;
            public View separator;
            public ProgressBar progressView;

            public CardActionViewHolder(View itemView) {
                super(itemView);
                actionLayout = itemView.findViewById(ViewResourceIds.actionLayout);
                labelView = (TextView) itemView.findViewById(ViewResourceIds.label);
                labelView.setTypeface(AppStyle.getRegularTypeface());
                separator = itemView.findViewById(ViewResourceIds.separator);
                progressView = itemView.findViewById(ViewResourceIds.progress);
            }
        }
    }
}
