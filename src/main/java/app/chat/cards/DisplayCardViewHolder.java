/*
 * Renders a chat message carrying a display card as a sideways-scrolling row of elements, each
 * with an image, title, subtitle and a vertical list of action buttons. bindMessage first computes
 * maxActionCount across all elements and then installs an ElementAdapter. Each element bind drops
 * unregistered client actions and installs an ActionAdapter whose row count is padded to that
 * maximum. Client actions keep their state in ListenerRegistry, a list of tables keyed by message
 * id whose ChatMessage values are matched on element id, client action name, label and action
 * name. A click adds a pending entry, the custom action callback swaps in a result entry, a
 * LoaderTimer swaps in a timeout entry, and the bind that shows a result removes it.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import app.color.ColorUtils;
import android.text.method.LinkMovementMethod;

import app.resources2.ActionPayload;
import app.resources2.AttrResources;
import app.resources2.ChatMessage;
import app.resources2.LayoutResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import app.chat.model.ListenerRegistry;
import app.chat.model.LoaderTimer;

import style.AppStyle;
import app.preferences2.ChatClock;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DisplayCardViewHolder extends BaseMessageHolder {

    public ConstraintLayout elementsContainer;
    public ConstraintLayout detailsContainer;
    public LinearLayoutManager elementLayoutManager;
    /**
     * Replaced on every bindMessage; action callbacks and timer finishes call notifyDataSetChanged
     * on whichever adapter this field holds at that moment.
     */
    public ElementAdapter elementAdapter;
    public CardActionListener clickListener;

    /**
     * Largest count of visible actions on any element, where a client action counts only if its
     * name is in the registered set. It is recomputed on each bind of this holder.
     */
    public int maxActionCount = 0;

    /**
     * These two fields are shared by all elements of the card. Each element bind overwrites them,
     * so getActionAdapter() returns the adapter of the most recently bound element row, not
     * necessarily the row whose action fired.
     */
    public LinearLayoutManager actionLayoutManager;
    public ActionAdapter actionAdapter;

    /**
     * Both containers get the same rounded drawable in the theme's card background colour with the
     * base corner radius. The base holder's RecyclerView gets a horizontal layout manager so
     * elements are laid out side by side.
     */
    public DisplayCardViewHolder(View view, ConstraintLayout contentLayout, CardActionListener clickListener) {
        super(view);

        super.setContentLayout(contentLayout);

        this.clickListener = clickListener;

        elementsContainer = view.findViewById(ViewResourceIds.displayCardElementsContainer);
        elementsContainer.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getColor(elementsContainer.getContext(), AttrResources.attrCardBackground), (int) BaseMessageHolder.getCornerRadius(), 0, 0));

        elementLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        getRecyclerView().setLayoutManager(elementLayoutManager);
        detailsContainer = view.findViewById(ViewResourceIds.displayCardDetailsContainer);
        detailsContainer.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getColor(detailsContainer.getContext(), AttrResources.attrCardBackground), (int) BaseMessageHolder.getCornerRadius(), 0, 0));
    }

    @Override
    public void bindMessage(SalesIQChat chat,Message message) {
        super.bindMessage(chat, message);

        // The main text uses this holder's own incoming flag, while element subtitles are always
        // bound as incoming.
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), false);

        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null) {

            List<Message.Meta.DisplayCard.Element> elements = message.getMeta().getDisplayCard().getElements();
            if(elements != null && elements.size() > 0) {
                // Reset before counting so a recycled holder does not keep the maximum from the
                // message it showed before. The filter matches the one bindElement uses to drop
                // actions, so the padded row count agrees with the actions that survive there.
                // Example: one element with 2 URL actions and another with 1 URL action plus 1
                // unregistered client action give counts 2 and 1, so maxActionCount is 2.
                maxActionCount = 0;
                for(int i = 0; i < elements.size(); i++)
                {
                    // The cast requires getActions() to return an ArrayList or null; any other
                    // List implementation throws ClassCastException here.
                    ArrayList<Message.Meta.DisplayCard.Action> cardActions = (ArrayList<Message.Meta.DisplayCard.Action>) elements.get(i).getActions();
                    if(cardActions != null)
                    {
                        int actionCount = 0;
                        for(int j = 0; j < cardActions.size(); j++)
                        {
                            Message.Meta.DisplayCard.Action action = cardActions.get(j);
                            if(!"client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType())) || ZohoLiveChat.ChatActions.getActionNames().contains(action.getClientActionName())) // No I18N
                            {
                                actionCount++;
                            }
                        }
                        if(maxActionCount < actionCount)
                        {
                            maxActionCount = actionCount;
                        }
                    }
                }

                getRecyclerView().setVisibility(View.VISIBLE);
                // A fresh adapter per bind makes every element row refer to the current message
                // and its element list.
                elementAdapter = new ElementAdapter(elements, message);
                getRecyclerView().setAdapter(elementAdapter);
                elementAdapter.notifyDataSetChanged();
            } else {
                // An empty or null element list hides the carousel entirely.
                getRecyclerView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Raw-typed adapter over the card's elements. While binding it reads the outer maxActionCount
     * and writes the outer actionAdapter and actionLayoutManager.
     */
    public class ElementAdapter extends RecyclerView.Adapter {

        public final List elements;
        public final Message message;

        public ElementAdapter(List elements, Message message) {
            this.elements = elements;
            this.message = message;
        }

        @Override
        public ElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.card_element_item, parent, false);
            ElementViewHolder holder = new ElementViewHolder(view);
            // LinkMovementMethod makes link spans produced for the subtitle respond to taps.
            holder.subtitle.setMovementMethod(LinkMovementMethod.getInstance());
            return holder;
        }

        public class ElementViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout cardLayout;
            public LinearLayout footer;
            public ImageView image;
            public TextView title;
            public TextView subtitle;
            public RecyclerView actionsList;

            public ElementViewHolder(View view) {
                super(view);
                cardLayout = view.findViewById(ViewResourceIds.elementCardLayout);
                // Each card is narrower than the screen by the holder's horizontal padding plus
                // 52dp in wide layouts or 16dp otherwise. The 8dp right margin spaces neighbouring
                // cards. Example: with a 1080px screen, 100px horizontal padding and 16dp equal to
                // 48px, the card is 1080 - 148 = 932px wide.
                int padding = isWideLayout() ? AppStyle.dpToPx(52) : AppStyle.dpToPx(16);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getScreenWidth() - (getHorizontalPadding() + padding), LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, AppStyle.dpToPx(8), 0);

                cardLayout.setLayoutParams(layoutParams);
                cardLayout.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getColor(cardLayout.getContext(), AttrResources.attrCardBackground), (int) BaseMessageHolder.getCornerRadius(), 0, 0));
                footer = view.findViewById(ViewResourceIds.footer);
                image = view.findViewById(ViewResourceIds.card_image);
                title = view.findViewById(ViewResourceIds.title);
                title.setTypeface(AppStyle.getRegularTypeface());
                subtitle = view.findViewById(ViewResourceIds.subtitle);
                subtitle.setTypeface(AppStyle.getBoldTypeface());
                actionsList = view.findViewById(ViewResourceIds.actionsList);
                // SRC_ATOP replaces the background's colours with the tint while keeping its own
                // alpha, so its shape is kept.
                actionsList.getBackground().setColorFilter(ColorUtils.getColor(actionsList.getContext(),AttrResources.attrTintColor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
            bindElement((ElementViewHolder) holder, position);
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public void bindElement(ElementViewHolder holder, int position) {

            // Only the first element shows the footer, 52dp wide in wide layouts or the base card
            // width otherwise. Every other position hides it, which also clears a footer left
            // visible on a recycled holder.
            if(holder.getBindingAdapterPosition() == 0)
            {
                ViewGroup.LayoutParams layoutParams = holder.footer.getLayoutParams();
                if(isWideLayout()) {
                    layoutParams.width = AppStyle.dpToPx(52);
                } else {
                    layoutParams.width = BaseMessageHolder.getCardWidth();
                }

                holder.footer.setLayoutParams(layoutParams);
                holder.footer.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.footer.setVisibility(View.GONE);
            }

            // elements is a raw List, so each item needs this cast.
            Message.Meta.DisplayCard.Element element = (Message.Meta.DisplayCard.Element) elements.get(position);
            // A null image clears the view and drops a load still running for the previous element.
            ImageLoader.loadImage(holder.image, element.getImage());
            holder.title.setText(element.getTitle());

            // Subtitles are always bound as incoming, whatever the direction of the message
            // itself.
            MessageTextBinder.setMessageText(holder.subtitle, element.getSubTitle(), message, true, false);

            List<Message.Meta.DisplayCard.Action> actions = element.getActions();

            // Clearing first means a recycled row whose element now has null or no surviving
            // actions shows none of its previous element's rows.
            holder.actionsList.setAdapter(null);
            if(actions != null)
            {
                // Walks backwards so a removal does not shift the indices still to be visited.
                // Only client actions whose name is absent from the registered action names are
                // dropped; null entries and other types stay. The removal modifies the list
                // returned by element.getActions() itself.
                for(int i = actions.size()-1; i>= 0; i--) {
                    Message.Meta.DisplayCard.Action action = actions.get(i);
                    if(action != null && "client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType()))) // No I18N
                    {
                        if(!ZohoLiveChat.ChatActions.getActionNames().contains(action.getClientActionName()))
                        {
                            actions.remove(action);
                            continue;
                        }
                    }
                }

                // If no actions remain, the list's adapter is cleared.
                if(actions.size() > 0) {
                    // A new layout manager and ActionAdapter are built for this element row and
                    // also stored in the outer fields.
                    setActionLayoutManager(new LinearLayoutManager(holder.actionsList.getContext()));
                    holder.actionsList.setLayoutManager(getActionLayoutManager());
                    setActionAdapter(new ActionAdapter(element.getId(), actions, message));
                    holder.actionsList.setAdapter(getActionAdapter());
                }
            }

            // The position is read when the click happens, so it stays correct if rows have moved
            // since this bind.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getClickListener().onElementClick(message, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return elements == null ? 0 : elements.size();
        }
    }

    /**
     * Lists one element's actions padded to maxActionCount rows and also receives LoaderTimer
     * events. timer holds the last LoaderTimer this adapter found in the registry or started.
     */
    public class ActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {

        public String elementId;
        public List actions;
        public Message message;
        public LoaderTimer timer;
        public ActionAdapter(String elementId, List actions, Message message) {
            this.elementId = elementId;
            this.actions = actions;
            this.message = message;
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.card_action_item, parent, false);
            ActionViewHolder holder = new ActionViewHolder(view);
            return holder;
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {

            public TextView label;
            public ProgressBar progressBar;
            public LinearLayout container;
            public View statusView;

            public ActionViewHolder(View view) {
                super(view);
                container = view.findViewById(ViewResourceIds.actionContainer);
                label = view.findViewById(ViewResourceIds.label);
                label.setTypeface(AppStyle.getRegularTypeface());
                statusView = view.findViewById(ViewResourceIds.statusView);
                progressBar = view.findViewById(ViewResourceIds.circularProgressbar);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionViewHolder) holder, position);
        }

        public void bindAction(ActionViewHolder holder, int position) {

            try {
                // Leading rows are empty fillers so every card shows the same number of action rows
                if(holder.getAdapterPosition() >= getMaxActionCount() - actions.size()) {
                    // Example: with maxActionCount 3 and a single action, positions 0 and 1 are
                    // fillers and position 2 maps to index 2 - (3 - 1) = 0.
                    int actionIndex = position - (getMaxActionCount() - actions.size());
                    Message.Meta.DisplayCard.Action action = (Message.Meta.DisplayCard.Action) actions.get(actionIndex);

                    final String actionTitle = action.getLabel();
                    final String actionName = action.getName();
                    final String actionSummary = this.elementId;

                    // Label, visibility, colour and spinner are reset on every bind because
                    // holders are recycled; the client-action branch may override them below.
                    holder.label.setText(actionTitle);
                    holder.label.setVisibility(View.VISIBLE);
                    holder.label.setTextColor(ColorUtils.getColor(holder.label.getContext(),AttrResources.attrTextColor));
                    holder.progressBar.setVisibility(View.GONE);

                    // The lambda captures this bind's action, so a recycled holder opens the
                    // current link.
                    if ("url".equalsIgnoreCase(action.getType())) { // No I18N
                        holder.container.setOnClickListener(v -> {
                            LiveChatUtil.openUrl(action.getLink());
                        });
                    } else if ("client_action".equalsIgnoreCase(action.getType())) { // No I18N
                        final String actionType = action.getClientActionName();
                        // Searches the registry for this message's entry whose summary equals the
                        // element id, date equals the client action name, author equals the label
                        // and body equals the action name; the break stops at the first match.
                        ArrayList<Hashtable<String, ChatMessage>> loaderTimerList = ListenerRegistry.getListeners();
                        if (loaderTimerList != null && loaderTimerList.size() > 0) {
                            for (int j = 0; j < loaderTimerList.size(); j++) {
                                Hashtable<String, ChatMessage> offlineTimerListener = loaderTimerList.get(j);
                                if (offlineTimerListener == null) {
                                    continue;
                                }
                                ChatMessage chatMessage = offlineTimerListener.get(message.getId());
                                if (chatMessage != null && chatMessage.summary.equals(actionSummary) && chatMessage.date.equals(actionType) && chatMessage.author.equals(actionTitle) && chatMessage.body.equals(actionName)) {
                                    timer = chatMessage.sender;
                                    int remainingSeconds = 0;
                                    boolean isTimerRunning = false;
                                    // A non-zero timestamp is the click time of a pending action.
                                    // The remaining time is recomputed from it so a rebind resumes
                                    // the countdown. Example: a 30 s timeout clicked 12 s ago
                                    // gives 18, so a new LoaderTimer of 18000 ms with 1000 ms
                                    // steps starts.
                                    if (chatMessage.timestamp != 0) {
                                        remainingSeconds = getRemainingSeconds(chatMessage.timestamp);
                                        if (remainingSeconds != 0) {
                                            isTimerRunning = true;
                                        }
                                    }
                                    if (isTimerRunning) {
                                        if (timer != null) {
                                            // The old timer is cancelled so one entry never drives
                                            // two countdowns. The new one is stored back in sender
                                            // so updateStoredActions can cancel it later.
                                            timer.cancel();
                                        }
                                        timer = new LoaderTimer(remainingSeconds * 1000, 1000L, chatMessage);
                                        timer.addListener(this);
                                        timer.start();
                                        chatMessage.sender = timer;
                                    }
                                    // A non-null link marks a recorded result. The label shows
                                    // imageUrl, with the "Timeout" marker swapped for the
                                    // localized timeout message, green for success and red for
                                    // failure or timeout. A null imageUrl keeps the action's own
                                    // label and colour.
                                    if (chatMessage.link != null) {
                                        holder.label.setVisibility(View.VISIBLE);
                                        if(chatMessage.imageUrl != null) {
                                            if(chatMessage.imageUrl.equalsIgnoreCase("Timeout")) { // No I18N
                                                holder.label.setText(holder.label.getContext().getResources().getString(StringRes.actionTimeoutMessage));
                                            }
                                            else
                                            {
                                                holder.label.setText(chatMessage.imageUrl);
                                            }
                                            if(chatMessage.link.equalsIgnoreCase("success")) { // No I18N
                                                holder.label.setTextColor(Color.GREEN);
                                            } else if(chatMessage.link.equalsIgnoreCase("failure") || chatMessage.link.equalsIgnoreCase("timeout")) { // No I18N
                                                holder.label.setTextColor(Color.RED);
                                            }
                                        }
                                        // With removeMessage true, updateStoredActions cancels the
                                        // matched entry's timer and drops the entry without adding
                                        // this table. The result is therefore shown once, and the
                                        // next bind shows the plain label and accepts a new click.
                                        ChatMessage actionMessage = new ChatMessage(this.message.getId(), actionSummary, actionName, actionTitle, actionType, false, null, null, 0, isTimerRunning ? timer : null);
                                        Hashtable<String, ChatMessage> listener = new Hashtable();
                                        listener.put(this.message.getId(), actionMessage);
                                        updateStoredActions(listener, this.message, actionSummary, actionName, actionTitle, actionType, true);
                                    } else {
                                        // A matched entry without a result is still pending, so
                                        // the spinner replaces the label.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.label.setVisibility(View.GONE);
                                    }
                                    break;
                                } else {
                                    // Each non-matching entry hides the spinner, clearing one left
                                    // on a recycled holder.
                                    holder.progressBar.setVisibility(View.GONE);
                                    continue;
                                }
                            }
                        }

                        // Reads the registry again at click time and ignores the click while any
                        // entry for this action exists, pending or finished, so a second request
                        // cannot start before the first one resolves and its result is shown.
                        holder.container.setOnClickListener(v -> {
                            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
                            if (listeners != null && listeners.size() > 0) {
                                for (int j = 0; j < listeners.size(); j++) {
                                    Hashtable<String, ChatMessage> currentListener = listeners.get(j);
                                    if (currentListener == null) {
                                        continue;
                                    }
                                    ChatMessage currentMessage = currentListener.get(this.message.getId());
                                    if (currentMessage == null) {
                                        continue;
                                    }
                                    if (currentMessage.summary.equals(actionSummary) && currentMessage.date.equals(actionType) && currentMessage.author.equals(actionTitle) && currentMessage.body.equals(actionName)) {
                                        return;
                                    }
                                }
                            }
                            // Without a registered action listener the click does nothing.
                            // Otherwise a pending entry stamped with ChatClock.now() is appended
                            // before handleCustomAction runs, so the element refresh below shows
                            // the spinner and the rebind starts the countdown. A null registry
                            // list is replaced with a new one.
                            if (ZohoLiveChat.ChatActions.getActionListener() != null) {
                                final ActionPayload payload = new ActionPayload(actionSummary, actionName, actionTitle, actionType);
                                ChatMessage offlineMessage = new ChatMessage(this.message.getId(), actionSummary, actionName, actionTitle, actionType, true, null, null, ChatClock.now(), null);
                                if (listeners == null) {
                                    listeners = new ArrayList<>();
                                }
                                Hashtable<String, ChatMessage> map = new Hashtable();
                                map.put(this.message.getId(), offlineMessage);
                                listeners.add(map);
                                ListenerRegistry.setListeners(listeners);
                                try {
                                    // Each callback variant swaps the pending entry for a success
                                    // or failure entry, with or without text, then refreshes both
                                    // adapters so the row rebinds showing the result.
                                    ZohoLiveChat.ChatActions.getActionListener().handleCustomAction(payload, new SalesIQCustomActionListener() {
                                        @Override
                                        public void onSuccess() {
                                            recordActionResult(ActionAdapter.this.message, payload, "success", null); // No I18N
                                            getActionAdapter().notifyDataSetChanged();
                                            getElementAdapter().notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onSuccess(String text) {
                                            recordActionResult(ActionAdapter.this.message, payload, "success", text); // No I18N
                                            getActionAdapter().notifyDataSetChanged();
                                            getElementAdapter().notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure() {
                                            recordActionResult(ActionAdapter.this.message, payload, "failure", null); // No I18N
                                            getActionAdapter().notifyDataSetChanged();
                                            getElementAdapter().notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String text) {
                                            recordActionResult(ActionAdapter.this.message, payload, "failure", text); // No I18N
                                            getActionAdapter().notifyDataSetChanged();
                                            getElementAdapter().notifyDataSetChanged();
                                        }
                                    });
                                    getElementAdapter().notifyDataSetChanged();
                                } catch (Exception e) {
                                    // If the handler throws, the pending entry stays in the
                                    // registry and its countdown still runs.
                                    LiveChatUtil.log(e);
                                }
                            }
                        });
                    } else {
                        // Other action types get no click handler; clearing it drops one left on a
                        // recycled holder.
                        holder.container.setOnClickListener(null);
                    }

                    // statusView is hidden on the last row and shown on every other action row.
                    if (position == getItemCount() - 1) {
                        holder.statusView.setVisibility(View.GONE);
                    } else {
                        holder.statusView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Filler rows hide statusView and take the card background colour.
                    holder.statusView.setVisibility(View.GONE);
                    holder.container.setBackgroundColor(ColorUtils.getColor(holder.container.getContext(), AttrResources.attrCardBackground));
                }
            } catch(Exception e) {
                // Any exception while binding a row is logged, leaving that row partly bound
                // instead of failing the whole list.
                LiveChatUtil.log(e);
            }
        }

        @Override
        public int getItemCount() {
            // Reports maxActionCount rather than actions.size() so every element has the same
            // number of rows. bindAction maps the trailing rows onto the actions.
            return actions == null ? 0 : getMaxActionCount();
        }

        @Override
        public void onTick(int millis) {

        }

        @Override
        public void onFinish(ChatMessage chatsAdapterMessage) {
            chatsAdapterMessage.read = false;
            chatsAdapterMessage.link = "timeout"; // No I18N
            chatsAdapterMessage.imageUrl = "Timeout"; // No I18N
            chatsAdapterMessage.timestamp = 0;
            Hashtable<String, ChatMessage> listener = new Hashtable();
            listener.put(chatsAdapterMessage.title,chatsAdapterMessage);
            replaceActionState(listener, chatsAdapterMessage);
            getElementAdapter().notifyDataSetChanged();
        }

        /**
         * Finds the first registry entry stored under the message's id that matches all four
         * action fields. It cancels that entry's timer, removes it and, unless removeMessage is
         * true, appends listener at the end of the list, then writes the list back. With no match
         * the registry is left unchanged. The registry list must be non-null here, since size() is
         * called on it directly.
         */
        public final void updateStoredActions(Hashtable<String, ChatMessage> listener, Message message, String actionSummary, String actionName, String actionTitle, String actionType, boolean removeMessage) {
            ArrayList<Hashtable<String, ChatMessage>> loaderTimerList = ListenerRegistry.getListeners();
            for (int j = 0; j < loaderTimerList.size(); j++) {
                Hashtable<String, ChatMessage> offlineTimerListener = loaderTimerList.get(j);
                if (offlineTimerListener == null) {
                    continue;
                }
                ChatMessage chatMessage = offlineTimerListener.get(message.getId());
                if (chatMessage == null) {
                    continue;
                }
                if (chatMessage.summary.equals(actionSummary) && chatMessage.date.equals(actionType) && chatMessage.author.equals(actionTitle) && chatMessage.body.equals(actionName)) {
                    if (chatMessage.sender != null) {
                        chatMessage.sender.cancel();
                    }
                    loaderTimerList.remove(j);
                    if(!removeMessage) {
                        loaderTimerList.add(listener);
                    }
                    ListenerRegistry.setListeners(loaderTimerList);
                    return;
                }
            }
        }

        /**
         * Same replacement as updateStoredActions, but matched by the given ChatMessage's title
         * key and fields. It tolerates a null registry list and always appends the new table after
         * removing the match.
         */
        private void replaceActionState(Hashtable<String, ChatMessage> listener, ChatMessage message) {
            ArrayList<Hashtable<String, ChatMessage>> loaderTimerList = ListenerRegistry.getListeners();
            if (loaderTimerList != null) {
                for (int j = 0; j < loaderTimerList.size(); j++) {
                    Hashtable<String, ChatMessage> offlineTimerListener = loaderTimerList.get(j);
                    if (offlineTimerListener == null) {
                        continue;
                    }
                    ChatMessage chatsAdapterMessage = offlineTimerListener.get(message.title);
                    if (chatsAdapterMessage == null) {
                        continue;
                    }
                    if (chatsAdapterMessage.summary.equals(message.summary) && chatsAdapterMessage.date.equals(message.date) && chatsAdapterMessage.author.equals(message.author) && chatsAdapterMessage.body.equals(message.body)) {
                        loaderTimerList.remove(j);
                        loaderTimerList.add(listener);
                        ListenerRegistry.setListeners(loaderTimerList);
                        return;
                    }
                }
            }
        }

        /**
         * Builds a result entry with timestamp 0 and no timer, passing result and text where the
         * pending entry passed null and null. It replaces the pending entry for this payload and
         * refreshes the current action adapter.
         */
        private void recordActionResult(Message message, ActionPayload payload, String result, String text) {
            ChatMessage actionMessage = new ChatMessage(LiveChatUtil.getString(message.getId()), payload.id, payload.actionName, payload.actionLabel, payload.clientActionName, false, result, text, 0, null);
            Hashtable<String, ChatMessage> listener = new Hashtable();
            listener.put(LiveChatUtil.getString(message.getId()), actionMessage);
            updateStoredActions(listener, message, payload.id, payload.actionName, payload.actionLabel, payload.clientActionName, false);
            getActionAdapter().notifyDataSetChanged();
        }

        /**
         * The timeout comes from the "timeout" preference in milliseconds, default 30000. The int
         * cast applies to that value before the division by 1000. Example: 30000 ms and a
         * timestamp 12 s ago give 30 - 12 = 18; a timestamp 45 s ago gives -15. A timestamp of
         * zero or less gives 0.
         */
        public int getRemainingSeconds(long timestamp) {
            int timerValue = (int) AppStyle.getPreferences().getLong("timeout", 30000L) / 1000; // No I18N
            if(timestamp > 0)
            {
                int diff = (int)((ChatClock.now() - timestamp) / 1000);
                return timerValue - diff;
            }
            return 0;
        }
    }

    private ActionAdapter getActionAdapter() {
        return actionAdapter;
    }

    private void setActionAdapter(ActionAdapter actionsAdapter) {
        this.actionAdapter = actionsAdapter;
    }

    private LinearLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    private void setActionLayoutManager(LinearLayoutManager actionLayoutManager) {
        this.actionLayoutManager = actionLayoutManager;
    }

    private CardActionListener getClickListener() {
        return clickListener;
    }

    private ElementAdapter getElementAdapter() {
        return elementAdapter;
    }

    private int getMaxActionCount() {
        return maxActionCount;
    }
}
