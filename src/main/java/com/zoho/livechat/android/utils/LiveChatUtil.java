package com.zoho.livechat.android.utils;

import android.util.Log;

/**
 * The component's shared helpers, called as static members from every part.
 */
public final class LiveChatUtil {
    private static final String TAG = "LiveChat";

    private LiveChatUtil() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }

    /** The text of a value: null stays null. */
    public static String getString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static android.app.Application application() {
        return com.zoho.livechat.android.provider.MobilistenInitProvider.e();
    }

    private static app.preferences.ChatPreferences chatPreferences() {
        return app.preferences.ChatPreferences.getInstance(application());
    }

    private static com.zoho.livechat.android.models.SalesIQChat chatWhere(String selection, String... args) {
        if (application() == null) {
            return null;
        }
        return com.zoho.livechat.android.provider.ConversationsDbHelper.readChat(
                com.zoho.livechat.android.provider.ConversationsDbHelper.executeRawQuery(
                        "SELECT * FROM SIQ_CONVERSATIONS WHERE " + selection + " LIMIT 1", args));
    }

    /** The chat with the server's chat id. */
    public static com.zoho.livechat.android.models.SalesIQChat getChat(String chatId) {
        return chatId == null ? null : chatWhere("CHATID=?", chatId);
    }

    /** The chat with the acknowledgement key. */
    public static com.zoho.livechat.android.models.SalesIQChat getChatFromConvID(String convId) {
        return convId == null ? null : chatWhere("CONVID=?", convId);
    }

    /** The chat whose acknowledgement key, chat id or conversation id is the id. */
    public static com.zoho.livechat.android.models.SalesIQChat getChatWithAnyId(String id) {
        return id == null ? null : chatWhere("CONVID=? OR CHATID=? OR VISITORID=?", id, id, id);
    }

    public static boolean isChatEnabled() {
        return application() != null && Boolean.TRUE.equals(chatPreferences().getBoolean("is_chat_enabled", true).getData());
    }

    /** The seconds a visitor waits for an operator, as the channel's settings give it. */
    public static String getChatWaitingTime() {
        return application() == null ? null : chatPreferences().getString("chat_waiting_time").getData();
    }

    public static boolean isMultipleChatsDisabled() {
        return application() != null && Boolean.TRUE.equals(chatPreferences().getBoolean("is_multiple_chats_disabled", false).getData());
    }

    /** Whether a chat started by a trigger waits for the visitor's answer. */
    public static boolean isTriggerChatAvailable() {
        return chatWhere("TRIGGER_DATA IS NOT NULL AND VISITORID IS NULL") != null;
    }

    public static void deleteTriggerChat() {
        if (application() != null) {
            application().getContentResolver().delete(com.zoho.livechat.android.provider.SalesIQContract.Conversations.CONTENT_URI,
                    "TRIGGER_DATA IS NOT NULL AND VISITORID IS NULL", null);
        }
    }

    public static void triggerChatListener(String event, com.zoho.livechat.android.models.SalesIQChat chat) {
        log("Chat event " + event + ": " + (chat == null ? null : chat.getConvID()));
        listeners.SalesIQChatListener listener = com.zoho.livechat.android.ZohoLiveChat.ChatSettings.getChatListener();
        if (listener != null) {
            // The host hears its chat's events on the main thread.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.handleChatEvent(event, chat));
        }
    }

    public static String getVisitorName() {
        return application() == null ? null : chatPreferences().getVisitorName();
    }

    /** Whether the name is one the server gives an anonymous visitor ("Visitor" and a number). */
    public static boolean isAnnonVisitorbyName(String name) {
        return name == null || name.trim().isEmpty() || name.matches("(?i)visitor\\s*\\d+");
    }

    // messages
    /** The day of the time as the chat labels it: "Today", "Yesterday", else the date. */
    public static String getDateDifference(android.content.Context context, long time) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(time);
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, today)) return context.getString(app.resources2.StringRes.today);
        if (sameDay(day, yesterday)) return context.getString(app.resources2.StringRes.yesterday);
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.Date(time));
    }

    private static boolean sameDay(java.util.Calendar first, java.util.Calendar second) {
        return first.get(java.util.Calendar.YEAR) == second.get(java.util.Calendar.YEAR)
                && first.get(java.util.Calendar.DAY_OF_YEAR) == second.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** The running form is done: its answers start no more form questions. */
    public static void setFormContextCompleted() {
        if (application() != null) chatPreferences().putBoolean("is_form_context_completed", true);
    }

    /** Opens the soft keyboard on [view], which takes the focus. */
    public static void showKeyboard(android.view.View view) {
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The drawable [drawableId] tinted with [color]; a copy, so other users keep their own tint. */
    public static android.graphics.drawable.Drawable changeDrawableColor(android.content.Context context, int drawableId, int color) {
        android.graphics.drawable.Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /** A number, or text holding one, as an int; 0 for anything else. */
    public static int getInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Gives [view] the theme's ripple as its foreground, so a tap on it shows. */
    public static void applySelectableItemBackground(android.view.View view) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true) && value.resourceId != 0) {
            view.setForeground(androidx.core.content.ContextCompat.getDrawable(view.getContext(), value.resourceId));
        }
    }

    /** Opens [url] in the app the device views it with. */
    public static void openUrl(String url) {
        if (application() == null || url == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            application().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            log(e);
        }
    }

    /** What the chat says back to a rating: 1 unhappy, 2 neutral, 3 happy. */
    public static String getRatingResponse(android.content.Context context, int rating) {
        switch (rating) {
            case 1:
                return context.getString(com.zoho.livechat.android.R.string.siq_rating_sad);
            case 2:
                return context.getString(com.zoho.livechat.android.R.string.siq_rating_neutral);
            case 3:
                return context.getString(com.zoho.livechat.android.R.string.siq_rating_happy);
            default:
                return context.getString(com.zoho.livechat.android.R.string.siq_rating_other, rating);
        }
    }

    /** The thanks for written feedback. */
    public static String getFeedbackResponse(com.zoho.livechat.android.models.SalesIQChat chat, android.content.Context context) {
        return context.getString(com.zoho.livechat.android.R.string.siq_feedback_thanks);
    }

    /** The thanks for the chat that asks for a rating, naming the operator when there is one. */
    public static String getThankingResponse(com.zoho.livechat.android.models.SalesIQChat chat, android.content.Context context) {
        String operator = chat == null ? null : chat.getAttenderName();
        return operator == null || operator.isEmpty()
                ? context.getString(com.zoho.livechat.android.R.string.siq_thanks_for_chatting)
                : context.getString(com.zoho.livechat.android.R.string.siq_thanks_for_chatting_with, operator);
    }

    /** Asks the visitor to rate the chat; the rating picked goes to the server. */
    public static void showFeedbackDialog(android.content.Context context, com.zoho.livechat.android.models.SalesIQChat chat) {
        if (chat == null || chat.getChid() == null) {
            return;
        }
        String[] ratings = {getRatingResponse(context, 1), getRatingResponse(context, 2), getRatingResponse(context, 3)};
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(com.zoho.livechat.android.R.string.siq_feedback_title)
                .setItems(ratings, (dialog, which) -> app.remote.FeedbackRemoteDataSource.sendInBackground(chat.getChid(), which + 1, null))
                .show();
    }

    /** The screen name of the server's paths, from the component's settings. */
    public static String getScreenName() {
        return app.repository.SettingsRepository.getInstance().getScreenName();
    }

    /** Whether a chat other than [chatId] is waiting (1) or open (2). */
    public static boolean hasOtherOpenChat(String chatId) {
        return chatWhere("STATUS IN (1, 2) AND IFNULL(CHATID, '') <> ?", chatId == null ? "" : chatId) != null;
    }

    /** [text] with its HTML entities (&amp;amp;, &amp;#39; …) turned back into characters; null stays null. */
    public static String unescapeHtml(String text) {
        return text == null ? null : android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY).toString();
    }

    // chat screen

    private static final java.util.regex.Pattern CARD_NUMBER = java.util.regex.Pattern.compile("(?<!\\d)(?:\\d[ -]?){12,18}\\d(?!\\d)");


    /** The channel's consent setting for chats: 1 when the visitor must agree before a chat starts. */
    public static int getChatConsentConfig() {
        return application() == null ? 0 : getInteger(chatPreferences().getString("chat_consent_config").getData());
    }


    /** Whether the visitor must still agree to the chat consent before a chat starts. */
    public static boolean requireChatGDPRConsent() {
        return getChatConsentConfig() == 1 && !Boolean.TRUE.equals(chatPreferences().getBoolean("chat_gdpr_consent", false).getData());
    }


    /** Closes the soft keyboard that [view]'s window shows. */
    public static void hideKeyboard(android.view.View view) {
        if (view == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /** [message] with the digits of each card number in it, but the last four, replaced by X. */
    public static String getMaskedMessage(String message) {
        if (message == null) {
            return null;
        }
        java.util.regex.Matcher matcher = CARD_NUMBER.matcher(message);
        StringBuilder masked = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            masked.append(message, last, matcher.start());
            String number = matcher.group();
            int digitsLeft = number.replaceAll("\\D", "").length();
            for (char c : number.toCharArray()) {
                if (Character.isDigit(c)) {
                    masked.append(digitsLeft-- > 4 ? 'X' : c);
                } else {
                    masked.append(c);
                }
            }
            last = matcher.end();
        }
        return masked.append(message.substring(last)).toString();
    }


    /** The chat the chat screen shows now. */
    public static void setCurrentChatID(String chatId) {
        if (application() != null) {
            app.session.ChatSession.Companion.getInstance(application()).setCurrentChatId(chatId);
        }
    }


    /** The conversation (acknowledgement key) the chat screen shows now. */
    public static void setCurrentChatPKID(String conversationId) {
        if (application() != null) {
            app.session.ChatSession.Companion.getInstance(application()).setCurrentConversationId(conversationId);
        }
    }


    private static boolean chatFlag(String key, boolean defaultValue) {
        return application() == null ? defaultValue : Boolean.TRUE.equals(chatPreferences().getBoolean(key, defaultValue).getData());
    }


    /** Whether the chat's form has started and is not completed yet. */
    public static boolean isFormContextStarted() {
        return chatFlag("is_form_context_started", false) && !chatFlag("is_form_context_completed", false);
    }


    /** The id the visitor's own messages are sent under; made once and kept in the chat preferences. */
    public static String getAnnonID() {
        if (application() == null) {
            return null;
        }
        String id = chatPreferences().getString("annon_id").getData();
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            chatPreferences().putString("annon_id", id);
        }
        return id;
    }


    public static boolean isVoiceMessageEnabled() {
        return application() != null && Boolean.TRUE.equals(chatPreferences().getBoolean("is_voice_message_enabled", true).getData());
    }


    /** The form of a proactive chat has started. */
    public static boolean isProActiveFormContextStarted() {
        return chatFlag("is_proactive_form_context_started", false);
    }


    /** The privacy policy the consent dialog links to; null for none. */
    public static String getChatConsentPolicyUrl() {
        return application() == null ? null : chatPreferences().getString("chat_consent_policy_url").getData();
    }


    /** A message typed in an ended chat reopens it. */
    public static boolean isReopenEnabled() {
        return chatFlag("is_reopen_enabled", true);
    }


    /** The chat screen no longer shows a conversation. */
    public static void removeCurrentChatPKID() {
        if (application() != null) {
            app.session.ChatSession.Companion.getInstance(application()).setCurrentConversationId(null);
        }
    }


    /** Tells the component's screens (the launcher, the conversation list) the visitor's unread count. */
    public static void updateBadgeListener(int unreadCount) {
        if (application() == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent("receivelivechat");
        intent.putExtra("message", "updatebadge");
        intent.putExtra("unread_count", unreadCount);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(application()).sendBroadcast(intent);
    }


    /** The "powered by" banner shows under the chat, as the channel's settings say. */
    public static boolean canShowAdvertiseBadge() {
        return chatFlag("can_show_advertise_badge", true);
    }


    /** The operator's picture shows beside their messages. */
    public static boolean canShowOperatorImageInChat() {
        return chatFlag("show_operator_image_in_chat", true);
    }


    public static void setProActiveFormContextStarted() {
        if (application() != null) chatPreferences().putBoolean("is_proactive_form_context_started", true);
    }


    /** Seconds left of a span of [total] seconds that began at [startTime] (ms); negative once over. */
    public static long getTimeRemaining(long startTime, int total) {
        return total - (System.currentTimeMillis() - startTime) / 1000;
    }


    public static boolean isFileSharingEnabled() {
        return application() != null && Boolean.TRUE.equals(chatPreferences().getBoolean("is_file_sharing_enabled", true).getData());
    }


    public static boolean canShowScreenshotOption() {
        return chatFlag("is_screenshot_option_enabled", true);
    }


    /** The attachment chooser offers files besides photos and videos. */
    public static boolean showFileShare() {
        return chatFlag("is_file_share_option_enabled", true);
    }


    /** The channel lets visitors mail themselves an ended chat's transcript. */
    public static boolean isEmailTranscriptOptionEnabled() {
        return chatFlag("is_email_transcript_enabled", true);
    }


    /** The host app shows the transcript option in the chat's menu. */
    public static boolean showEmailTranscript() {
        return chatFlag("show_email_transcript", true);
    }


    /** The chat's language (the code set for it, else the device's). */
    public static String getLanguage() {
        return application() == null ? java.util.Locale.getDefault().getLanguage() : chatPreferences().getLanguageCode();
    }


    /** Ended conversations stay in the conversation list; when false they are deleted as the chat closes. */
    public static boolean isConversationAllowedFromSalesIQ() {
        return chatFlag("is_conversation_allowed", true);
    }


    /**
     * Sends the visitor's request [code] (6: the visitor is typing) for the open chat as a chat
     * event; blocks, so it is called off the main thread. Nothing is sent without an open chat.
     */
    public static void sendRequest(int code) {
        if (application() == null) {
            return;
        }
        com.zoho.livechat.android.models.SalesIQChat chat = getChat(app.session.ChatSession.Companion.getInstance(application()).getCurrentChatId());
        if (chat == null || chat.getVisitorid() == null) {
            return;
        }
        java.net.HttpURLConnection connection = null;
        try {
            connection = network.ApiClient.openConnection(app.network.JsonHelper.INSTANCE.formatUrl(
                    "visitor/v2/%1$s/conversations/%2$s/events", getScreenName(), chat.getVisitorid()));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            java.util.Map<String, Object> body = new java.util.HashMap<>();
            body.put("event", "visitor_request");
            body.put("code", code);
            livechat.ui.view.StringUtils.writeMap(connection.getOutputStream(), body);
            if (connection.getResponseCode() != 200) {
                log("sendRequest | " + code + " | " + livechat.ui.view.StringUtils.readStream(connection.getErrorStream()));
            }
        } catch (Exception e) {
            log(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /** Card numbers typed into the chat are to be masked before they are sent. */
    public static boolean creditCardMaskEnabled() {
        return application() != null && Boolean.TRUE.equals(chatPreferences().getBoolean("is_credit_card_masking_enabled", false).getData());
    }


    /** The text holds a run of 13 to 19 digits (spaces or dashes between them allowed) that passes the Luhn check. */
    public static boolean hasCreditCardNumberOccurence(String text) {
        if (text == null) return false;
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\d(?:[ -]?\\d){12,18}").matcher(text);
        while (matcher.find()) {
            String digits = matcher.group().replaceAll("[ -]", "");
            int sum = 0;
            boolean twice = false;
            for (int i = digits.length() - 1; i >= 0; i--) {
                int digit = digits.charAt(i) - '0';
                if (twice) {
                    digit *= 2;
                    if (digit > 9) digit -= 9;
                }
                sum += digit;
                twice = !twice;
            }
            if (sum % 10 == 0) return true;
        }
        return false;
    }


    /** A number, or text holding one, as a long; 0 for anything else. */
    public static long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }


    /** The session id of the visitor's current visit. */
    public static String getSID() {
        return application() == null ? null : chatPreferences().getSessionId();
    }


    /** How translated chats ask for consent: 2 asks the visitor to allow or deny, others only tell. */
    public static int getGoogleTranslateConsentConfig() {
        return application() == null ? 0 : getInteger(chatPreferences().getString("google_translate_consent_config").getData());
    }


    public static String getGoogleTranslateConsentPolicyUrl() {
        return application() == null ? null : chatPreferences().getString("google_translate_consent_policy_url").getData();
    }


    /** Puts [text] on the clipboard. */
    public static void copyText(String text) {
        if (application() == null || text == null) return;
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                application().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("message", text));
        }
    }


    /** A form now runs in the chat: its questions come one by one in the chat screen. */
    public static void setFormContextStarted() {
        if (application() != null) chatPreferences().putBoolean("is_form_context_started", true);
    }


    /** The consent text the channel sets for chats; empty when it sets none (the default text is shown). */
    public static String getChatConsentContent() {
        return application() == null ? "" : java.util.Objects.toString(chatPreferences().getString("chat_consent_content").getData(), "");
    }


    /** The channel's label of the consent dialog's accept button; null for the default. */
    public static String getChatConsentPositiveButtonContent() {
        return application() == null ? null : chatPreferences().getString("chat_consent_positive_button").getData();
    }


    /** The channel's label of the consent dialog's decline button; null for the default. */
    public static String getChatConsentNegativeButttonContent() {
        return application() == null ? null : chatPreferences().getString("chat_consent_negative_button").getData();
    }


    /** Whether the chat shows the visitor's own name on their messages (the channel's setting). */
    public static boolean showVisitorName() {
        return chatFlag("show_visitor_name", false);
    }


    /** No chat is the active one any more (the chat screen dropped its chat). */
    public static void removeActiveChatPKID() {
        if (application() != null) {
            app.session.ChatSession.Companion.getInstance(application()).setCurrentConversationId(null);
        }
    }

    // chat screen: the channel's forms
    /**
     * Loads the channel's pre-chat forms (GET visitor/v2/{screen}/forms: the form shown while
     * operators are online and the one shown while they are offline) into ChatSessionStore, then
     * runs [callback] on the main thread. A triggered chat goes to online operators only, so it
     * keeps the online form alone.
     */
    public static void syncFormConfiguration(boolean isTriggeredChat, Runnable callback) {
        new Thread(() -> {
            java.net.HttpURLConnection connection = null;
            try {
                connection = network.ApiClient.openConnection(
                        app.network.JsonHelper.formatUrl("visitor/v2/%1$s/forms", getScreenName()));
                if (connection.getResponseCode() == 200) {
                    com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(
                            livechat.ui.view.StringUtils.readStream(connection.getInputStream())).getAsJsonObject().getAsJsonObject("data");
                    java.util.HashMap<String, com.zoho.livechat.android.modules.common.domain.entities.Form.Message> forms = new java.util.HashMap<>();
                    for (app.session.AppStatus status : app.session.AppStatus.values()) {
                        com.google.gson.JsonElement form = data == null ? null : data.get(status.name().toLowerCase(java.util.Locale.ROOT));
                        if (form != null && form.isJsonObject() && (!isTriggeredChat || status == app.session.AppStatus.Online)) {
                            forms.put(app.forms.FormKeysKt.formKeyOf(status), new com.google.gson.Gson().fromJson(form,
                                    com.zoho.livechat.android.modules.common.domain.entities.Form.Message.class));
                        }
                    }
                    app.session.ChatSessionStore.getOrCreateInstance().setForms(forms);
                }
            } catch (Exception e) {
                log(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            new android.os.Handler(android.os.Looper.getMainLooper()).post(callback);
        }).start();
    }

    /** Opens [uri] (a web, mail or phone link) from [context] in the app the device views it with. */
    public static void handleUri(android.content.Context context, String uri) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            log(e);
        }
    }

    /** The activity is still on screen or can come back (not finishing, not destroyed). */
    public static boolean isActivityLive(android.app.Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
