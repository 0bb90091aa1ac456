package app.resources2;

import com.zoho.livechat.android.R;

/**
 * String resource ids that the code reads by name. Static and not final, like the other tables here.
 */
public abstract class StringRes {
    public static int accessDenied = R.string.accessDenied;
    public static int chat_validity_error = R.string.chat_validity_error;
    public static int conversationDeleted = R.string.conversationDeleted;
    public static int conversationError = R.string.conversationError;
    public static int departmentNotMapped = R.string.departmentNotMapped;
    public static int emailMandatory = R.string.emailMandatory;
    public static int embedHiddenOutsideBusinessHours = R.string.embedHiddenOutsideBusinessHours;
    public static int embedOffline = R.string.embedOffline;
    public static int embedOnline = R.string.embedOnline;
    public static int emptyMessage = R.string.emptyMessage;
    public static int fileSizeLimitExceeded = R.string.fileSizeLimitExceeded;
    public static int formContextError = R.string.formContextError;
    public static int generalError = R.string.generalError;
    public static int invalidLanguage = R.string.invalidLanguage;
    public static int invalidResource = R.string.invalidResource;
    public static int invalidSecretFields = R.string.invalidSecretFields;
    public static int languageNotEnabled = R.string.languageNotEnabled;
    public static int messageSendingFailed = R.string.messageSendingFailed;
    public static int mobileSessionUnavailable = R.string.mobileSessionUnavailable;
    public static int nameMandatory = R.string.nameMandatory;
    public static int operatorUnavailable = R.string.operatorUnavailable;
    public static int phoneMandatory = R.string.phoneMandatory;
    public static int resourceError = R.string.resourceError;
    public static int resourceLimitReached = R.string.resourceLimitReached;
    public static int sessionUnavailable = R.string.sessionUnavailable;
    public static int triggerNotAvailable = R.string.triggerNotAvailable;
    public static int unsupportedFileType = R.string.unsupportedFileType;
    public static int widgetError = R.string.widgetError;

    // messages (#5)
    public static int today = R.string.today;
    public static int yesterday = R.string.yesterday;
    public static int defaultAttenderName = R.string.default_attender_name;
    // cards (#9): the names the cards use
    public static int invalidEmail = com.zoho.livechat.android.R.string.siq_invalid_email;
    public static int invalid_email_error = com.zoho.livechat.android.R.string.siq_invalid_email;
    public static int invalid_name_error = com.zoho.livechat.android.R.string.siq_invalid_name;
    public static int empty_password_error = com.zoho.livechat.android.R.string.siq_empty_password;
    public static int actionCardText = com.zoho.livechat.android.R.string.siq_end_chat_text;
    public static int livechat_submit_label = com.zoho.livechat.android.R.string.siq_submit;
    public static int invalidPhoneNumber = com.zoho.livechat.android.R.string.siq_invalid_phone;
    public static int livechat_button_label = com.zoho.livechat.android.R.string.siq_choose;
    public static int defaultInputLabel = com.zoho.livechat.android.R.string.siq_fill_form;
    public static int message_reply = com.zoho.livechat.android.R.string.siq_reply;
    public static int maximumSelectionReached = com.zoho.livechat.android.R.string.siq_maximum_selection;
    public static int minSelectionRequired = com.zoho.livechat.android.R.string.siq_min_selection_required;
    public static int selectionLimitReached = com.zoho.livechat.android.R.string.siq_maximum_selection;
    // cards (#10)
    public static int typingLabel = com.zoho.livechat.android.R.string.siq_typing;
    public static int viewsPlural = com.zoho.livechat.android.R.string.siq_views_plural;
    public static int viewsSingular = com.zoho.livechat.android.R.string.siq_views_singular;
    public static int noViews = com.zoho.livechat.android.R.string.siq_no_views;

    // cards2
    public static int articleLabel = com.zoho.livechat.android.R.string.siq_article_label;
    public static int openResourceFailed = com.zoho.livechat.android.R.string.siq_open_resource_failed;
    public static int actionTimeoutMessage = com.zoho.livechat.android.R.string.siq_action_timeout;
}
