/*
 * Renders one chat message as a card: its text, an optional image or video preview with provider,
 * title and favicon, and a list of action buttons below. bindMessage first hides the optional
 * parts, then shows only those the message's display card supplies, and builds a fresh
 * ActionAdapter over the card's actions. Client actions are tracked in the shared list from
 * ListenerRegistry. Each entry there is a one-key Hashtable keyed by message id, and it matches an
 * action when its date, author and body fields equal the client action name, label and name. A
 * click adds a pending entry and calls the registered custom action handler, whose callback swaps
 * in a result. A countdown can instead mark the entry as timed out, and each rebind reads the
 * entry back to show a spinner or the outcome.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.model.ListenerRegistry;
import app.chat.model.LoaderTimer;
import app.chat.adapter.MessageTextBinder;
import app.color.ColorUtils;
import images.ImageLoader;
import app.resources2.ActionPayload;
import app.resources2.AttrResources;
import app.resources2.ChatMessage;
import app.resources2.LayoutResources;
import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;
import style.AppStyle;
import app.preferences2.ChatClock;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Views are looked up once in the constructor, but bindMessage may run many times on the same
 * instance as the list recycles it, so every optional view is reset at the start of each bind.
 */
public class CardMessageViewHolder extends BaseMessageHolder {
    public final ImageView imageView;
    public final CardView cardView;
    public final LinearLayout actionsContainer;
    public final RecyclerView actionsRecycler;
    public final LinearLayoutManager layoutManager;
    /**
     * Link preview of the last bound video card; it is assigned only in the video branch of
     * bindMessage.
     */
    public DisplayCard.LinkInfo linkInfo;
    public final RelativeLayout titleContainer;
    public final TextView titleView;
    public final LinearLayout providerContainer;
    public final RelativeLayout thumbnailContainer;
    public final TextView providerNameView;
    public final LinearLayout providerLink;

    /**
     * Adapter for the last bound message's actions; code inside ActionAdapter refreshes through
     * this field rather than through itself, so it reaches whichever adapter this holder bound
     * most recently.
     */
    public ActionAdapter adapter;


    /**
     * Type of the bound card, read again by the image click listener at the moment it runs.
     */
    public Message.MessageType cardType = null;
    /**
     * Video link opened when the image of a video card is clicked; it is assigned only in the
     * video branch.
     */
    public String url = null;

    public final CardActionListener listener;
    public final ImageView favIconView;

    /**
     * The parent layout is handed to the base class as the content area before any child view is
     * looked up.
     */
    public CardMessageViewHolder(View itemView, ConstraintLayout parent, final CardActionListener clickListener) {
        super(itemView, clickListener);
        super.setContentLayout(parent);
        this.listener = clickListener;
        cardView = itemView.findViewById(ViewResourceIds.cardView);
        cardView.setCardBackgroundColor(ColorUtils.resolveColor(cardView.getContext(), AttrResources.cardBackgroundColor));

        imageView = itemView.findViewById(ViewResourceIds.cardImage);

        actionsContainer = itemView.findViewById(ViewResourceIds.actionsContainer);
        // Both the actions container and the list backgrounds are tinted with SRC_ATOP, which
        // keeps their shape but applies the tint colour; the layout must give both views a
        // background drawable, since getBackground() is used without a null check.
        Drawable abDrawable = actionsContainer.getBackground();
        abDrawable.setColorFilter(ColorUtils.resolveColor(actionsContainer.getContext(), AttrResources.tintColor), PorterDuff.Mode.SRC_ATOP);
        actionsRecycler = itemView.findViewById(ViewResourceIds.actionsList);
        Drawable arDrawable = actionsRecycler.getBackground();
        arDrawable.setColorFilter(ColorUtils.resolveColor(actionsRecycler.getContext(), AttrResources.tintColor), PorterDuff.Mode.SRC_ATOP);
        // One layout manager is made per holder and set on the action list at each bind that has
        // actions.
        layoutManager = new LinearLayoutManager(actionsRecycler.getContext());
        thumbnailContainer = itemView.findViewById(ViewResourceIds.thumbnailContainer);
        providerContainer = itemView.findViewById(ViewResourceIds.providerContainer);
        providerContainer.setBackgroundColor(ColorUtils.resolveColor(providerContainer.getContext(), AttrResources.providerBackgroundColor));
        providerLink = itemView.findViewById(ViewResourceIds.providerLink);
        providerNameView = itemView.findViewById(ViewResourceIds.providerName);
        providerNameView.setTypeface(AppStyle.defaultTypeface());
        providerNameView.setTextColor(ColorUtils.resolveColor(providerNameView.getContext(), AttrResources.titleTextColor));
        titleContainer = itemView.findViewById(ViewResourceIds.titleContainer);
        titleView = itemView.findViewById(ViewResourceIds.title);
        titleView.setTypeface(AppStyle.defaultTypeface(), Typeface.BOLD);
        titleView.setTextColor(ColorUtils.resolveColor(titleView.getContext(), AttrResources.subtitleTextColor));

        favIconView = itemView.findViewById(ViewResourceIds.favIcon);
    }

    @Override
    public void bindMessage(final SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);

        // These four views start hidden at each bind and are shown again only when the bound card
        // supplies their data, so a recycled holder shows none of a previous message's preview.
        thumbnailContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        favIconView.setVisibility(View.GONE);
        providerContainer.setVisibility(View.GONE);

        MessageTextBinder.bind(getContext(), message.getContent(), message, getMessageTextView());
        // cardType is reset when a message has no type, so a recycled holder does not keep the
        // previous message's type.
        cardType = null;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getType()!=null) {
            cardType = message.getMeta().getDisplayCard().getType();
        }
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            if (message.getMeta().getDisplayCard().getImage() != null) {
                imageView.setVisibility(View.VISIBLE);
                // Fit maps to FIT_CENTER and Fill to CENTER_CROP; a null position or any other
                // value keeps the scale type the view already has.
                DisplayCard.ImagePosition position = message.getMeta().getDisplayCard().getImagePosition();
                if (position != null) {
                    if (position == DisplayCard.ImagePosition.Fit) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (position == DisplayCard.ImagePosition.Fill) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                ImageLoader.loadImage(imageView, message.getMeta().getDisplayCard().getImage());
            } else if (cardType == Message.MessageType.Video) {
                imageView.setVisibility(View.VISIBLE);
                thumbnailContainer.setVisibility(View.VISIBLE);
                DisplayCard displayCard = message.getMeta().getDisplayCard();
                url = displayCard.getUrl();
                linkInfo = displayCard.getLinkInfo();
                if (linkInfo != null) {
                    String imageUrl = linkInfo.getThumbnailUrl();
                    // An empty or null thumbnail URL loads nothing into the image view.
                    if (imageUrl != null && imageUrl.length() > 0) {
                        ImageLoader.loadImage(imageView, imageUrl);
                    }
                    String providerName = linkInfo.getProviderName();
                    // Fall back to the video URL's host when no provider name is given
                    if (providerName == null || providerName.isEmpty()) {
                        try {
                            // If url cannot be parsed, the exception is swallowed and providerName
                            // stays null or empty, so the provider row below stays hidden.
                            providerName = new URL(url).getHost();
                        } catch (MalformedURLException ignored) {
                        }
                    }
                    final String providerUrl = linkInfo.getProviderUrl();

                    if (providerName != null && !providerName.isEmpty()) {
                        providerContainer.setVisibility(View.VISIBLE);
                        providerNameView.setText(providerName);
                        // The provider row is clickable only when a provider URL exists; otherwise
                        // its listener is cleared, so a handler from an earlier bind does not stay
                        // attached.
                        if (providerUrl != null && providerUrl.length() > 0) {
                            providerLink.setOnClickListener(v -> LiveChatUtil.openUrl(providerUrl));
                        } else {
                            providerLink.setOnClickListener(null);
                        }
                    }
                    if (linkInfo.getTitle() != null && !linkInfo.getTitle().isEmpty()) {
                        // The title is passed through LiveChatUtil.getString and is shown only if
                        // that result is non-empty.
                        String titleString = LiveChatUtil.getString(linkInfo.getTitle());
                        if (titleString.length() > 0) {
                            titleContainer.setVisibility(View.VISIBLE);
                            titleView.setText(titleString);
                        }
                    }
                    if (linkInfo.getFavIconLink() != null && !linkInfo.getFavIconLink().isEmpty()) {
                        String favIcon = linkInfo.getFavIconLink();
                        if (favIcon.length() > 0) {
                            favIconView.setVisibility(View.VISIBLE);
                            ImageLoader.loadImage(favIconView, favIcon);
                        }
                    }
                }
            } else {
                // A card with neither an image nor the Video type shows no image.
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getActions() != null) {
            List<DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();
            // Drop client actions that are not registered
            for (int i = actions.size() - 1; i >= 0; i--) {
                DisplayCard.Action action = actions.get(i);
                if (action != null && "client_action".equalsIgnoreCase(action.getType())) {
                    if (!ZohoLiveChat.ChatActions.getActionNames().contains(action.getClientActionName())) {
                        actions.remove(i);
                    }
                }
            }
            // A new adapter is created at every bind, so client action state lives in
            // ListenerRegistry and not in the adapter.
            if (actions.size() > 0) {
                actionsContainer.setVisibility(View.VISIBLE);
                actionsRecycler.setLayoutManager(layoutManager);
                adapter = new ActionAdapter(actions, message);
                actionsRecycler.setAdapter(adapter);
            } else {
                actionsContainer.setVisibility(View.GONE);
            }
        } else {
            actionsContainer.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind and captures this message; cardType and url are
        // read from the fields when the click happens, not when the listener is set.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // An image click goes to the card action listener when the type is WidgetImage
                    // or the card has an image; otherwise a Video card opens url, and a null
                    // listener ignores the click.
                    if (cardType == Message.MessageType.WidgetImage || message.getMeta().getDisplayCard().getImage() != null) {
                        listener.onImageClick(message);
                    } else if (cardType == Message.MessageType.Video) {
                        LiveChatUtil.openUrl(url);
                    }
                }
            }
        });
    }

    /**
     * Drops the loaded drawable, leaving the image view empty until the next load.
     */
    public void clearImage() {
        imageView.setImageDrawable(null);
    }

    /**
     * As an inner class it reaches the holder's adapter field; it also listens to the LoaderTimer
     * countdowns it starts for pending client actions.
     */
    public class ActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {
        public List<DisplayCard.Action> actions;
        public Message message;
        /**
         * Timer of the last matched pending action seen while binding; it first takes the timer
         * already stored on the matched entry.
         */
        public LoaderTimer countDownTimer;

        public ActionAdapter(List<DisplayCard.Action> actions, Message message) {
            this.actions = actions;
            this.message = message;
        }

        @NonNull
        @Override
        public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutResources.cardActionItem, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null action list counts as empty.
            if (actions == null) {
                return 0;
            } else {
                return actions.size();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionViewHolder) holder, position);

        }

        /**
         * Views for one action row: the label, a divider shown below all but the last row, and a
         * progress bar shown while a client action is pending.
         */
        public class ActionViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public LinearLayout container;
            public View footer;
            public ProgressBar progressBar;

            public ActionViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(ViewResourceIds.actionContainer);
                titleView = itemView.findViewById(ViewResourceIds.actionTitle);
                titleView.setTypeface(AppStyle.mediumTypeface());
                footer = itemView.findViewById(ViewResourceIds.actionDivider);
                progressBar = itemView.findViewById(ViewResourceIds.actionProgress);
            }

            TextView getTitleView() {
                return titleView;
            }

            ProgressBar getProgressBar() {
                return progressBar;
            }

            LinearLayout getContainer() {
                return container;
            }

            View getFooter() {
                return footer;
            }
        }

        /**
         * Resets the row to its plain state, with the label visible in the action colour and the
         * spinner hidden. It then sets the click behaviour by type: url opens the link,
         * client_action is matched against ListenerRegistry and gets the custom action click
         * handler, and any other type gets no listener. Any exception during binding is logged,
         * and the row keeps whatever was set before it.
         */
        public void bindAction(final ActionViewHolder holder, final int position) {
            try {
                final DisplayCard.Action action = actions.get(position);
                final String title = action.getLabel();
                final String info = action.getName();
                final String type = action.getType();
                holder.getTitleView().setText(title);
                holder.getTitleView().setVisibility(View.VISIBLE);
                holder.getTitleView().setTextColor(ColorUtils.resolveColor(holder.getTitleView().getContext(), AttrResources.actionTextColor));
                holder.getProgressBar().setVisibility(View.GONE);
                // A null or unknown type gets no click action.
                if ("url".equalsIgnoreCase(type)) {
                    holder.getContainer().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiveChatUtil.openUrl(action.getLink());
                        }
                    });
                } else if ("client_action".equalsIgnoreCase(type)) {
                    final String clientAction = action.getClientActionName();
                    // Finds the stored entry for this message and action; the first match decides
                    // the row's state and ends the search.
                    ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
                    if (listeners != null) {
                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                Hashtable<String, ChatMessage> hashtable = listeners.get(i);
                                if (hashtable != null) {
                                    ChatMessage storedMessage = hashtable.get(message.getId());
                                    // A match needs an entry under this message id whose date,
                                    // author and body equal the client action name, label and name
                                    // captured above.
                                    if (storedMessage != null && storedMessage.date.equals(clientAction) && storedMessage.author.equals(title) && storedMessage.body.equals(info)) {
                                        boolean startTimer = false;
                                        countDownTimer = storedMessage.sender;
                                        // Resume the pending action's timer with the time that is left
                                        if (storedMessage.timestamp != 0) {
                                            // remainingSeconds returns 0 for a non-positive
                                            // timestamp, and a result of 0 starts no timer. For
                                            // example, with the default 30 s timeout and a start
                                            // 12,500 ms ago, it returns 30 - 12 = 18. Any old
                                            // timer is then cancelled, and a new one of 18000 ms
                                            // is started and stored back on the entry.
                                            int remaining = remainingSeconds(storedMessage.timestamp);
                                            if (remaining != 0) {
                                                startTimer = true;
                                                if (countDownTimer != null) {
                                                    countDownTimer.cancel();
                                                }
                                                countDownTimer = new LoaderTimer(remaining * 1000, 1000, storedMessage);
                                                countDownTimer.addListener(this);
                                                countDownTimer.start();
                                                storedMessage.sender = countDownTimer;
                                            }
                                        }
                                        // A non-null link means the handler has reported back:
                                        // link holds the status and imageUrl the text to show. The
                                        // value Timeout is replaced by a localized string, success
                                        // turns the label green, and failure or timeout turns it
                                        // red.
                                        if (storedMessage.link != null) {
                                            holder.getTitleView().setVisibility(View.VISIBLE);
                                            if (storedMessage.imageUrl != null) {
                                                if (storedMessage.imageUrl.equalsIgnoreCase("Timeout")) {
                                                    holder.getTitleView().setText(holder.getTitleView().getContext().getResources().getString(StringResourceIds.timeoutText));
                                                } else {
                                                    holder.getTitleView().setText(storedMessage.imageUrl);
                                                }
                                                if (storedMessage.link.equalsIgnoreCase("success")) {
                                                    holder.getTitleView().setTextColor(Color.GREEN);
                                                } else if (storedMessage.link.equalsIgnoreCase("failure") || storedMessage.link.equalsIgnoreCase("timeout")) {
                                                    holder.getTitleView().setTextColor(Color.RED);
                                                }
                                            }

                                            // Because retain is true, updateStored cancels the
                                            // entry's timer and removes it without adding this
                                            // table. The result therefore shows for this bind, and
                                            // the next bind finds no entry and shows the plain
                                            // label again.
                                            ChatMessage message1 = new ChatMessage(message.getId(), message.getId(), info, title, clientAction, false, null, null, 0, startTimer ? countDownTimer : null);
                                            Hashtable<String, ChatMessage> cloned = new Hashtable<String, ChatMessage>();
                                            cloned.put(message.getId(), message1);

                                            updateStored(cloned, message, info, title, clientAction, true);
                                        } else {
                                            // No status yet means the action is still pending, so
                                            // a spinner takes the label's place.
                                            holder.getProgressBar().setVisibility(View.VISIBLE);
                                            holder.getTitleView().setVisibility(View.GONE);
                                        }
                                        break;
                                    }
                                    // Reached for each non-null table that did not match, keeping
                                    // the spinner hidden.
                                    holder.getProgressBar().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // The click handler reads the registry again when clicked, since entries may
                    // have changed since this row was bound.
                    holder.getContainer().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
                            boolean notStored = true;
                            if (listeners != null && listeners.size() > 0) {
                                for (int j = 0; j < listeners.size(); j++) {
                                    Hashtable<String, ChatMessage> hashtable = listeners.get(j);
                                    if (hashtable != null) {
                                        ChatMessage storedMessage = hashtable.get(message.getId());
                                        if (storedMessage != null) {
                                            if (storedMessage.date.equals(clientAction) && storedMessage.author.equals(title) && storedMessage.body.equals(info)) {
                                                notStored = false;
                                            }
                                        }
                                    }
                                }
                            }
                            // Only an action with no stored entry is sent; while an entry exists,
                            // either pending or holding a result not yet shown, clicks do nothing.
                            // The click is also dropped when no action listener is set or the name
                            // is not registered.
                            if (notStored) {
                                if (ZohoLiveChat.ChatActions.getActionListener() != null) {
                                    if (ZohoLiveChat.ChatActions.getActionNames().contains(clientAction)) {
                                        // The pending entry stores the current clock time, which
                                        // later binds use to resume the countdown, and no status,
                                        // so binds show the spinner. It is added to the registry
                                        // before the handler is called, so a callback that arrives
                                        // at once finds it to replace.
                                        ChatMessage storedMessage = new ChatMessage(message.getId(), message.getId(), info, title, clientAction, true, null, null, ChatClock.now(), null);
                                        if (listeners == null) {
                                            listeners = new ArrayList<>();
                                        }
                                        Hashtable<String, ChatMessage> cloned = new Hashtable<String, ChatMessage>();
                                        cloned.put(message.getId(), storedMessage);
                                        listeners.add(cloned);
                                        ListenerRegistry.setListeners(listeners);
                                        final ActionPayload payload = new ActionPayload(null, info, title, clientAction);
                                        try {
                                            // Each of the four callback forms reports success or
                                            // failure, with the optional message passed on as the
                                            // alert text.
                                            ZohoLiveChat.ChatActions.getActionListener().handleCustomAction(payload, new SalesIQCustomActionListener() {
                                                @Override
                                                public void onSuccess() {
                                                    reportAction(ActionAdapter.this, message, payload, "success", null);
                                                }

                                                @Override
                                                public void onFailure() {
                                                    reportAction(ActionAdapter.this, message, payload, "failure", null);
                                                }

                                                @Override
                                                public void onFailure(String failureMessage) {
                                                    reportAction(ActionAdapter.this, message, payload, "failure", failureMessage);
                                                }

                                                @Override
                                                public void onSuccess(String successMessage) {
                                                    reportAction(ActionAdapter.this, message, payload, "success", successMessage);
                                                }

                                            });
                                            // Refreshes the rows so this one rebinds and shows the
                                            // spinner for the new pending entry.
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            LiveChatUtil.log(e);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    holder.getContainer().setOnClickListener(null);
                }
                // The divider is hidden under the last row only; for example, with three actions
                // only position 2 has no divider.
                if (position == getItemCount() - 1) {
                    holder.getFooter().setVisibility(View.GONE);
                } else {
                    holder.getFooter().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        /**
         * Calls through the given adapter, so a callback reports on the adapter that sent the
         * action even if the holder has bound another one since.
         */
        public void reportAction(final ActionAdapter actionAdapter, Message message, ActionPayload payload, String status, String content) {
            actionAdapter.storeAction(message, payload, status, content);
        }

        /**
         * Builds the result entry with its status and alert, a zero start time and no timer.
         * updateStored then swaps it for the pending entry, appending it to the end of the
         * registry list because retain is false, and the holder's current adapter is refreshed.
         */
        private void storeAction(Message message, ActionPayload payload, String status, String alert) {
            ChatMessage storedMessage = new ChatMessage(LiveChatUtil.getString(message.getId()), payload.id, payload.actionName, payload.actionLabel, payload.clientActionName, false, status, alert, 0, null);
            Hashtable<String, ChatMessage> hashtable = new Hashtable<String, ChatMessage>();
            hashtable.put(LiveChatUtil.getString(message.getId()), storedMessage);
            updateStored(hashtable, message, payload.actionName, payload.actionLabel, payload.clientActionName, false);
            adapter.notifyDataSetChanged();
        }

        /**
         * Finds the first entry for the message matching body, title and date, cancels its timer
         * if it has one, and removes it. With retain false, the given table is appended in its
         * place; the list is then saved back. No match leaves the registry unchanged, and the
         * search stops after one match, so later duplicates remain.
         */
        private void updateStored(Hashtable<String, ChatMessage> clonedMessage, Message message, String body, String title, String date, boolean retain) {
            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
            for (int i = 0; i < listeners.size(); i++) {
                Hashtable<String, ChatMessage> hashtable = listeners.get(i);
                if (hashtable != null) {
                    ChatMessage storedMessage = hashtable.get(message.getId());
                    if (storedMessage != null) {
                        if (storedMessage.date.equals(date) && storedMessage.author.equals(title) && storedMessage.body.equals(body)) {
                            if (storedMessage.sender != null) {
                                storedMessage.sender.cancel();
                            }
                            listeners.remove(i);
                            if (!retain) {
                                listeners.add(clonedMessage);
                            }
                            ListenerRegistry.setListeners(listeners);
                            break;
                        }
                    }
                }
            }
        }


        /**
         * Nothing is done on each tick; only the end of the countdown changes state.
         */
        @Override
        public void onTick(int millisUntilFinished) {

        }

        @Override
        public void onFinish(ChatMessage message) {
            message.read = false;
            message.link = "timeout";
            message.imageUrl = "Timeout";
            message.timestamp = 0;
            Hashtable<String, ChatMessage> clonedMessage = new Hashtable<String, ChatMessage>();
            clonedMessage.put(message.title, message);
            replaceInStored(clonedMessage, message);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Seconds left of the configured action timeout since the given start time
        public int remainingSeconds(long timestamp) {
            // The preference holds milliseconds with a default of 30000, giving 30 s, and the
            // elapsed time is truncated to whole seconds before it is subtracted.
            int timeout = (int) AppStyle.preferences().getLong("timeout", 30000) / 1000;
            if (timestamp > 0) {
                long now = (ChatClock.now() - timestamp);
                timeout = timeout - (int) (now / 1000);
                return timeout;
            }
            return 0;
        }

        /**
         * Works like updateStored with retain false, but looks entries up by the given entry's
         * title field and cancels no timer. The first match on date, author and body is removed,
         * the new table is appended and the list is saved; a null registry is left as it is.
         */
        private void replaceInStored(Hashtable<String, ChatMessage> clonedMessage, ChatMessage message) {
            ArrayList<Hashtable<String, ChatMessage>> listeners = ListenerRegistry.getListeners();
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    Hashtable<String, ChatMessage> hashtable = listeners.get(i);
                    if (hashtable != null) {
                        ChatMessage storedMessage = hashtable.get(message.title);
                        if (storedMessage != null) {
                            if (storedMessage.date.equals(message.date) && storedMessage.author.equals(message.author) && storedMessage.body.equals(message.body)) {
                                listeners.remove(i);
                                listeners.add(clonedMessage);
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
