/*
 * Binds a chat message that carries a display card into a list row: the message text, an optional
 * rounded image, a list of links and a list of action buttons. Links and "url" actions open their
 * address. "client_action" actions are handed to the registered custom action listener. Their
 * pending, result and timeout state lives in a shared list of Hashtables held by ListenerRegistry,
 * keyed by message id and matched on client action name, label and action name. A click adds a
 * pending entry, the listener callbacks or an expiring LoaderTimer replace it with a result entry,
 * and the next bind shows that result once and then removes it.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import app.chat.model.ListenerRegistry;
import app.chat.model.LoaderTimer;

import app.resources2.AttrResources;
import app.resources2.ChatMessage;
import app.resources2.DrawableResources;
import app.resources2.ActionPayload;
import app.resources2.StringRes;
import app.resources2.LayoutResources;
import app.resources2.ViewResourceIds;

import app.color.ColorUtils;

import livechat.ui.view.DimenUtil;
import livechat.ui.view.ViewStyler;

import style.AppStyle;
import app.preferences2.ChatClock;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

/**
 * Row holder for card messages. The constructor looks up and tints the views once per inflated
 * row, and bindMessage refills them for each message the row is recycled to.
 */
public class CardMessageHolder extends BaseMessageHolder {
    public RecyclerView linksView;
    public RecyclerView actionsView;
    public ConstraintLayout cardLayout;
    public ImageView imageView;
    public LinearLayoutManager linksLayoutManager;
    public LinearLayoutManager actionsLayoutManager;
    public LinearLayout actionsContainer;
    public LinearLayout actionsHeader;

    /**
     * Receives image taps; bindMessage calls it with the bound message.
     */
    public CardActionListener listener;

    /**
     * Adapter created by the most recent bindMessage. Action callbacks refresh through this field,
     * so they redraw whichever adapter the row holds now, not necessarily the one whose button was
     * tapped.
     */
    public CardMessageHolder.ActionAdapter actionAdapter;

    /**
     * The layout argument goes to the base class as the content area. Every background here is
     * tinted with a theme attribute using SRC_ATOP, which recolours the drawable's painted pixels
     * while keeping its shape and corners.
     */
    public CardMessageHolder(View itemView, ConstraintLayout layout, CardActionListener listener) {
        super(itemView);
        super.setContentLayout(layout);

        this.listener = listener;
        cardLayout = itemView.findViewById(ViewResourceIds.cardLayout);
        // The card drawable is set in code before it is tinted, so the colour filter lands on a
        // known drawable rather than whatever the layout supplied.
        cardLayout.setBackground(cardLayout.getContext().getResources().getDrawable(DrawableResources.cardDrawable));
        Drawable backgroundDrawable = cardLayout.getBackground();
        backgroundDrawable.setColorFilter(ColorUtils.resolveColor(cardLayout.getContext(), AttrResources.cardBackground), PorterDuff.Mode.SRC_ATOP);

        imageView = itemView.findViewById(ViewResourceIds.cardImage);

        linksView = itemView.findViewById(ViewResourceIds.linksList);
        Drawable drawable = linksView.getBackground();
        drawable.setColorFilter(ColorUtils.resolveColor(linksView.getContext(), AttrResources.secondaryColor), PorterDuff.Mode.SRC_ATOP);
        // Both layout managers are created once per holder and reused on every bind, since each
        // stays attached to its own RecyclerView.
        linksLayoutManager = new LinearLayoutManager(linksView.getContext());

        actionsContainer = itemView.findViewById(ViewResourceIds.actionsContainer);
        actionsContainer.setBackground(actionsContainer.getContext().getResources().getDrawable(DrawableResources.cardDrawable));
        Drawable actionsDrawable = actionsContainer.getBackground();
        actionsDrawable.setColorFilter(ColorUtils.resolveColor(actionsContainer.getContext(), AttrResources.cardBackground), PorterDuff.Mode.SRC_ATOP);

        actionsHeader = itemView.findViewById(ViewResourceIds.actionsHeader);
        Drawable actionHeaderDrawable = actionsHeader.getBackground();
        actionHeaderDrawable.setColorFilter(ColorUtils.resolveColor(actionsHeader.getContext(), AttrResources.cardBackground), PorterDuff.Mode.SRC_ATOP);

        actionsView = itemView.findViewById(ViewResourceIds.actionsList);
        Drawable actionsDrawable1 = actionsView.getBackground();
        actionsDrawable1.setColorFilter(ColorUtils.resolveColor(actionsView.getContext(), AttrResources.secondaryColor), PorterDuff.Mode.SRC_ATOP);

        actionsLayoutManager = new LinearLayoutManager(actionsView.getContext());
    }

    /**
     * Rebinds every card part from scratch because the holder is recycled. Views are hidden first
     * and shown only when the message's meta carries matching data.
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        MessageTextBinder.bind(getContext(), message.getContent(), message, getMessageTextView());

        // Resetting both sections to GONE keeps lists from a previously bound message from showing
        // on a card that has no links or actions.
        linksView.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.GONE);
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            List<Message.Meta.DisplayCard.Link> links = message.getMeta().getDisplayCard().getLinks();
            if (links != null && !links.isEmpty()) {
                linksView.setVisibility(View.VISIBLE);

                linksView.setLayoutManager(linksLayoutManager);
                linksView.setAdapter(new LinkAdapter(links));
            }

            if (message.getMeta().getDisplayCard().getActions() != null) {
                List<Message.Meta.DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();

                // Drop client actions that are not registered
                for (int i = actions.size() - 1; i >= 0; i--) {
                    Message.Meta.DisplayCard.Action action = actions.get(i);
                    // Null entries and actions of other types are kept. Only client actions whose
                    // name is not among the registered action names are dropped.
                    if (action != null && "client_action".equalsIgnoreCase(action.getType()) && !ZohoLiveChat.ChatActions.getActionNames().contains(action.getClientActionName())) {
                        actions.remove(i);
                    }
                }

                // If every action was dropped, the section stays hidden rather than showing an
                // empty box.
                if (!actions.isEmpty()) {
                    actionsContainer.setVisibility(View.VISIBLE);

                    actionsView.setLayoutManager(actionsLayoutManager);
                    // A new adapter is built per bind and kept in actionAdapter so its callbacks
                    // and timers can ask for a refresh.
                    actionAdapter = new ActionAdapter(actions, message);
                    actionsView.setAdapter(actionAdapter);
                } else {
                    actionsContainer.setVisibility(View.GONE);
                }
            }
        }

        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            imageView.setVisibility(View.VISIBLE);
            // Corner radius 10.0f is passed straight to the image loader.
            ImageLoader.loadRoundedImage(imageView, message.getMeta().getDisplayCard().getImage(), 10.0f);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // The tap handler is set even when the image is hidden, and it captures the message bound
        // at this moment.
        imageView.setOnClickListener((v) -> listener.onImageClick(message));
    }

    /**
     * Shows the card's links as a vertical list. The list is used as given and cast to the link
     * type on each bind.
     */
    public class LinkAdapter extends RecyclerView.Adapter {
        public final List links;

        public LinkAdapter(List link) { this.links = link; }

        /**
         * Styles, fills and wires one link row. The first and last rows can differ only in
         * background and divider.
         */
        public void bindLink(LinkViewHolder viewHolder, int position) {
            // Only the last row gets a radii array whose final four entries are cornerRadius() and
            // whose first four are zero. Every other row gets a plain rectangular background in
            // the same secondary colour.
            if (position == this.getItemCount() - 1) {
                Context context = CardMessageHolder.this.requireContext();
                float[] cornerRadii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, BaseMessageHolder.cornerRadius(), BaseMessageHolder.cornerRadius(), BaseMessageHolder.cornerRadius(), BaseMessageHolder.cornerRadius()};
                ViewStyler.applyRoundedBackground(viewHolder.container,
                        ColorUtils.resolveColor(context, AttrResources.secondaryColor), cornerRadii);
            } else {
                Context context = CardMessageHolder.this.requireContext();
                ViewStyler.applyBackground(viewHolder.container,
                        ColorUtils.resolveColor(context, AttrResources.secondaryColor));
            }
            Message.Meta.DisplayCard.Link link = (Message.Meta.DisplayCard.Link) this.links.get(position);
            String text = link.getText();
            String url = link.getUrl();
            String icon = link.getIcon();
            // Blank or whitespace-only text falls back to the URL. A link with text "  " and a URL
            // shows the URL.
            if (text != null && text.trim().length() > 0) {
                viewHolder.text.setText(text);
            } else {
                viewHolder.text.setText(url);
            }

            // With no icon address, a placeholder drawable is shown and tinted with the link icon
            // colour.
            if (icon != null) {
                ImageLoader.loadImage(viewHolder.icon, icon);
            } else {
                viewHolder.icon.setImageDrawable(viewHolder.icon.getContext().getResources().getDrawable(DrawableResources.linkIconPlaceholder));
                viewHolder.icon.setColorFilter(ColorUtils.resolveColor(viewHolder.icon.getContext(), AttrResources.linkIconColor));
            }

            // Clearing the listener when there is no URL stops a recycled row from opening the
            // previous link.
            if (url != null) {
                viewHolder.container.setOnClickListener((view) -> LiveChatUtil.handleUri(viewHolder.itemView.getContext(), url));
            } else {
                viewHolder.container.setOnClickListener(null);
            }

            // The divider is hidden on the last row so the list does not end with a separator.
            if (position == this.getItemCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public LinkAdapter.LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutResources.linkItem, parent, false));
        }

        @Override
        public int getItemCount() { return this.links == null ? 0 : this.links.size(); }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindLink((CardMessageHolder.LinkAdapter.LinkViewHolder) holder, position);
        }

        /**
         * Looks up the row's views once per inflation and sets the regular typeface on the text.
         */
        public class LinkViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView text;
            public View divider;
            public LinearLayout container;

            public LinkViewHolder(View itemView) {
                super(itemView);
                this.container = itemView.findViewById(ViewResourceIds.linkContainer);
                this.icon = itemView.findViewById(ViewResourceIds.linkIcon);
                this.text = itemView.findViewById(ViewResourceIds.linkText);
                this.text.setTypeface(AppStyle.getRegularTypeface());
                this.divider = itemView.findViewById(ViewResourceIds.linkDivider);
            }
        }
    }

    /**
     * Shows the card's actions and tracks client actions through the shared registry. It also
     * listens to the LoaderTimers it starts, so an expiring timer reaches onFinish here.
     */
    public class ActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {
        public final List actions;
        public Message message;
        /**
         * Timer of the most recently matched registry entry. It is overwritten on each matching
         * bind, so it does not belong to any single row.
         */
        public LoaderTimer countDownTimer;

        public ActionAdapter(List actions, Message message) {
            this.actions = actions;
            this.message = message;
        }

        /**
         * Returns the seconds left before a pending client action times out. The "timeout"
         * preference, default 30000 ms, is cast to int and divided by 1000, giving 30. For a
         * timestamp set 12.5 s ago, whole elapsed seconds are 12 and the result is 18. The result
         * goes negative once the timeout has passed. A timestamp of zero or less returns 0.
         */
        public int getRemainingSeconds(long timestamp) {
            long actionTimeout = AppStyle.getPreferences().getLong("timeout", 30000L);
            int actionTimeout1 = (int) actionTimeout / 1000;

            int remainingTime = 0;

            if (timestamp > 0) {
                final int seconds = (int) ((ChatClock.now() - timestamp) / 1000);
                return actionTimeout1 - seconds;
            }

            return remainingTime;
        }

        /**
         * Each bind first restores the default label, colour and hidden spinner. The type-specific
         * branches then change only what they need. Any exception is logged and the row may stay
         * partly bound.
         */
        public void bindAction(ActionViewHolder viewHolder, int position) {
            try {
                Message.Meta.DisplayCard.Action action = (Message.Meta.DisplayCard.Action) this.actions.get(position);
                String actionLabel = action.getLabel();
                String actionName = action.getName();
                String actionType = action.getType();
                viewHolder.label.setText(actionLabel);
                viewHolder.label.setVisibility(View.VISIBLE);
                viewHolder.label.setTextColor(ColorUtils.resolveColor(viewHolder.label.getContext(), AttrResources.actionTextColor));
                viewHolder.progressBar.setVisibility(View.GONE);

                // Action types are compared ignoring case. Types other than "url" and
                // "client_action" end with no click handler.
                if ("url".equalsIgnoreCase(actionType)) {
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                             LiveChatUtil.openUrl(action.getLink());
                        }
                    });
                } else if ("client_action".equalsIgnoreCase(actionType)) {
                    String clientActionName = action.getClientActionName();
                    // Looks for a registry entry belonging to this message and action. The first
                    // match decides whether the row shows a spinner, a one-time result or nothing
                    // extra.
                    ArrayList listeners = ListenerRegistry.getListeners();
                    if (listeners != null) {
                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                Hashtable ht = (Hashtable) listeners.get(i);
                                if (ht != null) {
                                    ChatMessage chatMessage = (ChatMessage) ht.get(this.message.getId());
                                    // An entry matches when it sits under this message's id and
                                    // its date, author and body fields equal the client action
                                    // name, label and action name.
                                    if (chatMessage != null && chatMessage.date.equals(clientActionName) && chatMessage.author.equals(actionLabel) && chatMessage.body.equals(actionName)) {
                                        // Takes the timer stored on the entry so it can be
                                        // cancelled if a new one replaces it.
                                        countDownTimer = chatMessage.sender;
                                        boolean reInitTimer = false;
                                        // A non-zero timestamp marks a pending entry whose
                                        // countdown must survive rebinding. onFinish zeroes it, so
                                        // an expired entry is never restarted.
                                        if (chatMessage.timestamp != 0) {
                                            int buttonTime = getRemainingSeconds(chatMessage.timestamp);
                                            // Any non-zero remainder restarts the countdown. With
                                            // 18 seconds left, the new timer runs 18000 ms in 1000
                                            // ms steps and carries the same entry.
                                            if (buttonTime != 0) {
                                                reInitTimer = true;
                                            }
                                            if (reInitTimer) {
                                                if (countDownTimer != null) {
                                                    // The old timer is cancelled before it is replaced,
                                                    // so only one countdown runs for the entry.
                                                    countDownTimer.cancel();
                                                }
                                                countDownTimer = new LoaderTimer(buttonTime * 1000, 1000, chatMessage);
                                                // Storing the new timer back on the entry lets
                                                // persistAction cancel it when the entry is removed.
                                                chatMessage.sender = countDownTimer;
                                                countDownTimer.addListener(this);
                                                countDownTimer.start();
                                            }
                                        }

                                        // A non-null link holds the outcome status that
                                        // storeAction or onFinish wrote. A null link means the
                                        // action is still waiting.
                                        if (chatMessage.link != null) {
                                            viewHolder.label.setVisibility(View.VISIBLE);
                                            // success or failure
                                            if (chatMessage.imageUrl != null) {
                                                // Timeout
                                                if (chatMessage.imageUrl.equalsIgnoreCase("Timeout")) {
                                                    // The "Timeout" marker written by onFinish is
                                                    // swapped for the localized timeout string. Any
                                                    // other text is shown as it came from the listener.
                                                    viewHolder.label.setText(viewHolder.label.getContext().getResources().getString(StringRes.timeout));
                                                } else {
                                                    viewHolder.label.setText(chatMessage.imageUrl);
                                                }
                                                // "success" turns the label green, while "failure"
                                                // or "timeout" turn it red. Any other status keeps
                                                // the default action colour.
                                                if (chatMessage.link.equalsIgnoreCase("success")) {
                                                    viewHolder.label.setTextColor(Color.GREEN);
                                                } else if (chatMessage.link.equalsIgnoreCase("failure") || chatMessage.link.equalsIgnoreCase("timeout")) {
                                                    viewHolder.label.setTextColor(Color.RED);
                                                }
                                            }
                                            // The result has been shown; remove the stored entry
                                            ChatMessage chatMessage1 = new ChatMessage(message.getId(), message.getId(), actionName, actionLabel, clientActionName, false, null, null, 0, reInitTimer ? countDownTimer : null);
                                            Hashtable hTable = new Hashtable();
                                            hTable.put(String.valueOf(message.getId()), chatMessage1);
                                            persistAction(hTable, message, actionName, actionLabel, clientActionName, true);
                                        } else {
                                            // No outcome yet, so a spinner replaces the label
                                            // until a callback or the timer rebinds the list.
                                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                                            viewHolder.label.setVisibility(View.GONE);
                                        }
                                        // Only the first matching entry is used.
                                        break;
                                    } else {
                                        // This reset runs for each non-matching entry seen before
                                        // a match.
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }

                    String finalClientActionName = clientActionName;
                    String finalActionName = actionName;
                    String finalActionLabel = actionLabel;
                    // The tap handler re-reads the registry when tapped rather than using the
                    // state seen at bind time.
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList listeners = ListenerRegistry.getListeners();
                            // A tap is ignored while any matching entry exists, whether pending or
                            // with an unshown result. This blocks sending the same action twice.
                            boolean enabled = true;
                            if (listeners != null) {
                                if (listeners.size() > 0) {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        Hashtable ht = (Hashtable) listeners.get(i);
                                        if (ht != null) {
                                            ChatMessage chatMessage = (ChatMessage) ht.get(message.getId());
                                            if (chatMessage != null && chatMessage.date.equals(finalClientActionName) && chatMessage.author.equals(finalActionLabel) && chatMessage.body.equals(finalActionName)) {
                                                enabled = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (enabled) {
                                // Nothing is sent and no entry is stored when no action listener
                                // is set or the action name is no longer registered.
                                if (ZohoLiveChat.ChatActions.getActionListener() == null) {
                                    return;
                                }
                                if (!ZohoLiveChat.ChatActions.getActionNames().contains(finalClientActionName)) {
                                    return;
                                }
                                // Creates the pending entry, stamped with the current clock, and
                                // publishes it before calling the listener, so a refresh shows the
                                // spinner and repeat taps are blocked.
                                ChatMessage chatMessage = new ChatMessage(message.getId(), message.getId(), finalActionName, finalActionLabel, finalClientActionName, true, null, null, ChatClock.now(), null);
                                if (listeners == null) {
                                    listeners = new ArrayList();
                                }
                                Hashtable hTable = new Hashtable();
                                hTable.put(message.getId(), chatMessage);
                                listeners.add(hTable);
                                ListenerRegistry.setListeners(listeners);
                                ActionPayload payload = new ActionPayload(null, finalActionName, finalActionLabel, finalClientActionName);
                                try {
                                    // Both success callbacks store status "success" and both
                                    // failure callbacks store "failure". The variants with a
                                    // String also store that text, which bind later shows as the
                                    // label.
                                    ZohoLiveChat.ChatActions.getActionListener().handleCustomAction(payload, new SalesIQCustomActionListener() {
                                        @Override
                                        public void onSuccess(String message) {
                                            storeAction(ActionAdapter.this.message, payload, "success", message);

                                        }

                                        @Override
                                        public void onSuccess() {
                                            storeAction(ActionAdapter.this.message, payload, "success", null);
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            storeAction(ActionAdapter.this.message, payload, "failure", message);
                                        }

                                        @Override
                                        public void onFailure() {
                                            storeAction(ActionAdapter.this.message, payload, "failure", null);
                                        }
                                    });

                                    // Refreshes right after handing off so the spinner appears. If
                                    // the listener answered synchronously, the stored result is
                                    // shown instead.
                                    if (actionAdapter != null) {
                                        actionAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // An exception from the listener is only logged. The pending
                                    // entry stays in the registry and keeps the button blocked.
                                    LiveChatUtil.log(e);
                                }
                            }
                        }
                    });
                } else {
                    viewHolder.container.setOnClickListener(null);
                }

                // The divider is hidden on the last action so the list does not end with a
                // separator.
                if (position == this.getItemCount() - 1) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception exception) {
                LiveChatUtil.log(exception);
            }
        }

        /**
         * Builds a result entry with a zero timestamp and no timer, carrying the status and
         * optional message. It swaps this entry in for the matching pending one, keyed by the id
         * converted with LiveChatUtil.getString. If no matching entry is found, nothing is stored,
         * though a refresh is still requested.
         */
        private void storeAction(Message message, ActionPayload payload, String status, String errorMessage) {
            ChatMessage chatMessage1 = new ChatMessage(LiveChatUtil.getString(message.getId()), payload.id, payload.actionName, payload.actionLabel, payload.clientActionName, false, status, errorMessage, 0, null);
            Hashtable hTable = new Hashtable();
            hTable.put(LiveChatUtil.getString(message.getId()), chatMessage1);
            persistAction(hTable, message, payload.actionName, payload.actionLabel, payload.clientActionName, false);

            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Finds the first entry under this message's id that matches on client action name, label
         * and action name. It cancels that entry's timer, removes it and, unless removeOnly is
         * set, appends the new table at the end of the list. The list is then written back to
         * ListenerRegistry. The loop stops after the first match, so duplicates further on are
         * left alone.
         */
        private void persistAction(Hashtable chatMessagesInfo, Message message, String name, String label, String clientActionName, boolean removeOnly) {
            ArrayList listeners = ListenerRegistry.getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                Hashtable ht = (Hashtable) listeners.get(i);
                if (ht != null) {
                    ChatMessage chatMessage = (ChatMessage) ht.get(message.getId());
                    if (chatMessage != null && chatMessage.date.equals(clientActionName) && chatMessage.author.equals(label) && chatMessage.body.equals(name)) {
                        if (chatMessage.sender != null) {
                            chatMessage.sender.cancel();
                        }
                        listeners.remove(i);
                        if (!removeOnly) {
                            listeners.add(chatMessagesInfo);
                        }
                        ListenerRegistry.setListeners(listeners);
                        break;
                    }
                }
            }
        }

        /**
         * A null list counts as zero rows.
         */
        @Override
        public int getItemCount() { return this.actions == null ? 0 : this.actions.size(); }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutResources.actionItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindAction((ActionViewHolder) holder, position);
        }

        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public View divider;
            public LinearLayout container;
            public ProgressBar progressBar;

            /**
             * Container styling happens once per inflated view: a secondary-colour background with
             * a 10 dp value converted to pixels.
             */
            public ActionViewHolder(View itemView) {
                super(itemView);
                this.container = itemView.findViewById(ViewResourceIds.actionContainer);
                Context context = this.container.getContext();
                ViewStyler.apply(this.container,
                        ColorUtils.resolveColor(context, AttrResources.secondaryColor),
                        null,
                        DimenUtil.dpToPx(10));

                this.label = itemView.findViewById(ViewResourceIds.actionLabel);
                this.label.setTypeface(AppStyle.getRegularTypeface());
                this.divider = itemView.findViewById(ViewResourceIds.actionDivider);
                this.progressBar = itemView.findViewById(ViewResourceIds.actionProgress);
            }
        }

        /**
         * Ticks change nothing; the row shows only the spinner until the timer finishes.
         */
        @Override
        public void onTick(int timeLeft) {
        }

        /**
         * Runs when a countdown expires. The entry carried by the timer is changed in place to a
         * "timeout" status with the "Timeout" marker text, so the next bind shows the localized
         * timeout label in red. Its timestamp is zeroed so bind does not start another timer. The
         * entry is then republished under its title and the list is refreshed.
         */
        @Override
        public void onFinish(ChatMessage chatMessage) {
            // On Timeout
            chatMessage.read = false;
            chatMessage.link = "timeout";
            chatMessage.imageUrl = "Timeout";
            chatMessage.timestamp = 0;

            Hashtable hTable = new Hashtable();
            hTable.put(chatMessage.title, chatMessage);
            updateStoredAction(hTable, chatMessage);

            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Updates the stored action info.
         */
        private void updateStoredAction(Hashtable chatMessagesInfo, ChatMessage chatMessage) {
            // Replaces the first registry entry whose title key and date, author and body fields
            // match the given entry. Unlike persistAction, it cancels no timer, since the caller's
            // timer has already finished. A null or empty registry is left untouched, and with no
            // match nothing is written back.
            ArrayList listeners = ListenerRegistry.getListeners();
            if (listeners != null) {
                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        Hashtable ht = (Hashtable) listeners.get(i);
                        if (ht != null) {
                            ChatMessage info = (ChatMessage) ht.get(chatMessage.title);
                            if (info != null && info.date.equals(chatMessage.date) && info.author.equals(chatMessage.author) && info.body.equals(chatMessage.body)) {
                                listeners.remove(i);
                                listeners.add(chatMessagesInfo);
                                ListenerRegistry.setListeners(listeners);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
